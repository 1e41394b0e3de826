// Stand-in for a picked place (com.google.android.gms.location.places.Place): no registry serves
// the Places library.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
