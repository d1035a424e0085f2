// Stand-in for Google Sign-In (play-services-auth, which needs the Google Play services app to
// sign in): getClient gives a GoogleSignInClient whose sign-in intent the host answers;
// getSignedInAccountFromIntent reads the account back from the host's result intent extras
// (EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_GIVEN_NAME, EXTRA_FAMILY_NAME, EXTRA_ID_TOKEN,
// EXTRA_PHOTO_URL), or fails with an ApiException (EXTRA_STATUS_CODE, or cancelled when there is
// no result intent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    /** Result intent extras the host fills with the signed-in account. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_GIVEN_NAME = "givenName";
    public static final String EXTRA_FAMILY_NAME = "familyName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    /** Result intent extra with a status code when the sign-in failed. */
    public static final String EXTRA_STATUS_CODE = "statusCode";

    // GoogleSignInStatusCodes: the user left the sign-in flow / the sign-in could not finish.
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int SIGN_IN_FAILED = 12500;
    // An ID token is valid for one hour.
    private static final long ID_TOKEN_LIFETIME_SECONDS = 3600L;

    private static GoogleSignInClient signingInClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    static synchronized void startingSignIn(GoogleSignInClient client) {
        signingInClient = client;
    }

    /**
     * The returned task is always complete: the account of the result intent, or an ApiException
     * carrying the status of the failed sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Inicio de sesi\u00f3n cancelado")));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (data.hasExtra(EXTRA_STATUS_CODE) || TextUtils.isEmpty(id)) {
            int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED);
            return Tasks.forException(new ApiException(new Status(statusCode, "No se pudo iniciar sesi\u00f3n con Google")));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInClient client;
        synchronized (GoogleSignIn.class) {
            client = signingInClient;
            signingInClient = null;
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa(
                id,
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_GIVEN_NAME),
                data.getStringExtra(EXTRA_FAMILY_NAME),
                photoUrl != null ? Uri.parse(photoUrl) : null,
                System.currentTimeMillis() / 1000L + ID_TOKEN_LIFETIME_SECONDS,
                id,
                client != null ? new HashSet<>(client.getOptions().getScopes()) : new HashSet<>());
        if (client != null) {
            // Remembered as this app's signed-in account until the client signs out.
            Storage.getInstance(client.getApplicationContext()).saveDefaultGoogleSignInAccount(account, client.getOptions());
        }
        return Tasks.forResult(account);
    }
}
