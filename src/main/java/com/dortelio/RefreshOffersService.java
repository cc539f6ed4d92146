package com.dortelio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dortelio.cache.ImageCacheImpl;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Offer;
import com.dortelio.request.LongRequest;
import com.dortelio.utils.Utils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads offers from the server and pre-caches offer and menu images.
 */
public class RefreshOffersService extends IntentService {

    private static final String TAG = "RefreshOffersService";
    public static final String IMAGE_PREFIX = "http://static.offers-service.example/campaigns/";
    public static final String IMAGE_LOGO_PREFIX = "http://static.offers-service.example/logos/";
    /**
     * Transformation key added to background cache keys. It marks the entry without changing the
     * bitmap.
     */
    public static final String NEED_BLUR = "NEED_BLUR";
    private static final String ACTION_READ_OFFERS = "com.dortelio.action.refresh.offer";

    private static final String OFFERS_URL_PARAM = "com.dortelio.offers.to.refresh";

    private static final String OFFER_ID = "com.dortelio.offer.id";

    private static final String ACTION_INIT_CACHE = "com.dortelio.action.init.image.cache";

    private static final String ACTION_INIT_CACHE_OF_CURRENT_OFFER = "com.dortelio.action" +
            ".init.image.current.offer.cache";

    private static final String ACTION_INIT_MENU_CACHE = "com.dortelio.action.init.menu.cache";

    private static final String ACTION_READ_CURRENT_OFFER = "com.dortelio.action.read.offer.by.id";


    public static void startReadOffers(Context context, String offersUrl) {
        Intent intent = new Intent(context, RefreshOffersService.class);
        intent.setAction(ACTION_READ_OFFERS);
        intent.putExtra(OFFERS_URL_PARAM, offersUrl);
        context.startService(intent);
    }

    public static void startReadNewOffer(Context context, String offerId, String offersUrl) {
        Intent intent = new Intent(context, RefreshOffersService.class);
        intent.setAction(ACTION_READ_CURRENT_OFFER);
        intent.putExtra(OFFER_ID, offerId);
        intent.putExtra(OFFERS_URL_PARAM, offersUrl);
        context.startService(intent);
    }

    /**
     * Queued as its own intent, so caching starts only after the current intent has been handled.
     */
    private static void startInitImageCache(Context context) {
        Intent intent = new Intent(context, RefreshOffersService.class);
        intent.setAction(ACTION_INIT_CACHE);
        context.startService(intent);
    }

    private static void startInitImageCacheOfCurrentOffer(Context context, String offerId) {
        Intent intent = new Intent(context, RefreshOffersService.class);
        intent.setAction(ACTION_INIT_CACHE_OF_CURRENT_OFFER);
        intent.putExtra(OFFER_ID, offerId);
        context.startService(intent);
    }

    public static void startPreCachingMenuBg(Context context) {
        Intent intent = new Intent(context, RefreshOffersService.class);
        intent.setAction(ACTION_INIT_MENU_CACHE);
        context.startService(intent);
    }

    /**
     * The application's queue, taken on the first intent and used for every later intent.
     */
    private RequestQueue queue = null;

