/*
 * Runs the sign-in screen, where a user logs in with email and password, with Google, or with
 * Facebook through Firebase. Each sign-in that succeeds fills loginAux and the shared identity
 * fields, then logIn runs in the ProgressAsync background step and redirect acts on its code: 1
 * starts LoginData, 2 opens registration with the social profile, and 0 shows an error. LoginData
 * then checks the stored token and preloads promotions and addresses. It then moves on to the
 * address picker or the main screen, or forces a password change whose result comes back through
 * onActivityResult.
 */
package com.ralsatia.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsatia.app.R;
import com.ralsatia.app.dialog.ErrorMessageDialog;
import com.ralsatia.app.model.data.AddressPreferences;
import com.ralsatia.app.model.data.ClientPreferences;
import com.ralsatia.app.model.entity.Enumerators;
import com.ralsatia.app.model.entity.Promotion;
import com.ralsatia.app.model.entity.app.Address;
import com.ralsatia.app.model.entity.app.Client;
import com.ralsatia.app.model.entity.app.LoginAux;
import com.ralsatia.app.service.Service;
import com.ralsatia.app.tools.LogWriter;
import com.ralsatia.app.tools.ProgressAsync;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
  //FB
  private static final String TAG = "FacebookLogin";
  private LoginManager loginManager;
  /**
   * Created in onCreate and passed every activity result, so the Facebook callback registered on
   * the button can fire; onActivityResult needs it to be non-null.
   */
  private CallbackManager mCallbackManager;
  private FirebaseAuth mAuth;
  private static final String EMAIL = "email";
  /**
   * profileName, fbUserId and googleUserId are set by updateUI from whichever provider signed in,
   * with the other provider's id set to null, and are sent to RegistryActivity when logIn returns
   * 2.
   */
  private String profileName;
  private String fbUserId;
  private String googleUserId;
  /**
   * Set by logIn on failure and shown by redirect, which uses login_no_valid instead when it is
   * null or blank.
   */
  private String error;
  //GOOGLE
  GoogleSignInClient mGoogleSignInClient;
  /**
   * Request code for the Google sign-in intent, matched in onActivityResult.
   */
  private static final int RC_SIGN_IN = 100;
  @BindView(R.id.email)
  public EditText email;
  @BindView(R.id.password)
  public EditText password;

  private List<Address> addresses;
  private Client client;
  /**
   * Set by updateUI for Google and Facebook alike, and sent to RegistryActivity as user_email.
   */
  private String fbUserEmail;
  /**
   * Credentials for the current attempt, rebuilt by the enter button or updateUI before logIn
   * reads them.
   */
  private LoginAux loginAux;
  /**
   * Starts as an empty list in onCreate, is replaced by LoginData, and is passed on as the
   * PROMOTIONS extra.
   */
  List<Promotion> promotions;

  /**
   * Passes the Firebase user from the Facebook flow to updateUI with no Google account, so the
   * Facebook branch fills loginAux.
   */
  private void getProfileFb( final AccessToken accessToken, final FirebaseUser user ){
    Log.d("ralsatiaApp", "run getProfileFb");
    LogWriter.i("run getProfileFb");
    updateUI(null, user);
  }

  /**
   * getResult throws ApiException when Google sign-in failed or was cancelled; that case calls
   * updateUI with two nulls, which shows the error snackbar instead of logging in.
   */
  private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
    try {
      GoogleSignInAccount account = completedTask.getResult(ApiException.class);
      // Signed in successfully, show authenticated UI.
      updateUI(account, null);
    } catch (ApiException e) {
      Log.w("LoginActivity", "signInResult:failed code=" + e.getStatusCode());
      updateUI(null, null);
    }
  }


  /**
   * Returns a code for redirect. It returns 1 when postLogin gives a client with a positive id and
   * the client is saved, and 0 on any failure. It returns 2 when a Google or Facebook user gets no
   * client and validateEmail is false. For example, a Google sign-in whose postLogin yields null
   * and whose validateEmail is false falls through both branches and returns 2, which opens
   * registration.
   */
  private Integer logIn(){
    try {
      Service service = new Service(this);
      Log.i("ralsatiaApp", "Iniciando Session");
      try {
        client = service.postLogin(loginAux);
      } catch(Exception e){
        LogWriter.d(e.getMessage());
        // A failed call must not go on with the client of an earlier attempt.
        throw e;
      }

      if ( client != null && client.getId() != null && client.getId() > 0 ) {
        // Passes the client's JWT to the service, then clears the push registration field before
        // the client is stored for LoginData to read back.
        service.refreshToken(client.getTokenJwt());
        client.setApnGcm("");
        // A failed save returns 0; if error is still blank, redirect then shows login_no_valid.
        if ( ClientPreferences.save(this, client)) {
          return 1;
        }
        return 0;
      } else if (loginAux.getProviderType().equals(Enumerators.ProviderType.basic)){
        error = getString(R.string.message_error_login);
        return 0;
      } else {
        // For social logins, true from validateEmail returns 0 with the validation message, and
        // false falls through to code 2.
        if ( service.validateEmail(loginAux.getUsername()) ) {
          error = getString(R.string.message_validate_email);
          return 0;
        }
      }
      return 2;
    } catch (Exception exception){
      Log.e("ralsatiaApp", exception.getMessage(), exception);
      error = exception.getMessage();
      return 0;
    }
  }

  /**
   * Runs as the ProgressAsync post step with logIn's code; at most one branch matches, and a code
   * outside 0 to 2 does nothing.
   */
  private void redirect(Integer result) {
    if ( result == 0 ) {
      if ( error == null || error.trim().isEmpty() ) { error = getString(R.string.login_no_valid); }
      // A failed attempt makes the register and forgot-password links visible before the error
      // dialog opens.
      findViewById(R.id.action_register).setVisibility(View.VISIBLE);
      findViewById(R.id.forgotPassword).setVisibility(View.VISIBLE);
      ErrorMessageDialog.show(this, error, getString(R.string.ok));
    }
    if ( result == 2 ) {
      Intent mIntent = new Intent(this, RegistryActivity.class);
      mIntent.putExtra("profile_name", profileName);
      mIntent.putExtra("fb_user_id", fbUserId);
      mIntent.putExtra("google_user_id", googleUserId);
      mIntent.putExtra("user_email", fbUserEmail);
      startActivity(mIntent);
    }
    if ( result == 1 ) {
      @SuppressLint("StaticFieldLeak")
      LoginData loginData = new LoginData();
      // The serial executor keeps LoginData from overlapping other AsyncTasks queued on it.
      loginData.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Pass the activity result back to the Facebook SDK
    mCallbackManager.onActivityResult(requestCode, resultCode, data);

    // After a successful forced password change the app restarts at SplashActivity; other OK
    // results only log.
    if (resultCode == RESULT_OK) {
      if ( requestCode == Enumerators.StatusResponse.forceUpdatePassword ) { // REQUEST CHANGE PASSWORD_RALSATIA
        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
        startActivity(intent);
      }
      Log.i("ralsatiaApp", "LoginActivity is ok");
    }

    // Google results are handled whatever the resultCode, so a cancelled picker still reaches
    // handleSignInResult and shows the snackbar.
    if ( requestCode == RC_SIGN_IN ) {
      // The Task returned from this call is always completed, no need to attach
      // a listener.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      handleSignInResult(task);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle mSavedInstance) {
    super.onCreate(mSavedInstance);
    //TODO CONFIGURACION de FACEBOOK
    FacebookSdk.sdkInitialize(getApplicationContext());

    setContentView(R.layout.activity_login);
    // Binds email and password before any listener below reads them.
    ButterKnife.bind(this);

    //TODO INICIALIZACION de LOGIN MANAGER
    loginManager = LoginManager.getInstance();
    addresses = new ArrayList<>();
    promotions = new ArrayList<>();

    //TODO INICIALIZACION de LOGIN MANAGER for GOOGLE
    GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken( getString(R.string.default_web_client_id) )
        .requestEmail()
        .build();
    // The ID token request uses the web client id, and requestEmail makes getEmail available for
    // the loginAux username.
    mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    // SIGN INTO GOOGLE

    ((Button) findViewById(R.id.action_google)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Signing out first drops the cached Google account, so each tap runs the sign-in intent
        // again.
        mGoogleSignInClient.signOut();
        signIn();
      }
    });

    findViewById(R.id.action_enter).setOnClickListener(v -> {
      // A field that is blank after trimming gets a field error and a dialog, and no login runs;
      // the username and password sent are the untrimmed text.
      if (email.getText().toString().trim().equals("")) {
        email.setError(getString(R.string.email_required));
        ErrorMessageDialog.show(this, R.string.email_required);
      } else if (password.getText().toString().trim().equals("")) {
        password.setError(getString(R.string.password_required));
        ErrorMessageDialog.show(this, R.string.password_required);
      } else {
        InputMethodManager in = (InputMethodManager)
            getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the progress step starts.
        in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        loginAux = new LoginAux();
        loginAux.setUsername(email.getText().toString());
        loginAux.setPassword(password.getText().toString());
        loginAux.setProviderType( Enumerators.ProviderType.basic );
        @SuppressLint("StaticFieldLeak")
        ProgressAsync<Integer, Object> progress = new ProgressAsync<>( LoginActivity.this );
        progress.setOnBackgroundListener(voids -> logIn());
        progress.setOnPostListener(result -> redirect(result));
        progress.execute();
      }
    });

    // TODO CREAR CUENTA
    findViewById(R.id.action_register).setOnClickListener(v -> {
      Intent mIntent = new Intent(this, RegistryActivity.class);
      // Request code 120 matches neither branch in onActivityResult, so an OK result from
      // registration only logs.
      startActivityForResult(mIntent, 120);
    });

    // TODO OLVIDÓ SU CONTRASEÑA
    findViewById(R.id.forgotPassword).setOnClickListener(v -> {
      Intent mIntent = new Intent(this, ForgotYourPasswordActivity.class);
      startActivity(mIntent);
    });

    //EDIT TERMS AND CONDITIONS
    TextView mTerms = (TextView) findViewById(R.id.termsCondition);
    SpannableString mString = new SpannableString(getString(R.string.terms_condition));
    // Underlines the whole terms text, from 0 to its length.
    mString.setSpan(new UnderlineSpan(), 0, mString.length(), 0);
    mTerms.setText(mString);
    mTerms.setOnClickListener(v -> {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.parse(FirebaseRemoteConfig.getInstance().getString("terms_conditions")));
      startActivity(intent);
    });

    //TODO FACEBOOK

    mCallbackManager = CallbackManager.Factory.create();

    mAuth = FirebaseAuth.getInstance();

    (findViewById(R.id.action_facebook)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Logging out first drops any cached Facebook session, so the permission dialog for email
        // and public_profile runs again.
        loginManager.logOut();
        loginManager.logInWithReadPermissions( LoginActivity.this, Arrays.asList(EMAIL, "public_profile"));
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "facebook:onSuccess:" + loginResult);
            Log.d(TAG, "facebook:onSuccess:" + loginResult.getAccessToken().getToken());
            // Exchanges the Facebook access token for a Firebase credential; only a successful
            // Firebase sign-in goes on to getProfileFb, and a failure only logs.
            AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
            mAuth.signInWithCredential(credential)
              .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                  if ( task.isSuccessful() ) {
                    FirebaseUser user = mAuth.getCurrentUser();

                    Log.d("ralsatiaApp", "" + user.getDisplayName());
                    Log.d("ralsatiaApp", "" + user.getEmail());
                    Log.d("ralsatiaApp", "uid: " + user.getUid());
                    Log.d("ralsatiaApp", "ProviderId: " + user.getProviderId());
                    Log.d("ralsatiaApp", "tenantId: " + user.getTenantId());

                    getProfileFb( loginResult.getAccessToken(), user );
                  } else {
                    LogWriter.i("No se pudo iniciar sesion en Firebase");
                  }
                }
              });
          }

          @Override
          public void onCancel() {
            LogWriter.i("facebook:onCancel");
          }

          @Override
          public void onError(@NonNull FacebookException error) {
            LogWriter.d("facebook:onError: " + error.getMessage().toString());
          }
        });
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void signIn() {
    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
    // The result arrives in onActivityResult under RC_SIGN_IN.
    startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  /**
   * Builds a fresh loginAux from whichever account is non-null, sending the provider's user id as
   * the password together with the provider type.
   */
  private void updateUI(GoogleSignInAccount google, FirebaseUser facebook) {
    LogWriter.i("run updateUI");
    loginAux = new LoginAux();
    if ( google != null ) {
      //TODO ID de Obtencion de Variables del response
      Log.i("account USERID", "" + google.getId());
      loginAux.setUsername(google.getEmail());
      loginAux.setPassword(google.getId());
      loginAux.setProviderType(Enumerators.ProviderType.google);

      profileName = google.getDisplayName();
      googleUserId = google.getId();
      fbUserId = null;
      fbUserEmail = google.getEmail();

    }

    if ( facebook != null ){
      //TODO ID de Obtencion de Variables del response
      fbUserId = facebook.getProviderData().size() > 1 ? facebook.getProviderData().get(1).getUid() : facebook.getUid();
      loginAux.setUsername(facebook.getEmail());
      loginAux.setPassword(fbUserId);
      loginAux.setProviderType(Enumerators.ProviderType.facebook);

      profileName = facebook.getDisplayName();
      googleUserId = null;
      fbUserEmail = facebook.getEmail();
    }

    // Both are null when Google sign-in failed; a short error snackbar is shown and no login runs.
    if ( google == null && facebook == null ){
      Snackbar.make(getWindow().getDecorView().getRootView(), "Error de autenticaci\u00f3n, int\u00e9ntelo de nuevo m\u00e1s tarde.", Snackbar.LENGTH_SHORT).show();
    } else {
      @SuppressLint("StaticFieldLeak")
      ProgressAsync<Integer, Object> progress = new ProgressAsync<>( this );
      progress.setOnBackgroundListener(voids -> logIn());
      progress.setOnPostListener(result -> redirect(result));
      progress.execute();
    }

  }

  /**
   * Second stage after a saved login: it reads the stored client back, preloads promotions and
   * addresses, and maps the outcome to an HTTP-style code for onPostExecute.
   */
  private class LoginData extends AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... voids) {
      try {
        Service service = new Service( LoginActivity.this );
        // An invalid token, or a stored client with a null or zero id, gives 401.
        if ( service.isValidToken() ) {
          client = ClientPreferences.get(LoginActivity.this);
          if ( client != null && client.getId() != null && client.getId() != 0 ) {
            try {
              // Promotions and addresses each catch their own errors, so a failure in either still
              // lets the login finish.
              promotions = service.getPromotions();
              Log.d("ralsatiaApp", "Promotions -> " + promotions.size());
            } catch ( Exception exception ) {
              Log.e("ralsatiaApp", exception.getMessage(), exception);
            }
            try {
              addresses = service.getAddress( client.getLogin() );
              AddressPreferences.save(LoginActivity.this, addresses);
            } catch ( Exception exception ) {
              Log.e("ralsatiaApp", exception.getMessage(), exception);
            }
            //STORE MAIN CATEGORY INTO GLOBAL
            if ( client.getClientTypes() != null && ! client.getClientTypes().isEmpty() ) {
              // 999 is the default returned when userType is unset; only then is the first client
              // type's id stored, so a value kept from an earlier login stays.
              Long userType = getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE).getLong("userType", 999L);
              if ( userType == 999L ) {
                getSharedPreferences("ralsatiaApp", Context.MODE_PRIVATE)
                  .edit()
                  .putLong("userType", client.getClientTypes().get(0).getTypeId())
                  .apply();
              }
            }
            Log.i("ralsatiaApp", "Updated Successfully");
            // A client whose password has not been changed gets updatePassword instead of 200.
            if (! client.getPasswordChanged() ){
              return Enumerators.StatusResponse.updatePassword; // CHANGE PASSWORD_RALSATIA
            }
            return HttpURLConnection.HTTP_OK;
          }
        } else {
          return HttpURLConnection.HTTP_UNAUTHORIZED;
        }
        return HttpURLConnection.HTTP_UNAUTHORIZED;
      } catch (Exception exception) {
        // Any other exception clears the stored session through ClientPreferences.logout and
        // returns 500.
        Log.e("ralsatiaApp", exception.getMessage(), exception);
        ClientPreferences.logout(LoginActivity.this);
        return HttpURLConnection.HTTP_INTERNAL_ERROR;
      }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer result) {
      // 401 and any unknown code show the login error; 500 shows the no-connection message.
      if ( result == HttpURLConnection.HTTP_UNAUTHORIZED ) {
        ErrorMessageDialog.show(
            LoginActivity.this,
            R.string.message_error_login
        );
      } else if ( result == HttpURLConnection.HTTP_INTERNAL_ERROR ) {
        ErrorMessageDialog.show(
            LoginActivity.this,
            R.string.message_no_connection
        );
      } else if ( result == HttpURLConnection.HTTP_OK ) {
        // With no default address the user goes to PickAddressActivity, otherwise to MainActivity;
        // both get the same extras, and this activity finishes.
        Address address = AddressPreferences.getDefault(LoginActivity.this);
        Intent intent = new Intent(LoginActivity.this, PickAddressActivity.class);
        if (address != null) {
          intent = new Intent(LoginActivity.this, MainActivity.class);
        }
        intent.putExtra(PickAddressActivity.KEY_ACTION_REQUIRED, PickAddressActivity.ACTION_RETURN_ADDRESS);
        intent.putExtra("show_back", false);
        intent.putExtra("goto_main", true);
        intent.putExtra("PROMOTIONS", (Serializable) promotions);
        startActivity(intent);

        finish();


      } else if ( result == Enumerators.StatusResponse.updatePassword ) {
        // CHANGE PASSWORD_RALSATIA
        Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
        // Using forceUpdatePassword as the request code means an OK result from
        // ChangePasswordActivity restarts the app at SplashActivity in onActivityResult.
        startActivityForResult(intent, Enumerators.StatusResponse.forceUpdatePassword);
        Log.e("ralsatiaApp", "CHANGE PASSWORD LAUNCHED");
      } else {
        ErrorMessageDialog.show(
            LoginActivity.this,
            R.string.message_error_login
        );
      }
    }

  }

}
