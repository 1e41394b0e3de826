// Stand-in for the Google Maps control settings (com.google.android.gms.maps.UiSettings):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
// The stand-in map has no controls or gestures; the settings are only kept.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControls, myLocationButton, compass, rotateGestures, zoomGestures, mapToolbar;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
