// Stand-in for Google Maps (needs the Google Play services app): a camera move that
// GoogleMap.moveCamera applies to the current camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Looks at the new target from the new zoom, keeping the camera's tilt and bearing. */
    CameraPosition applyTo(CameraPosition current) {
        // Zoom is taken as given here, unlike Google Maps, which clamps it to the map's zoom
        // range.
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
