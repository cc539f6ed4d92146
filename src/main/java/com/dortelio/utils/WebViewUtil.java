package com.dortelio.utils;

import android.content.Context;
import android.os.Build;

/**
 * Util to detect a broken WebView database on API 14/15.
 * Recreates the database when it can't be opened.
 */
public class WebViewUtil {
    private static final String WEBVIEW_DATABASE_FILE = "webview.db";

    /**
     * Checks whether the WebView database can be opened.
     *
     * @return true if the database can't be opened even after recreating it.
     */
    public static boolean isWebViewCorrupted(Context context) {
        try {
            int currentSdkVersion = Build.VERSION.SDK_INT;
            // Only API 14 and 15 are probed. Every other version always returns false.
            if (currentSdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    || currentSdkVersion == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    context.openOrCreateDatabase(WEBVIEW_DATABASE_FILE, 0, null).close();
                } catch (Throwable e) {
                    // Deleting the database discards stored WebView data. If reopening still
                    // throws, the outer catch reports corruption.
                    context.deleteDatabase(WEBVIEW_DATABASE_FILE);
                    context.openOrCreateDatabase(WEBVIEW_DATABASE_FILE, 0, null).close();
                }
            }
        } catch (Throwable e) {
            return true;
        }

        return false;
    }
}
