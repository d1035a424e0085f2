// Stand-in for fused location (needs the Google Play services app): gives the
// FusedLocationProviderClient, which answers from the framework LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
