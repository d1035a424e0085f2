// Stand-in for Firebase Auth (not served here): the AuthResult signInWithCredential gives.
package com.google.firebase.auth;

class SignInResult implements AuthResult {

    private final FirebaseUser user;

    SignInResult(FirebaseUser user) {
        this.user = user;
    }

    @Override
    public FirebaseUser getUser() {
        return user;
    }
}
