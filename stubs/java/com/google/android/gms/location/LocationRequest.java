// Stand-in for Google Play services' LocationRequest: a host program (the Play services app), which no device here has.
package com.google.android.gms.location;

/** Holds what the caller asks for; the device's LocationManager is then asked at the fastest interval. */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
