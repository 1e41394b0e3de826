// Stand-in for the Google Maps bounding box (com.google.android.gms.maps.model.LatLngBounds):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The middle of the box (boxes across the 180th meridian are not handled). */
    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
}
