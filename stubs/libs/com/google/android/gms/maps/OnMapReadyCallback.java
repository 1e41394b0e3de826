// Stand-in for the Google Maps ready callback (com.google.android.gms.maps.OnMapReadyCallback):
// play-services-maps is served only in an AndroidX build that the app's support fragments cannot use.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
