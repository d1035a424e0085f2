// Stand-in for Firebase Remote Config (not served here): the settings object given to
// FirebaseRemoteConfig.setConfigSettingsAsync, built with FirebaseRemoteConfigSettings.Builder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final long fetchTimeoutInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
    }

    long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public static class Builder {

        // A fetch waits up to one minute for the backend unless told otherwise.
        private long fetchTimeoutInSeconds = 60L;

        public Builder() {
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
