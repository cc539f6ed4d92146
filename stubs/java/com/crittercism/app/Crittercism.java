// Stand-in for Crittercism, a crash reporting service no device here reaches: handled exceptions are logged.
package com.crittercism.app;

import android.util.Log;

public class Crittercism {

    private static final String TAG = "Crittercism";

    public static void logHandledException(Throwable exception) {
        Log.e(TAG, "Handled exception", exception);
    }
}
