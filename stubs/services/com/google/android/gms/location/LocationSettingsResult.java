// Stand-in for Play-services LocationSettingsResult: the answer of the location-settings check.
package com.google.android.gms.location;

public final class LocationSettingsResult {
    /** Location is on. */
    public static final int SUCCESS = 0;
    /** Location is off; the user has to switch it on. */
    public static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;

    public LocationSettingsResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