    public RefreshOffersService() {
        super("RefreshOffersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            if (queue == null) {
                queue = getAApplication().getQueue();
            }
            final String action = intent.getAction();
            if (ACTION_READ_OFFERS.equals(action)) {
                Location lastLocation = getAApplication().getLastLocation();
                // Without a known location both coordinates are sent as 0.
                double latitude = lastLocation == null ? 0 : lastLocation.getLatitude();
                double longitude = lastLocation == null ? 0 : lastLocation.getLongitude();

                // %s prints doubles through Double.toString, e.g. lat=0.0&lon=0.0 when no location
                // is known.
                String offerUrl = String.format("https://app.offers-service.example/offers?deviceId=%s&lat=%s&lon=%s",
                        PropertyHelper.getRegId(this), latitude, longitude);
                Log.d(TAG, "Start refresh offers service for " + offerUrl);
                refreshOffers(offerUrl);
            } else if (ACTION_INIT_CACHE.equals(action)) {
                Log.d(TAG, "Start init image  storage");
                cachingOfferImage();
            } else if (ACTION_READ_CURRENT_OFFER.equals(action)) {
                final String offerId = intent.getStringExtra(OFFER_ID);
                final String offerUrl = intent.getStringExtra(OFFERS_URL_PARAM);
                Log.d(TAG, "Start read offer " + offerId);
                readNewOffer(offerId, offerUrl);
            } else if (ACTION_INIT_CACHE_OF_CURRENT_OFFER.equals(action)) {
                final String offerId = intent.getStringExtra(OFFER_ID);
                Log.d(TAG, "Start init cache of offer " + offerId);
                cachingCurrentOfferImage(offerId);
            } else if (ACTION_INIT_MENU_CACHE.equals(action)) {
                Log.d(TAG, "Start init MENU cache");
                preCachingMenuBg();
            }
        }
    }

    //caching all offers
    private void cachingOfferImage() {
        // Cleared first so readers treat the cache as incomplete until checkIsLast sets it again.
        getAApplication().setOfferPreCached(false);
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, getAApplication().getImageCache());
        }
        imageCache = getAApplication().getImageCache();

        List<Offer> offers = getAApplication().getOffers();
        // With no offers the flag stays false and no completion broadcast is sent.
        if (offers == null) {
            Log.w(TAG, "No offers here!");
        } else {
            boolean isHighResolution = Utils.isHighResolution(getBaseContext());
            addingRequests = true;
            for (Offer offer : offers) {
                initImagesOfCurrentOffer(offer, isHighResolution);
            }
            addingRequests = false;

            // No callback signals completion while requests are being added, and none comes when
            // nothing was sent. Call it here so completion is still signalled.
            checkIsLast();
        }
    }

    //caching single offer
    private void cachingCurrentOfferImage(String offerId) {
        getAApplication().setOfferPreCached(false);
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, getAApplication().getImageCache());
        }
        imageCache = getAApplication().getImageCache();

        final Realm dao = Realm.getInstance(getBaseContext());
        // An unknown id only logs a warning, and the flag stays false.
        Offer offer = dao.where(Offer.class).equalTo("id", offerId).findFirst();
        if (offer == null) {
            Log.w(TAG, "No offer here!");
        } else {
            final boolean isHighResolution = Utils.isHighResolution(getBaseContext());
            addingRequests = true;
            initImagesOfCurrentOffer(offer, isHighResolution);
            addingRequests = false;

            checkIsLast();
        }
        dao.close();
    }

    private void initImagesOfCurrentOffer(Offer offer, boolean isHighResolution) {
        List<String> allImageUrls = Offer.getAllImageUrls(offer);
        // An offer with no image URLs gets nothing cached, not even a logo.
        if (!CollectionUtils.isEmpty(allImageUrls)) {
            // Low-resolution screens get the small logo. Both sizes are bounded to 300x300.
            String logoUrl = isHighResolution ? offer.getLogoBigUrl() : offer.getLogoSmallUrl();
            if (StringUtils.isNotBlank(logoUrl)) {
                initImageCache(logoUrl, 300, 300, ImageView.ScaleType.FIT_CENTER, null);
            }
            // Background bounds are 1200x1000 on high-resolution screens and 600x480 otherwise.
            int maxBgWidth = isHighResolution ? 1200 : 600;
            int maxBgHeight = isHighResolution ? 1000 : 480;

            final String backgroundUrl =  offer.getBackgroundUrl();
            if(StringUtils.isNotBlank(backgroundUrl)) {
                // The transformation returns the bitmap unchanged. Its key only adds #TNEED_BLUR
                // to the cache key, which keeps this entry apart from an untransformed one for the
                // same URL.
                initImageCache(backgroundUrl, maxBgWidth, maxBgHeight,
                        ImageView.ScaleType.CENTER_INSIDE, new ImageRequest.Transformation() {
                            @Override
                            public Bitmap transform(Bitmap source, int maxWidth, int maxHeight) {
                                return source;
                            }

                            @Override
                            public String key() {
                                return NEED_BLUR;
                            }
                        });
            }
        }
    }
    //caching all menu offer
    private void preCachingMenuBg() {
        // Menu images share the in-flight map with offer images. Their callbacks also run
        // checkIsLast and can set the offer pre-cached flag.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, getAApplication().getImageCache());
        }
        imageCache = getAApplication().getImageCache();
        final Realm dao = Realm.getInstance(getBaseContext());
        // The Realm is closed in finally. The loop only reads each item and queues requests, so it
        // finishes before the close.
        try {
            final boolean isHighResolution = Utils.isHighResolution(getBaseContext());
            RealmResults<MenuItem> menuItems = dao.where(MenuItem.class).findAll();
            for (MenuItem mItem : menuItems) {
                initImagesOfMenuItem(mItem, isHighResolution);
            }
        } finally {
            dao.close();
        }
    }

    private void initImagesOfMenuItem(MenuItem mItem, boolean isHighResolution) {
        final String bgUrl = mItem.getBackgroundUrl();
        // Empty URLs are skipped. A blank but non-empty URL is still requested.
        if(!StringUtils.isEmpty(bgUrl)) {
            int maxBgWidth = isHighResolution ? 1200 : 600;
            int maxBgHeight = isHighResolution ? 1000 : 480;
            initImageCache(bgUrl, maxBgWidth, maxBgHeight, ImageView.ScaleType.CENTER_CROP, null);
        }
    }


    private void readNewOffer(final String offerId, String offerUrl) {
        Location lastLocation = getAApplication().getLastLocation();
        double latitude = lastLocation == null ? 0 : lastLocation.getLatitude();
        double longitude = lastLocation == null ? 0 : lastLocation.getLongitude();

        // Appends lat and lon to any query already in offerUrl. With no location both are "0.0".
        final Uri offersUrl = Uri.parse(offerUrl)
                .buildUpon()
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .build();

        LongRequest jsObjRequest = new LongRequest(offersUrl.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject offerSrc = response.getJSONObject("offer");
                            Offer offer = Offer.parseOffer(offerSrc);
                            Realm dao = Realm.getInstance(getBaseContext());
                            dao.beginTransaction();
                            // Inserts or overwrites by primary key, so a re-pushed offer replaces
                            // the stored one.
                            dao.copyToRealmOrUpdate(offer);
                            dao.commitTransaction();
                            dao.close();

                            // The cache step looks the offer up again by offerId, so offerId must
                            // match the id stored from the response.
                            startInitImageCacheOfCurrentOffer(getBaseContext(), offerId);
                        } catch (JSONException ex) {
                            Log.e(TAG, "Can not parse pushed offer ", ex);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no response arrived, e.g. on timeout, and then
                // prints as "null".
                Log.e(TAG, "Can not read pushed offer " + error.networkResponse);

            }
        });
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    private void refreshOffers(String offerUrl) {
        final long startTime = System.currentTimeMillis();

        LongRequest jsObjRequest = new LongRequest(offerUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d(TAG, "Receive offers.. Spend time " + (System.currentTimeMillis() - startTime) + "mls");
                            final long startParseTime = System.currentTimeMillis();
                            // The finally logs parse time even when parsing throws. The
                            // JSONException still reaches the outer catch.
                            try {
                                final List<Offer> offers = Offer.parseOffers(response);
                                // Saved before the cache intent is queued, because
                                // cachingOfferImage reads offers back from the application.
                                getAApplication().saveOffer(offers);
                                startInitImageCache(getBaseContext());
                            } finally {
                                Log.d(TAG, "Spend time to parse offers " + (System.currentTimeMillis() - startParseTime) + " mls");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Can not parse offer", e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Can not read offer " + error.networkResponse);
                Toast.makeText(getBaseContext(), "Can not read offer. Try use cached data", Toast.LENGTH_LONG).show();
                // On failure the cache step still runs, using whatever offers the application
                // already holds.
                startInitImageCache(getBaseContext());
            }
        });
        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }


    /**
     * The running application must be an DorteLioApplication, otherwise the cast throws
     * ClassCastException.
     */
    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }

    public interface ImageListener extends Response.ErrorListener {
        /**
         * Listens on a bitmap response.
         *
         * @param container holds the bitmap and request information.
         */
        public void onResponse(ImageContainer container, boolean isImmediate);
    }

    /**
     * Keyed by cache key, with one entry per request on the network. Repeated asks for the same
     * key attach to that entry instead of fetching again.
     */
    private final Map<String, BatchedImageRequest> mInFlightRequests =
            Collections.synchronizedMap(new HashMap<String, BatchedImageRequest>());
    private final HashMap<String, BatchedImageRequest> mBatchedResponses =
            new HashMap<String, BatchedImageRequest>();
    private ImageCacheImpl imageCache;

    private ImageLoader imageLoader = null;


    /**
     * Set while a caching run adds its requests, so an image answered before the rest are added
     * does not end the run.
     */
    private volatile boolean addingRequests = false;

    public void initImageCache(String requestUrl, int maxWidth, int maxHeight,
                               ImageView.ScaleType scaleType, final ImageRequest.Transformation transformation) {

        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType, transformation);

        // Try to look up the request in the cache of remote images.
        Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
        // On a cache hit nothing is queued.
        if (cachedBitmap != null) {
            Log.d(TAG, "This key already cached " + cachedBitmap);
            return;
        }

        // Create a container for the URL.
        ImageContainer imageContainer =
                new ImageContainer(null, requestUrl, cacheKey, null);

        // For a key already in flight, the container joins the existing request and no second
        // request is sent.
        BatchedImageRequest request = mInFlightRequests.get(cacheKey);
        if (request != null) {
            // If the request is already in flight, add this container to it.
            request.addContainer(imageContainer);
            Log.d(TAG, "This key already in progress " + cachedBitmap);
            return;
        }

        // The request is not already in flight. Send the new request to the network and
        // track it.
        Request<Bitmap> newRequest =
                makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey, transformation);

        // Tracked before it is queued: its answer comes on the main thread and may come before
        // this thread gets past add.
        mInFlightRequests.put(cacheKey,
                new BatchedImageRequest(newRequest, imageContainer));
        queue.add(newRequest);
    }


    /**
     * Width and height are always written as 0, so the key depends only on URL, scale type and
     * transformation. The same URL at different bounds maps to one entry.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight,
                                      ImageView.ScaleType scaleType, ImageRequest.Transformation transformation) {

        final StringBuilder key = new StringBuilder();
        key.append(url);
        // Example key: "u#W0#H0#SCENTER_INSIDE#TNEED_BLUR" for a blurred background at URL u.
        key.append("#W").append(0);
        key.append("#H").append(0);
        key.append("#S").append(scaleType.toString());
        if (transformation != null) {
            key.append("#T").append(transformation.key());
        }
        return key.toString();
    }

    /**
     * Creates a ImageRequest for the given URL, maximum width/height for scaling,
     * and cache key.
     */
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
                                               ImageView.ScaleType scaleType, final String cacheKey, ImageRequest.Transformation transformation) {
        // RGB_565 uses 2 bytes per pixel and has no alpha. A 1200x1000 background takes about 2.4
        // MB instead of 4.8 MB in ARGB_8888.
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565, transformation, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        });
    }


    /**
     * Stores the bitmap under the key initImageCache checks, so later runs skip this image.
     */
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // cache the image that was fetched.
        imageCache.putBitmap(cacheKey, response);
        Log.i(TAG, "Success pre cache image " + cacheKey);
        // remove the request from the list of in-flight requests.
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);

        // Runs after removal, so the last finished request sees an empty map and sends the
        // completion broadcast.
        checkIsLast();

        if (request != null) {
            // Update the response bitmap.
            request.mResponseBitmap = response;
        }
    }

    /**
     * Pre-caching is complete when no request is in flight or being added. Failed images count as
     * finished, so the flag can become true with images missing. The broadcast carries no extras.
     */
    private void checkIsLast() {
        if (!addingRequests && mInFlightRequests.isEmpty()) {
            getAApplication().setOfferPreCached(true);
            Intent broadCast = new Intent("com.dortelio.offer.cache.init");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCast);
        }
    }

    protected void onGetImageError(String cacheKey, VolleyError error) {
        // Remove this request from the list of in-flight requests.
        BatchedImageRequest request = mInFlightRequests.remove(cacheKey);
        checkIsLast();

        Log.e(TAG, "CAN not  pre cache image " + cacheKey);

        if (request != null) {
            // Set the error for this request
            request.setError(error);
        }
    }

    /**
     * Container object for all of the data surrounding an image request.
     */
    public class ImageContainer {
        /**
         * The bitmap held by the container, if any.
         */
        private Bitmap mBitmap;

        private final ImageListener mListener;

        /**
         * The cache key that was associated with the request
         */
        private final String mCacheKey;

        /**
         * The request URL that was specified
         */
        private final String mRequestUrl;

        /**
         * Constructs a BitmapContainer object.
         *
         * @param bitmap     The final bitmap (if it exists).
         * @param requestUrl The requested URL for this container.
         * @param cacheKey   The cache key that identifies the requested URL for this container.
         */
        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        /**
         * Releases interest in the in-flight request (and cancels it if no one else is listening).
         */
        public void cancelRequest() {
            // Containers built in initImageCache have no listener, so for them this returns at
            // once and never cancels.
            if (mListener == null) {
                return;
            }

            BatchedImageRequest request = mInFlightRequests.get(mCacheKey);
            if (request != null) {
                // True only when this was the last container. The key is then dropped so a later
                // call sends a fresh request.
                boolean canceled = request.removeContainerAndCancelIfNecessary(this);
                if (canceled) {
                    mInFlightRequests.remove(mCacheKey);
                }
            } else {
                // check to see if it is already batched for delivery.
                request = mBatchedResponses.get(mCacheKey);
                if (request != null) {
                    request.removeContainerAndCancelIfNecessary(this);
                    if (request.mContainers.size() == 0) {
                        mBatchedResponses.remove(mCacheKey);
                    }
                }
            }
        }

        /**
         * Returns the bitmap associated with the request URL if it has been loaded, null otherwise.
         */
        public Bitmap getBitmap() {
            return mBitmap;
        }

        /**
         * Returns the requested URL for this container.
         */
        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    /**
     * Wrapper class used to map a Request to the set of active ImageContainer objects that are
     * interested in its results.
     */
    private class BatchedImageRequest {
        /**
         * The request being tracked
         */
        private final Request<?> mRequest;

        /**
         * The result of the request being tracked by this item
         */
        private Bitmap mResponseBitmap;

        /**
         * Error if one occurred for this response
         */
        private VolleyError mError;

        /**
         * List of all of the active ImageContainers that are interested in the request
         */
        private final LinkedList<ImageContainer> mContainers = new LinkedList<ImageContainer>();

        /**
         * Constructs a new BatchedImageRequest object
         *
         * @param request   The request being tracked
         * @param container The ImageContainer of the person who initiated the request.
         */
        public BatchedImageRequest(Request<?> request, ImageContainer container) {
            mRequest = request;
            mContainers.add(container);
        }

        /**
         * Set the error for this response
         */
        public void setError(VolleyError error) {
            mError = error;
        }

        /**
         * Get the error for this response
         */
        public VolleyError getError() {
            return mError;
        }

        /**
         * Adds another ImageContainer to the list of those interested in the results of
         * the request.
         */
        public void addContainer(ImageContainer container) {
            mContainers.add(container);
        }

        /**
         * Detatches the bitmap container from the request and cancels the request if no one is
         * left listening.
         *
         * @param container The container to remove from the list
         * @return True if the request was canceled, false otherwise.
         */
        public boolean removeContainerAndCancelIfNecessary(ImageContainer container) {
            mContainers.remove(container);
            // The network request is cancelled once no container remains.
            if (mContainers.size() == 0) {
                mRequest.cancel();
                return true;
            }
            return false;
        }
    }
}
