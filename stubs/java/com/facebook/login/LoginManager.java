// Stand-in for Facebook Login (cannot reach Facebook's servers here): logInWithReadPermissions
// starts a plain intent with action ACTION_LOGIN for result (request code LOGIN_REQUEST_CODE),
// which the host answers; the CallbackManager then hands the result to the registered callback:
// RESULT_OK with EXTRA_ACCESS_TOKEN and EXTRA_USER_ID (plus EXTRA_NAME, EXTRA_EMAIL and
// optionally EXTRA_GRANTED_PERMISSIONS) gives onSuccess, EXTRA_ERROR gives onError and
// RESULT_CANCELED gives onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {

    /** Request code of the login intent (0xface). */
    public static final int LOGIN_REQUEST_CODE = 0xface;
    /** Action of the login intent; the host answers it with the result intent. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Login intent extras: the app id and the permissions asked for. */
    public static final String EXTRA_APPLICATION_ID = "application_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Result intent extras the host fills. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_GRANTED_PERMISSIONS = "granted_permissions";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private Set<String> requestedPermissions = Collections.emptySet();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /**
     * Only the access token is cleared here. The SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (resultCode == Activity.RESULT_CANCELED && error == null) {
            callback.onCancel();
            return true;
        }
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        if (error != null || resultCode != Activity.RESULT_OK || token == null || userId == null) {
            callback.onError(new FacebookException(error != null ? error : "Respuesta de inicio de sesi\u00f3n de Facebook incompleta"));
            return true;
        }
        // Without a list from the host every permission asked for counts as granted.
        List<String> grantedList = data.getStringArrayListExtra(EXTRA_GRANTED_PERMISSIONS);
        Set<String> granted = new HashSet<>(grantedList != null ? grantedList : requestedPermissions);
        Set<String> denied = new HashSet<>(requestedPermissions);
        denied.removeAll(granted);
        AccessToken accessToken = new AccessToken(token, userId, granted,
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
        AccessToken.setCurrentAccessToken(accessToken);
        granted.retainAll(requestedPermissions);
        callback.onSuccess(new LoginResult(accessToken, granted, denied));
        return true;
    }
}
