/*
 * Stores bitmaps on disk through a DiskLruCache opened in a folder under the external or internal
 * cache directory, one compressed image per key. put compresses a bitmap into the single value
 * stream of an entry and commits it, or removes the key when given null. getBitmap reads the
 * bounds first, picks a sample size and decodes the image again from the same buffered stream.
 * containsKey, clearCache and getCacheFolder work on the same cache object, which stays null when
 * opening fails.
 */
package com.dortelio.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dortelio.utils.Utils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache {

    private static final String TAG = "DiskLruImageCache";

    /**
     * Null when opening failed in the constructor.
     */
    private DiskLruCache mDiskCache;
    /**
     * Every bitmap is written as PNG at quality 100.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    private int mCompressQuality = 100;

    /**
     * Passed to DiskLruCache.open, which discards an existing cache whose stored version number
     * differs from this one.
     */
    private static final int APP_VERSION = 2;
    /**
     * One value per entry, so every read and write uses stream index 0.
     */
    private static final int VALUE_COUNT = 1;

    /**
     * If opening fails, the error is logged, mDiskCache stays null and ImageCacheImpl's disk cache
     * is turned off, so nothing reaches the missing cache.
     */
    public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize) {
        try {
            final File diskCacheDir = getDiskCacheDir(context, uniqueName);
            mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize);
        } catch (final IOException e) {
            Log.e(TAG, "Can not init cache: ", e);
            e.printStackTrace();
            ImageCacheImpl.ENABLE_DISK_CACHE = false;
        }
    }

    /**
     * Returns the result of Bitmap.compress; the stream is closed in finally, even on failure,
     * before the caller commits or aborts the edit.
     */
    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        long start = System.currentTimeMillis();
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), Utils.IO_BUFFER_SIZE);
            return bitmap.compress(mCompressFormat, mCompressQuality, out);
        } finally {
            if (out != null) {
                out.close();
            }
            Log.d("DiskCache", "Spend time to " + (System.currentTimeMillis() - start) + "mls");
        }
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // External cache is used when storage is mounted or cannot be removed; otherwise the app's
        // internal cache directory holds the uniqueName folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Utils.isExternalStorageRemovable()) {
            cachePath = Utils.getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * A null bitmap removes the key instead of writing it, so callers can delete an entry through
     * put.
     */
    public void put(final String key, final Bitmap data) {

        DiskLruCache.Editor editor = null;
        long start = System.currentTimeMillis();
        if (data == null) {
            try {
                Log.d(TAG, "Remove from disk cache " + key);
                mDiskCache.remove(key);
            } catch (final IOException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            editor = mDiskCache.edit(key);
            // A null editor means the entry is already being edited, and this write is dropped.
            if (editor == null) {
                return;
            }

            // A failed compression aborts the edit, so no partial entry is left under the key.
            if (writeBitmapToFile(data, editor)) {
                mDiskCache.flush();
                editor.commit();
                Log.d(TAG, "image put on disk cache " + key);
            } else {
                editor.abort();
                Log.d(TAG, "ERROR on: image put on disk cache " + key);
            }
        } catch (final IOException e) {
            Log.e(TAG, "ERROR on: image put on disk cache " + key);
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (final IOException ignored) {
            }
        } finally {
            Log.d("DiskCache", "Spend time to flush " + (System.currentTimeMillis() - start) + "mls");
        }

    }

    /**
     * Returns null when the key is absent or an IOException occurs; the snapshot is always closed
     * in finally.
     */
    public Bitmap getBitmap(String key) {

        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();

        try {

            snapshot = mDiskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                // Decode the bounds first, without allocating the bitmap
                BufferedInputStream buffIn = new BufferedInputStream(in, Utils.IO_BUFFER_SIZE);
                options.inJustDecodeBounds = true;
                // The mark covers the whole stream, so after the bounds pass reset can rewind to
                // the start for the real decode.
                buffIn.mark(Integer.MAX_VALUE);
                bitmap = BitmapFactory.decodeStream(buffIn, null, options);

                int ih = options.outHeight;
                int iw = options.outWidth;

                options.inJustDecodeBounds = false;
                // The requested size passed here is the image's own bounds, so neither dimension
                // exceeds it and the sample size stays 1, decoding the full-size bitmap.
                options.inSampleSize = calculateInSampleSize(options, iw, ih);
                Log.d(TAG, "options.inSampleSize: " + options.inSampleSize);
                buffIn.reset();
                bitmap = BitmapFactory.decodeStream(buffIn, null, options);
            }

        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        Log.d(TAG, bitmap == null ? "" : "image read from disk " + key);

        return bitmap;

    }

    /**
     * Doubles the sample size while both halved dimensions divided by it stay above the request;
     * e.g. 2000x1000 requested as 500x250 gives halves 1000x500, 1000/1>500 and 500/1>250 so 2,
     * then 500/2 is not above 250, returning 2.
     */
    private int calculateInSampleSize(android.graphics.BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * True only for a committed entry, since the snapshot lookup finds nothing for a key that was
     * never committed.
     */
    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = mDiskCache.get(key);
            contained = snapshot != null;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return contained;
    }

    /**
     * Deletes every stored entry along with the cache directory.
     */
    public void clearCache() {

        Log.d(TAG, "disk cache CLEARED");
        try {
            mDiskCache.delete();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public File getCacheFolder() {
        return mDiskCache.getDirectory();
    }
}
