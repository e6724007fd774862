// Stand-in for Play-services LocationRequest (fields under their obfuscated names, as the app uses them).
package com.google.android.gms.location;

public class LocationRequest {
    /** priority */
    public int b_4;
    /** interval, ms */
    public long c;
    /** fastest interval, ms */
    public long d;
    /** fastest interval set explicitly */
    public boolean e;

    public LocationRequest() {
    }

    /** Checks an interval. */
    public static void b(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }
}
