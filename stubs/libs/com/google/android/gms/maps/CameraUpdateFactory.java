// Stand-in for the Google Maps camera move factory (com.google.android.gms.maps.CameraUpdateFactory):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    /** Centres the camera on latLng at zoom level zoom (1 world, about 12 city). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
