package com.dortelio.observer.internet;

/**
 * Told the connection state: 1 is Wi-Fi, 0 is mobile, -1 is offline.
 */
public interface OnInternetStateChangeListener {
    void onInternetStateChange(int state);
}
