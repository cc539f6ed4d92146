// Stand-in for Google Play services' LocationServices and its fused location API: a host program (the Play services app), which no device here has; fixes come from the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProvider FusedLocationApi = new FusedLocationProvider();

    public static class FusedLocationProvider {

        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        /** The newest last known fix over the enabled providers, or null when there is none. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location last = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            return last;
        }

        /**
         * Fixes of every enabled provider but the passive one, which only repeats the others,
         * reach the listener on the main looper until its updates are removed.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = locationManager(client);
            android.location.LocationListener deviceListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    boolean registered;
                    synchronized (listeners) {
                        registered = listeners.get(listener) == this;
                    }
                    if (registered) {
                        listener.onLocationChanged(location);
                    }
                }
            };
            removeLocationUpdates(client, listener);
            synchronized (listeners) {
                listeners.put(listener, deviceListener);
            }
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0,
                            deviceListener, Looper.getMainLooper());
                }
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener deviceListener;
            synchronized (listeners) {
                deviceListener = listeners.remove(listener);
            }
            if (deviceListener != null) {
                locationManager(client).removeUpdates(deviceListener);
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
