// Stand-in for the place picker (com.google.android.gms.location.places.ui.PlacePicker): no registry
// serves the Places library. build() makes an intent of ACTION_PICK_PLACE carrying the centre of the
// bounds as double extras "latitude" and "longitude"; the picking activity answers RESULT_OK with an
// intent holding the picked point in the same two extras, which getPlace reads.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PlacePicker.PICK";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    public static class IntentBuilder {

        private LatLngBounds bounds;

        public IntentBuilder setLatLngBounds(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        /** Throws GooglePlayServicesNotAvailableException when no activity on the device picks places. */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE);
            if (bounds != null) {
                LatLng centre = bounds.getCenter();
                intent.putExtra(EXTRA_LATITUDE, centre.latitude);
                intent.putExtra(EXTRA_LONGITUDE, centre.longitude);
            }
            if (intent.resolveActivity(activity.getPackageManager()) == null)
                throw new GooglePlayServicesNotAvailableException(1);
            return intent;
        }
    }

    /** The place in a picker's result, or null when the result holds no point. */
    public static Place getPlace(Intent data, Context context) {
        if (data == null || !data.hasExtra(EXTRA_LATITUDE) || !data.hasExtra(EXTRA_LONGITUDE))
            return null;
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
