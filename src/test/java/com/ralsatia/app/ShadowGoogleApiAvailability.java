package com.ralsatia.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host-side shadow: this host has no Google Play services app, so it reports it present, as a
 * device that has it would.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // SUCCESS makes every availability check pass, so code paths that need Play services run
        // on the host.
        return ConnectionResult.SUCCESS;
    }
}
