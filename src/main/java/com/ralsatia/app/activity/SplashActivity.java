/*
 * Runs the splash start-up: each resume checks Google Play services and connectivity, then queues
 * CheckVersion on the serial executor. When the version check succeeds, the entry buttons appear
 * and callLoadData() runs load() in the background. load() validates the stored session and, for a
 * signed-in client, fetches promotions and addresses. redirect() receives load()'s result code and
 * either forwards to the main or address screen or leaves the user here with login and register.
 * The calllaunched flag keeps loads from overlapping and is cleared on every path that stays on
 * this screen.
 */
package com.ralsatia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.App;
import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.CartPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Catalog;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.ProgressAsync;
import com.ralsatia.app.tools.Util;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult against the returning screen's request code.
     */
    private static int RETURN_LOGIN = 101;
    private static int RETURN_REGISTER = 102;
    private static int RETURN_FORCE_UPDATE_PASS = 103;
    private static int RETURN_CITIES = 105;
    /**
     * Result codes produced by load() and dispatched in redirect(); HTTP_UNAUTHORIZED (401) is
     * dispatched alongside them, so none of these values may equal 401.
     */
    private static int LOGING_EXCEPTION = 500;
    private static int LOGGED_IN = 200;
    private static int NEED_UPDATE_PASSWORD = 201;
    private static int LOGGED_OUT = 404;
    private static int ERROR_NO_CONNECTION = 503;
    /**
     * promotions is filled by load() on a background thread and read by redirect() on the main
     * thread, after the task posts its result.
     */
    List<Catalog> catalog = new ArrayList<>();
    List<Promotion> promotions = new ArrayList<>();
    @BindView(R.id.action_login)
    public Button login;
    @BindView(R.id.action_register)
    public Button register;
    @BindView(R.id.action_catalog)
    public Button catalogButton;
    @BindView(R.id.action_retry)
    public Button retryButton;
    @BindView(R.id.loading)
    public ProgressBar loading;
    private AlertDialog loadingAlert;
    /**
     * Holds the exception message from a failed version check, shown as the text of the failure
     * dialog; reset to "" in onCreate.
     */
    private String errorMessage;
    /**
     * Guards against starting a second session load; set on the main thread in callLoadData() and
     * cleared whenever a result or return leaves the user on this screen.
     */
    private boolean calllaunched = false;
    private boolean isResultHandled = false;
    private AlertDialog myParentDialog;
    private AlertDialog myParentDialog2;
    /**
     * Set by load() from ClientPreferences; redirect() reads it to decide whether a token error
     * deserves a dialog.
     */
    private Client client;
    private List<Address> addresses = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the splash screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ButterKnife.bind(this);
        errorMessage = "";
        Log.d("ralsatiaApp", "SplashActivity run OnCreate");

        catalogButton.setOnClickListener(v -> startActivity(new Intent(this, CityActivity.class)));

        login.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class)));

        register.setOnClickListener(v -> startActivity(new Intent(this, RegistryActivity.class)));


        // An AsyncTask instance can execute only once, so each retry builds a new CheckVersion.
        retryButton.setOnClickListener(v -> new CheckVersion().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR));

        // Remote config is fetched early; until a fetch activates, getString reads the defaults
        // from remote_config_defaults or the last activated values.
        fetchParameteres();

        setVersion();

        TextView terms_condition = findViewById(R.id.termsCondition);
        SpannableString content = new SpannableString(getString(R.string.terms_condition));
        // The underline spans the whole string, from 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        terms_condition.setText(content);
        // The URL is read at click time, so a config activated after onCreate is still used.
        terms_condition.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseRemoteConfig.getInstance().getString("terms_conditions")))));

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            String message = extra.getString("token_message");

            // A non-empty token_message wipes the session and shows the message, returning before
            // the button reset below; onResume still runs afterwards.
            if (message != null && !message.isEmpty()) {
                clean();
                ErrorMessageDialog.show(this, message, getString(R.string.ok));
                return;
            }
        }

        // Start state: only retry is visible until CheckVersion succeeds and swaps in the catalog,
        // login and register buttons.
        retryButton.setVisibility(View.VISIBLE);
        catalogButton.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
        register.setVisibility(View.GONE);

        Log.d("ralsatiaApp", "SplashActivity finish OnCreate");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ralsatiaApp", "SplashActivity run OnResume");
        // The spinner is shown first; each early return below hides it and reveals login and
        // register instead.
        loadingOn();

        int message;
        if (!checkPlayServices()) {
            loadingOff();
            message = R.string.message_google_play_services;
            ErrorMessageDialog.show(this, message, R.string.ok);
            return;
        }

        if (!Util.isConnected(this)) {
            loadingOff();
            message = R.string.message_no_connection;
            ErrorMessageDialog.show(this, message, R.string.ok);
            return;
        }

        // CheckVersion and the later load both use SERIAL_EXECUTOR, so they run one after the
        // other; every resume repeats the version check, and callLoadData() skips when
        // calllaunched is still set.
        new CheckVersion().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    /**
     * Skips when a load already ran or is running; the flag is set here, before the load is
     * queued, so a second call cannot queue another.
     */
    private void callLoadData() {
        if (!calllaunched) {
            calllaunched = true;
            ProgressAsync<Integer, Object> async = new ProgressAsync<>(this);
            async.setHideProgressDialog(true);
            async.setOnBackgroundListener(vs -> load());
            // redirect() runs on the main thread with the Integer that load() returned.
            async.setOnPostListener(this::redirect);
            async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private Integer load() {
        Integer resultCode;
        try {
            Service service = new Service(this);
            client = ClientPreferences.get(this);
            // An invalid token ends the load with 401 before any fetch; the stored client is not
            // logged out on this path.
            if (!service.isValidToken()) {
                // Invalid token
                return HttpURLConnection.HTTP_UNAUTHORIZED;
            }
            // Signed in means a stored client with a non-null, non-zero id and a token expiration;
            // anything else gives LOGGED_OUT.
            if (client != null && client.getId() != null && client.getId() != 0 && client.getTokenJwtExpiration() != null) {
                // Promotion and address failures are only logged and do not change the result;
                // promotions then keeps its previous list, empty on first run.
                try {
                    promotions = service.getPromotions();
                    Log.d("ralsatiaApp", "Promotions -> " + promotions.size());
                } catch (Exception e) {
                    Log.e("ralsatiaApp", e.getMessage(), e);
                }
                try {
                    addresses = service.getAddress(client.getLogin());
                    AddressPreferences.save(this, addresses);
                } catch (Exception e) {
                    Log.e("ralsatiaApp", e.getMessage(), e);
                }
                // 999 is getLong's default, so the first client type's id is stored only when
                // userType is absent, for example after clean() removed it.
                if (client.getClientTypes() != null
                        && !client.getClientTypes().isEmpty()
                        && getSharedPreferences("ralsatiaApp",
                        Context.MODE_PRIVATE).getLong("userType", 999) == 999) {
                    getSharedPreferences("ralsatiaApp",
                            Context.MODE_PRIVATE).edit()
                            .putLong("userType", client.getClientTypes().get(0).getTypeId())
                            .apply();
                }
                Log.i("ralsatiaApp", "Updated Successfully");
                resultCode = LOGGED_IN;
            } else {
                resultCode = LOGGED_OUT;
            }
        } catch (Exception e) {
            Log.e("ralsatiaApp", e.getMessage(), e);
            ClientPreferences.logout(SplashActivity.this);
            resultCode = LOGING_EXCEPTION;
        }
        return resultCode;
    }

    /**
     * LOGGED_OUT only clears the load guard, leaving the login and register buttons from the
     * version check visible, so a sign-in from there is loaded on the next return.
     */
    private void redirect(Integer integer) {
        Intent intent;
        if (integer == HttpURLConnection.HTTP_UNAUTHORIZED) {
            loadingOff();

            // The token error dialog appears only when a stored client had a positive id; with no
            // stored client the user just sees the login options.
            if (client != null && client.getId() != null && client.getId() > 0) {
                ErrorMessageDialog.show(this, R.string.message_token_error);
            }
            calllaunched = false;
        } else if (integer == LOGING_EXCEPTION) {
            loadingOff();
            ErrorMessageDialog.show(this, R.string.message_no_connection);
            calllaunched = false;
        } else if (integer == LOGGED_OUT) {
            calllaunched = false;
        } else if (integer == LOGGED_IN) {
            // A saved default address sends the user to MainActivity, otherwise to
            // PickAddressActivity; both intents carry the same extras.
            Address address = AddressPreferences.getDefault(this);
            intent = new Intent(this, PickAddressActivity.class);

            if (address != null) {
                intent = new Intent(this, MainActivity.class);
            }
            intent.putExtra(PickAddressActivity.KEY_ACTION_REQUIRED, PickAddressActivity.ACTION_RETURN_ADDRESS);
            intent.putExtra("show_back", false);
            intent.putExtra("goto_main", true);
            // The list travels as a Serializable extra, so its runtime type must be serializable.
            intent.putExtra("PROMOTIONS", (Serializable) promotions);
            startActivity(intent);
            // finish() removes the splash screen from the back stack after forwarding.
            finish();
        }
    }

    private void setVersion() {
        String version;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package lookup fails, the label reads "v.0.0.0".
            version = "0.0.0";
        }
        ((TextView) findViewById(R.id.version)).setText("v." + version);
    }

    private void fetchParameteres() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        long cacheExpiration = 3600L;

        // fetch takes a minimum interval in seconds: values fetched less than an hour ago come
        // from the cache.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        remoteConfig.activate();
                    }
                });

    }

    private boolean checkPlayServices() {
        boolean available = true;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(SplashActivity.this);
        if (result != ConnectionResult.SUCCESS) {
            available = false;
            if (googleAPI.isUserResolvableError(result)) {
                // A resolvable error shows Play's fix dialog with request code 9000; the method
                // still returns false, and onResume shows its own message.
                googleAPI.getErrorDialog(SplashActivity.this, result, 9000).show();
            }
        }
        return available;
    }

    /**
     * Clears the image cache, cart, stored client and the session keys in the shared "ralsatiaApp"
     * preferences.
     */
    private void clean() {
        // Only Glide's memory cache is cleared; disk-cached images remain.
        Glide.get(this).clearMemory();
        CartPreferences.cleanCart(this);
        ClientPreferences.logout(SplashActivity.this);
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("userType");
        editor.remove("default");
        editor.remove("address");
        editor.remove("invoice_name");
        editor.apply();
    }

    /**
     * loadingOff and loadingOn toggle only the spinner and the login and register buttons; catalog
     * and retry visibility are left as they are.
     */
    private void loadingOff() {
        loading.setVisibility(View.GONE);
        register.setVisibility(View.VISIBLE);
        login.setVisibility(View.VISIBLE);
    }

    private void loadingOn() {
        loading.setVisibility(View.VISIBLE);
        register.setVisibility(View.GONE);
        login.setVisibility(View.GONE);
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success, register and forced password update also empty the cart; each of the three
        // codes clears calllaunched so the next onResume can load the new session.
        if (resultCode == RESULT_OK) {

            if (requestCode == RETURN_REGISTER || requestCode == RETURN_FORCE_UPDATE_PASS) {
                calllaunched = false;
                CartPreferences.cleanCart(this);
            }

            if (requestCode == RETURN_LOGIN || requestCode == RETURN_REGISTER || requestCode == RETURN_FORCE_UPDATE_PASS) {
                calllaunched = false;
                Log.i("ralsatiaApp", "Logged In; Code = " + requestCode);
            }
        } else if (requestCode == RETURN_LOGIN || requestCode == RETURN_REGISTER || requestCode == RETURN_FORCE_UPDATE_PASS) {
            calllaunched = false;
            loadingOff();
            ClientPreferences.logout(SplashActivity.this);
            Log.i("ralsatiaApp", "Error logging =  " + resultCode);
        }
    }

    /**
     * Reports HTTP_OK when getMinVersion returns without throwing and HTTP_INTERNAL_ERROR when it
     * throws; the exception's message becomes errorMessage.
     */
    private class CheckVersion extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                Service service = new Service(SplashActivity.this);
                service.getMinVersion(App.getVersion(SplashActivity.this));
                return HttpURLConnection.HTTP_OK;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("ralsatiaApp", ex.getMessage());
                errorMessage = ex.getMessage();
                return HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner is looked up by id here and hidden whichever way the check ended.
            findViewById(R.id.loading).setVisibility(View.GONE);
            if (result == HttpURLConnection.HTTP_OK) {
                retryButton.setVisibility(View.GONE);
                catalogButton.setVisibility(View.VISIBLE);
                login.setVisibility(View.VISIBLE);
                register.setVisibility(View.VISIBLE);
                callLoadData();
            } else {
                // The dialog cannot be cancelled; its only button opens the app's store page.
                new AlertDialog.Builder(SplashActivity.this)
                        .setMessage(errorMessage)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton(R.string.google_play, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.ralsatia.app"));
                                startActivity(viewIntent);
                            }

                        })
                        .show();
            }
        }
    }


}
