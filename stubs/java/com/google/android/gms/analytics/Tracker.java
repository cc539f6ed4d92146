// Stand-in for Google Analytics' Tracker (Play services): a tracking service no device here reaches; send logs the hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " " + hit);
    }
}
