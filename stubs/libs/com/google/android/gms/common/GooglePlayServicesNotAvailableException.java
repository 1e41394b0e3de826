// Stand-in for the Google Play services "not available" error
// (com.google.android.gms.common.GooglePlayServicesNotAvailableException): no play-services jar is
// used. Thrown by the PlacePicker stand-in when nothing on the device picks a place.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
