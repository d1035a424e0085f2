// Stand-in for Firebase Auth (not served here): one entry of FirebaseUser.getProviderData().
package com.google.firebase.auth;

/**
 * Keeps no photo URL or phone number, which Firebase's UserInfo also gives.
 */
class ProviderUserInfo implements UserInfo {

    private final String uid;
    private final String providerId;
    private final String displayName;
    private final String email;

    ProviderUserInfo(String uid, String providerId, String displayName, String email) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }
}
