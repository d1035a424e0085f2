// Stand-in for Firebase Auth (not served here): the signed-in user. Its provider data holds the
// Firebase entry first and then one entry per linked provider, whose uid is the user's id at
// that provider (for Facebook, the Facebook user id).
package com.google.firebase.auth;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    static final String FIREBASE_PROVIDER_ID = "firebase";

    private final List<UserInfo> providerData;

    FirebaseUser(List<UserInfo> providerData) {
        this.providerData = Collections.unmodifiableList(providerData);
    }

    private UserInfo firebaseInfo() {
        return providerData.get(0);
    }

    @Override
    public String getUid() {
        return firebaseInfo().getUid();
    }

    @Override
    public String getProviderId() {
        return firebaseInfo().getProviderId();
    }

    @Override
    public String getDisplayName() {
        return firebaseInfo().getDisplayName();
    }

    @Override
    public String getEmail() {
        return firebaseInfo().getEmail();
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /**
     * Users here belong to the project itself, not to an Identity Platform tenant (this project
     * sets no tenant on FirebaseAuth), so there is no tenant id.
     */
    public String getTenantId() {
        return null;
    }
}
