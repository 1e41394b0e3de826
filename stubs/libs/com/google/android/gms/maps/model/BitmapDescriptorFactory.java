// Stand-in for the Google Maps marker icon factory (com.google.android.gms.maps.model.BitmapDescriptorFactory):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    /** A default marker coloured by hue, 0..360 on the colour wheel. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
