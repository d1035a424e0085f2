// Stand-in for Google Maps (needs the Google Play services app): called by getMapAsync with the
// map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
