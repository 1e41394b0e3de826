// Stand-in for a Google Maps camera move (com.google.android.gms.maps.CameraUpdate):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
