/*
 * Takes a new password from two fields that must match, then runs a background task that checks
 * the session token, sends the updated client to the backend and stores it locally. The post step
 * turns the returned status code into one of three outcomes: a return to the start screen, a
 * confirmation that closes the screen with RESULT_OK, or an error dialog. No task starts unless
 * Util.isConnected returns true.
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

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.FieldValidator;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;

import java.net.HttpURLConnection;

/**
 * Saves a new password for the signed-in client and marks it as changed. LoginActivity opens it
 * when the password must be changed and continues on RESULT_OK; ProfileActivity opens it on request.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.confirmPassword)
    EditText confirmPassword;
    @BindView(R.id.save)
    Button save;

    /**
     * Set by the background step when an exception is thrown and read by the post step. It is
     * cleared before each save so the text of an earlier failure is not shown again.
     */
    private String errorMessage;

    /**
     * The background step returns 401 for a rejected token, 200 when the server took the new
     * password and 500 for any exception. The client is stored again only after the server
     * accepted it.
     */
    private void changePassword() {
        if (!Util.isConnected(this)) {
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            return;
        }

        // Read here, on the UI thread, so the background step works with the text as it was when
        // Save was pressed.
        String newPassword = password.getText().toString();
        errorMessage = null;
        ProgressAsync<Integer, Object> async = new ProgressAsync<>(this, getString(R.string.saving));
        async.setOnBackgroundListener(vs -> {
            try {
                Service service = new Service(this);
                // A rejected token skips the update, so neither the server nor the stored client
                // changes.
                if (!service.isValidToken()) return HttpURLConnection.HTTP_UNAUTHORIZED;

                Client client = ClientPreferences.get(this);
                client.setPassword(newPassword);
                client.setPasswordChanged(true);
                // putClient runs before the local save. If it throws, the catch skips
                // ClientPreferences.save and the stored client keeps its old password.
                service.putClient(client);
                ClientPreferences.save(this, client);
                return HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                Log.e("ralsatiaApp", e.getMessage(), e);
                errorMessage = e.getMessage();
            }
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        });
        async.setOnPostListener(result -> {
            if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                App.runLoginActivity(this);
            } else if (result == HttpURLConnection.HTTP_OK) {
                ErrorMessageDialog.show(this, R.string.message_password_changed, R.string.ok, accepted -> {
                    setResult(RESULT_OK);
                    finish();
                });
            } else {
                // Falls back to the generic error when the exception's text is null or only
                // blanks.
                ErrorMessageDialog.show(this, errorMessage != null && !errorMessage.trim().isEmpty()
                        ? errorMessage : getString(R.string.message_error), getString(R.string.ok));
            }
        });
        // SERIAL_EXECUTOR queues this task behind any other AsyncTask sent to the same executor,
        // so they run one at a time.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.loadTheme(this);
        setContentView(R.layout.activity_change_password);
        ButterKnife.bind(this);

        toolbar.getBackground().setAlpha(255);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        save.setOnClickListener(v -> {
            // The save starts only when areSamePasswords returns true for the two fields.
            if (FieldValidator.areSamePasswords(password, confirmPassword)) changePassword();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes without calling setResult, so the result stays RESULT_CANCELED and a
        // caller waiting for RESULT_OK does not continue.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
