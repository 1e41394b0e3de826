// Stand-in for the Google Play services "repairable" error
// (com.google.android.gms.common.GooglePlayServicesRepairableException): no play-services jar is
// used. Declared by the PlacePicker stand-in's build(), as the app's callers catch it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
