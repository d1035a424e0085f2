// Stand-in for Firebase Auth (not served here): a credential of an identity provider, given to
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }

    public abstract String getProvider();
}
