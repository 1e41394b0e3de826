// Stand-in for the Google Maps marker icon (com.google.android.gms.maps.model.BitmapDescriptor):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
// Only the default marker of a given hue exists here.
package com.google.android.gms.maps.model;

import android.graphics.Color;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** The marker colour: hue 0..360 at full saturation and brightness. */
    public int getColor() {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
}
