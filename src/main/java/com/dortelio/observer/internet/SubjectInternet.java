package com.dortelio.observer.internet;

/**
 * Keeps the listeners told of connection changes.
 */
public interface SubjectInternet {
    void registerObserver(OnInternetStateChangeListener observer);

    void removeObserver(OnInternetStateChangeListener observer);
}
