/*
 * Validates the e-mail field, then runs a background task that asks the service to send a recovery
 * mail to that address. A true answer leads to a dialog naming the address, which closes the
 * screen when accepted. A false answer or an exception leaves the screen open and shows an error
 * dialog. No request is sent without a connection.
 */
package com.ralsatia.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.FieldValidator;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.net.HttpURLConnection;

/**
 * Asks the backend to send the password recovery mail to the e-mail (user name) entered.
 */
public class ForgotYourPasswordActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.send)
    Button send;

    /**
     * Holds the exception text from the background step for the post step. It is reset to null
     * before each request so a later false answer does not show an earlier failure.
     */
    private String errorMessage;

    /**
     * The background step returns 200 when the request was accepted and 500 otherwise; the
     * server's text, when there is one, is kept for the error dialog.
     */
    private void sendRecovery() {
        if (!Util.isConnected(this)) {
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            return;
        }

        // Trimmed once here, so surrounding spaces are neither sent nor shown in the confirmation.
        String username = email.getText().toString().trim();
        errorMessage = null;
        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this, getString(R.string.processing));
        async.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                // A false answer falls through to 500 without setting errorMessage, so the generic
                // recovery error is shown.
                if (service.forgotPassword(username)) return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                errorMessage = e.getMessage();
            }
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        async.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_OK) {
                // Accepting the message closes the screen and returns to the login.
                ErrorMessageDialog.show(this, getString(R.string.message_forgot_password_sent, username),
                        R.string.ok, accepted -> finish());
            } else {
                // Missing or blank exception text is replaced by the recovery-specific error
                // string.
                ErrorMessageDialog.show(this, errorMessage != null && !errorMessage.trim().isEmpty()
                        ? errorMessage : getString(R.string.message_forgot_password_error), getString(R.string.ok));
            }
        });
        // Runs on AsyncTask's serial executor, one task at a time across the process.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_forgot_your_password);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_forgot_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        send.setOnClickListener(v -> {
            // The request starts only when isValidEmail accepts the field's content.
            if (FieldValidator.isValidEmail(email)) sendRecovery();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
