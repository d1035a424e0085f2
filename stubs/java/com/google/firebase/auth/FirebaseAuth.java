// Stand-in for Firebase Auth (not served here): one instance per FirebaseApp. Signing in with a
// Facebook credential checks the token against the current Facebook access token (what the
// Firebase backend would ask Facebook) and gives the user of that Facebook account: a uid of its
// own, derived from the Facebook user id so the same account always gets the same uid, the
// account's name and e-mail, and provider data [firebase, facebook.com].
package com.google.firebase.auth;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only Facebook credentials succeed here; the real SDK takes any enabled provider.
        if (!(credential instanceof FacebookAuthCredential)) {
            return Tasks.forException(new FirebaseException(
                    "Proveedor de inicio de sesi\u00f3n no habilitado: " + credential.getProvider()));
        }
        String token = ((FacebookAuthCredential) credential).getAccessToken();
        AccessToken account = AccessToken.getCurrentAccessToken();
        if (token == null || account == null || !token.equals(account.getToken())) {
            return Tasks.forException(new FirebaseException(
                    "La credencial de Facebook no es v\u00e1lida o ha expirado"));
        }
        String providerUid = account.getUserId();
        String uid = UUID.nameUUIDFromBytes((credential.getProvider() + ":" + providerUid)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        List<UserInfo> providerData = new ArrayList<>();
        providerData.add(new ProviderUserInfo(uid, FirebaseUser.FIREBASE_PROVIDER_ID,
                account.getUserName(), account.getUserEmail()));
        providerData.add(new ProviderUserInfo(providerUid, credential.getProvider(),
                account.getUserName(), account.getUserEmail()));
        FirebaseUser user = new FirebaseUser(providerData);
        // Held only in memory here; the real SDK keeps the user across restarts.
        currentUser = user;
        return Tasks.forResult(new SignInResult(user));
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
