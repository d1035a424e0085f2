// Stand-in for Firebase Auth (not served here): the credential FacebookAuthProvider makes from a
// Facebook access token.
package com.google.firebase.auth;

public class FacebookAuthCredential extends AuthCredential {

    private final String accessToken;

    FacebookAuthCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getProvider() {
        return FacebookAuthProvider.PROVIDER_ID;
    }
}
