/*
 * Runs on the IntentService worker thread. startBluring packs a cache key into an intent, and
 * onHandleIntent reads that bitmap from the application's shared ImageCacheImpl. It blurs the
 * bitmap with BlurBuilder and stores the result under the same key, with #TNEED_BLUR turned into
 * #TBLUR.
 */
package com.dortelio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.dortelio.cache.ImageCacheImpl;
import com.dortelio.utils.BlurBuilder;

/**
 * Blurs a cached NEED_BLUR image and caches the copy under the #TBLUR key ImageCacheImpl checks.
 */
public class BlurService extends IntentService {

    private static final String TAG = "BlurService";

    private static final String EXTRA_URL = "com.dortelio.extra.blur.url";

    /**
     * url is the cache key of the NEED_BLUR entry, e.g. "u#W0#H0#SCENTER_INSIDE#TNEED_BLUR".
     */
    public static void startBluring(Context context, String url) {
        Intent intent = new Intent(context, BlurService.class);
        intent.putExtra(EXTRA_URL, url);
        context.startService(intent);
    }

    public BlurService() {
        super("BlurService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_URL);
            ImageCacheImpl cache = ((DorteLioApplication) getApplication()).getImageCache();
            // A key with nothing cached only logs a warning and stores nothing.
            Bitmap source = cache.getBitmap(url);
            if (source == null) {
                Log.w(TAG, "Nothing cached to blur for " + url);
            } else {
                // replaceAll changes every occurrence, and a key without #TNEED_BLUR stays as it
                // is, so the blurred copy would then be stored under the source's own key.
                String blurUrl = url.replaceAll("#TNEED_BLUR", "#TBLUR");
                cache.putBitmap(blurUrl, BlurBuilder.blur(this, source));
                Log.d(TAG, "Blurred " + blurUrl);
            }
        }
    }
}
