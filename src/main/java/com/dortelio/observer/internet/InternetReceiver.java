/*
 * Turns each connectivity broadcast into one int and passes it to every registered observer in
 * registration order.
 */
package com.dortelio.observer.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity broadcasts and tells its observers 1 for Wi-Fi, 0 for mobile and -1 when
 * offline.
 */
public class InternetReceiver extends BroadcastReceiver implements SubjectInternet {

    private static final String TAG = "InternetReceiver";

    /**
     * A plain ArrayList: a listener added twice is told twice, and remove drops one occurrence.
     */
    private final List<OnInternetStateChangeListener> observers = new ArrayList<>();

    @Override
    public void registerObserver(OnInternetStateChangeListener observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(OnInternetStateChangeListener observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which leaves -1; any connected
        // type other than Wi-Fi, such as Ethernet, counts as 0.
        NetworkInfo info = cm.getActiveNetworkInfo();
        int state = -1;
        if (info != null && info.isConnected()) {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
        }
        Log.d(TAG, "Internet state " + state);
        // Iterating a copy lets an observer remove itself during the call without a
        // ConcurrentModificationException.
        for (OnInternetStateChangeListener observer : new ArrayList<>(observers)) {
            observer.onInternetStateChange(state);
        }
    }
}
