// Stand-in for Google Sign-In's client (play-services-auth, which needs the Google Play services
// app to sign in): the sign-in intent is a plain intent with action ACTION_SIGN_IN that the host
// answers with the account in its result extras (see GoogleSignIn); GoogleSignInOptions and
// GoogleSignInAccount are the served play-services-base classes.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {

    /** Action of the sign-in intent; the host answers it with the result intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Sign-in intent extras that tell the host what was asked for. */
    public static final String EXTRA_CALLING_PACKAGE = "callingPackage";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SCOPES = "scopes";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.context = activity.getApplicationContext();
        this.options = options;
    }

    Context getApplicationContext() {
        return context;
    }

    GoogleSignInOptions getOptions() {
        return options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        GoogleSignIn.startingSignIn(this);
        return intent;
    }

    /** Forgets the account this app signed in with, so the next sign-in asks again. */
    public Task<Void> signOut() {
        Storage.getInstance(context).clear();
        return Tasks.forResult(null);
    }
}
