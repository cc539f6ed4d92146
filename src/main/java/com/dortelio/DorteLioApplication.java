package com.dortelio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dortelio.cache.ImageCacheImpl;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Offer;
import com.dortelio.utils.AVolley;
import com.dortelio.utils.IdUtils;
import com.dortelio.utils.Utils;
import com.android.volley.RequestQueue;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Application state shared by activities and services: analytics tracker, request queue, image
 * cache, last location, offers held in memory and the URLs of the last init.
 */
public class DorteLioApplication extends Application {

    private static final String TAG = "DorteLioApplication";

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private Tracker tracker;
    private RequestQueue queue;
    private ImageCacheImpl imageCache;

    private volatile Location lastLocation;
    private volatile List<Offer> offers;
    private volatile boolean offerPreCached;

    private int activeMenuId = -1;
    private String bgImageUrl = "";
    private String offersUrl = "";
    private String gcmOffersUrl = "";
    private String lastFacilityId = "";
    private boolean allowInstagram = true;
    private boolean askUserEnableGeo;

    /**
     * Last geolocation state seen, so each switch of the providers is broadcast once.
     */
    private boolean geolocationEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before AppEventsLogger.activateApp in the launcher activity.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // PROVIDERS_CHANGED_ACTION still reaches receivers registered at runtime on Android 8+.
        geolocationEnabled = Utils.isGeolocationEnabled(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean enabled = Utils.isGeolocationEnabled(context);
                if (enabled != geolocationEnabled) {
                    geolocationEnabled = enabled;
                    Log.d(TAG, "Geolocation enabled " + enabled);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(enabled
                            ? "com.dortelio.location.enabled" : "com.dortelio.location.disabled"));
                }
            }
        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return tracker;
    }

    public synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = AVolley.newQueue(this);
        }
        return queue;
    }

    public synchronized ImageCacheImpl getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCacheImpl(this);
        }
        return imageCache;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Null until the first offers refresh has parsed its answer.
     */
    public List<Offer> getOffers() {
        return offers;
    }

    public void saveOffer(List<Offer> offers) {
        this.offers = offers;
    }

    public void setOfferPreCached(boolean offerPreCached) {
        this.offerPreCached = offerPreCached;
    }

    /**
     * Starts the offers refresh only while no offers are held.
     */
    public void initFirstTimeOffers() {
        if (CollectionUtils.isEmpty(offers)) {
            RefreshOffersService.startReadOffers(this, offersUrl);
        }
    }

    /**
     * The stored menu in the order it was saved. The Realm stays open because the items are read
     * while the menu is shown.
     */
    public List<MenuItem> getMenuItems() {
        return Realm.getInstance(this).where(MenuItem.class).findAll();
    }

    public int getActiveMenuId() {
        return activeMenuId;
    }

    public void setActiveMenuId(int activeMenuId) {
        this.activeMenuId = activeMenuId;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getOffersUrl() {
        return offersUrl;
    }

    public void setOffersUrl(String offersUrl) {
        this.offersUrl = offersUrl;
    }

    public String getGcmOffersUrl() {
        return gcmOffersUrl;
    }

    public void setGcmOffersUrl(String gcmOffersUrl) {
        this.gcmOffersUrl = gcmOffersUrl;
    }

    public String getLastFacilityId() {
        return lastFacilityId;
    }

    public void setLastFacilityId(String lastFacilityId) {
        this.lastFacilityId = lastFacilityId;
    }

    public boolean isInstagramDisabled() {
        return !allowInstagram;
    }

    public void setAllowInstagram(boolean allowInstagram) {
        this.allowInstagram = allowInstagram;
    }

    public boolean isAskUserEnableGeo() {
        return askUserEnableGeo;
    }

    public void setAskUserEnableGeo(boolean askUserEnableGeo) {
        this.askUserEnableGeo = askUserEnableGeo;
    }

    /**
     * The id the device is bound and tracked under (telephony id, else the MAC).
     */
    public String getUniqueDeviceId() {
        return IdUtils.getDeviceId(this);
    }
}
