// Stand-in for Firebase Auth (not served here): a user's profile as one identity provider
// knows it; FirebaseUser is one, and so is each entry of its provider data.
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();
}
