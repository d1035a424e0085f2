package com.ralsatia.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralsatia.app.activity.SplashActivity;

/**
 * Settings and helpers shared by the screens and the web services.
 */
public class App {

    /**
     * Base address of the backend; read from the web_services setting when the app starts.
     */
    public static String webServices;

    /**
     * Sends the user back to the start screen after the backend rejected the session; the
     * "token_message" extra makes SplashActivity wipe the local session and show the message.
     */
    public static void runLoginActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("token_message", context.getString(R.string.message_token_error));
        // NEW_TASK lets a context that is not an activity start the screen. CLEAR_TASK removes
        // every screen of the rejected session, so Back cannot return to one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The installed version name, which the backend compares with its minimum version.
     */
    public static String getVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data, since only the version name is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            // If the app's own package is not found, this returns a version string rather than
            // null.
            return "0.0.0";
        }
    }
}
