// Stand-in for Facebook Login (cannot reach Facebook's servers here): routes activity results to
// the callbacks registered for their request codes (LoginManager registers the login's).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
