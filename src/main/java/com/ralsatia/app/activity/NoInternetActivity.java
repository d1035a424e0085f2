/*
 * Full-screen notice shown while the device is offline. It closes itself on resume once a
 * connection exists and blocks Back until then. A static reference exposes the live instance to
 * other code.
 */
package com.ralsatia.app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.tools.Util;

/**
 * Activity shown while there is no internet connection.
 * Closes itself once the connection is available again.
 */
public class NoInternetActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
     * is alive.
     */
    private static NoInternetActivity instance;

    public static NoInternetActivity getInstance() {
        return instance;
    }

    @Override
    public void onBackPressed() {
        // While offline, Back shows the no-connection message instead of leaving.
        if (Util.isConnected(this)) super.onBackPressed();
        else ErrorMessageDialog.show(this, R.string.message_no_connection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, such as after returning from system settings, so the screen
        // closes as soon as the connection is back.
        if (Util.isConnected(this)) finish();
    }
}
