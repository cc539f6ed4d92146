// Stand-in for a Volley fork's ImageRequest with a Transformation, which no registry serves: it replaces Volley's own class of this name.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * Decodes an image no larger than the bounds the scale type asks for (0 leaves a side unbounded),
 * then hands it to the transformation when there is one.
 */
public class ImageRequest extends Request<Bitmap> {

    /** Changes the decoded bitmap; its key tells the cache entries of transformed images apart. */
    public interface Transformation {
        Bitmap transform(Bitmap source, int maxWidth, int maxHeight);

        String key();
    }

    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final ImageView.ScaleType scaleType;
    private final Bitmap.Config decodeConfig;
    private final Transformation transformation;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                        Transformation transformation, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
        this.decodeConfig = decodeConfig;
        this.transformation = transformation;
    }

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                        ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
                        Response.ErrorListener errorListener) {
        this(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, null, errorListener);
    }

    @Override
    public Priority getPriority() {
        return Priority.LOW;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Volley's ImageRequest decodes inside a block synchronized on a static lock, so one image
        // decodes at a time, and logs an OutOfMemoryError before returning the ParseError; this
        // stub neither locks nor logs.
        try {
            Bitmap bitmap = decode(response.data);
            if (bitmap == null) {
                return Response.error(new ParseError(response));
            }
            if (transformation != null) {
                bitmap = transformation.transform(bitmap, maxWidth, maxHeight);
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        } catch (OutOfMemoryError e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        listener.onResponse(response);
    }

    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        if (maxWidth == 0 && maxHeight == 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] size = targetSize(width, height);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= size[0]
                && height / (options.inSampleSize * 2) >= size[1]) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && (bitmap.getWidth() > size[0] || bitmap.getHeight() > size[1])) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * FIT_XY fills the bounds exactly, CENTER_CROP covers them keeping the aspect ratio, any other
     * scale type fits inside them. The image is never made larger than it is.
     */
    private int[] targetSize(int width, int height) {
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            // With FIT_XY Volley uses the given bounds as the target, so a 100 by 400 image
            // bounded by 200 by 200 comes out 200 by 200; this stub caps each side at the image's
            // own, giving 100 by 200.
            return new int[]{maxWidth == 0 ? width : Math.min(maxWidth, width),
                    maxHeight == 0 ? height : Math.min(maxHeight, height)};
        }
        float ratioX = maxWidth == 0 ? Float.NaN : (float) maxWidth / width;
        float ratioY = maxHeight == 0 ? Float.NaN : (float) maxHeight / height;
        float ratio;
        if (Float.isNaN(ratioX)) {
            ratio = ratioY;
        } else if (Float.isNaN(ratioY)) {
            ratio = ratioX;
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            ratio = Math.max(ratioX, ratioY);
        } else {
            ratio = Math.min(ratioX, ratioY);
        }
        ratio = Math.min(ratio, 1f);
        return new int[]{Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio))};
    }
}
