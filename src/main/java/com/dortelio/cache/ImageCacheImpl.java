package com.dortelio.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dortelio.BlurService;
import com.dortelio.utils.BlurBuilder;
import com.dortelio.utils.Utils;
import com.android.volley.toolbox.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Two-level image cache for Volley. Keys are the MD5 of the URL after prepareUrl, and disk hits
 * are copied into the in-memory map.
 */
public class ImageCacheImpl implements ImageLoader.ImageCache {

    private static final String TAG = "ImageCache";

    /** 25MB disk cache capacity */
    private static final int MAX_CACHE_SIZE = 25 * 1024 * 1024;

    /** Enables the disk cache */
    public static boolean ENABLE_DISK_CACHE = true;

    private Context context;

    /** At most this many bitmaps stay in memory; the oldest goes first and is read from disk again */
    private static final int MAX_MEMORY_ENTRIES = 30;

    /**
     * memCache holds image in direct memory map for more efficiency than {@link DiskLruImageCache}
     */
    private Map<String,Bitmap> memCache = new LinkedHashMap<String,Bitmap>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_MEMORY_ENTRIES;
        }
    };

	private DiskLruImageCache diskCache;

    private String logoUrl;

    private final ExecutorService executorService;

    public ImageCacheImpl(Context context) {
        this.context = context;
        diskCache = new DiskLruImageCache(context, "lastLogo", MAX_CACHE_SIZE);
        // Disk writes and blur requests run on this 10-thread pool, off the caller's thread.
        executorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Normalizing first lets size variants of the same image share one key.
        url = prepareUrl(url);
        String hash = Utils.md5(url);
        Log.d(TAG, ">>> getBitmap " + url + ":" + hash+" of total "+memCache.size());
        if (!memCache.containsKey(hash) && ENABLE_DISK_CACHE && diskCache != null) {
            if (diskCache.containsKey(hash)) {
                memCache.put(hash, diskCache.getBitmap(hash));
            }
        }
        return memCache.get(hash);
    }

    public void removeFromMemory(String url) {
        Log.d(TAG, ">>> removeFromMemory " + url);
        // The URL is hashed as given, without prepareUrl, so callers must pass the normalized form
        // to match keys from putBitmap.
        String hash = Utils.md5(url);
        memCache.remove(hash);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        Boolean needBlur = false;
        String newUrl = prepareUrl(url);
        String hash = Utils.md5(newUrl);
        Log.d(TAG, ">>> putBitmap " + newUrl + ":" + hash);
        // The logo is matched by substring. Its blurred copy goes into memory under the literal
        // key "main-logo-blur", and the original is written only to disk.
        if (StringUtils.isNotBlank(logoUrl) && StringUtils.contains(newUrl, logoUrl)) {
            Log.d(TAG, ">>> LOGO SETUP BLUR");
            memCache.put("main-logo-blur", BlurBuilder.blur(context, bitmap));

            if (ENABLE_DISK_CACHE) {
                toDisk(bitmap, hash, needBlur, newUrl);
            }
            Log.d(TAG, ">>> END LOGO SETUP BLUR");
        } else {
            if (StringUtils.contains(newUrl, "NEED_BLUR") && bitmap != null) {
                // The blurred variant has "#TNEED_BLUR" replaced by "#TBLUR". A blur is requested
                // only if that variant is not cached yet.
                String urlWithBlur = url.replaceAll("#TNEED_BLUR", "#TBLUR");
                Log.d(TAG, "Check is contains also " + urlWithBlur);
                if (!hasBitmap(Utils.md5(urlWithBlur))) {
                    needBlur = true;
                }
            }
            // If the hash is already on disk, nothing is written and no blur is requested.
            if (ENABLE_DISK_CACHE && !diskCache.containsKey(hash)) {
                toDisk(bitmap, hash, needBlur, newUrl);
            }
        }
    }

    /**
     * saves downloaded image to Disk for optimization purpose - to not download image twice in case when application destroyed
     * 
     * @param bitmap Bitmap
     * @param hash String - MD5 hash from url
     * @param needBlur Boolean
     * @param url String
     */
    private void toDisk(final Bitmap bitmap, final String hash, final boolean needBlur, final String url) {
    	executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				diskCache.put(hash, bitmap);
                // The blur request is sent only after the disk write has finished on the pool
                // thread.
                if (needBlur) {
                    Log.d(TAG, "SEND event need blur " + url );
                    BlurService.startBluring(context, url);
                }
		
			}
		});
        
    }

    /**
     * clears blured logo from cache Needs when switch off blur and to display logo not blured
     */
    public void clearBlurLogo() {
        // putBitmap keeps the blurred logo under this literal key, not under its hash.
        String logoPath = "main-logo-blur";
        if(memCache.containsKey(logoPath)) {
        	memCache.remove(logoPath);
        }
        if (diskCache.containsKey(logoPath)) {
            // A null bitmap makes DiskLruImageCache.put remove the entry.
            diskCache.put(logoPath, null);
        }
    }

    /**
     * checks whether the logo is in the memory cache
     * 
     * @return Boolean
     */
    public boolean isLogoExist() {
        return memCache.containsKey(Utils.md5(logoUrl));
    }

    public Bitmap getLogo() {
        return memCache.get(Utils.md5(logoUrl));
    }

    /**
     * detects bitmap already downloaded and exists in cache
     * 
     * @param hash String md5 hash from url
     * @return true if the bitmap is in the memory or disk cache
     */
    public boolean hasBitmap(String hash) {
        // Expects an MD5 hash, not a URL.
        Boolean res = memCache.containsKey(hash);
        return ENABLE_DISK_CACHE ? res || diskCache.containsKey(hash) : res;
    }

    /**
     * @param logoUrl the logoUrl to set
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Hack for main image LOGO, be independent what type was saved
     *
     * @return String
     */
    private String prepareUrl(String url) {
        // Size suffixes of up to 4 digits are rewritten at the end of the URL only. For example,
        // "x#W200#H100#SFIT_CENTER" becomes "x#W0#H0#SFIT_CENTER", and "x#W200#H100#CENTER_CROP"
        // becomes "x".
        return url
                .replaceAll("#W\\d{0,4}#H\\d{0,4}#SFIT_CENTER$", "#W0#H0#SFIT_CENTER")
                .replaceAll("#W\\d{0,4}#H\\d{0,4}#CENTER_CROP$", "")
                .replaceAll("#W\\d{0,4}#H\\d{0,4}#SFIT_XY$", "");
    }

}
