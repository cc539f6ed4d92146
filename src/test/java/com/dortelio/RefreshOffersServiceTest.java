/*
 * Exercises the full offer list read and the single pushed offer read against the hosted app. Each
 * test first initialises the app and waits for a location fix. It then counts local broadcasts of
 * the offer cache init action, and waits on that count to know a read pass has ended. The first
 * test checks the order of the list, its pre-cached images and the logged request, then makes the
 * device id refused and checks that a toast is shown and the held list is kept. The second test
 * stores an offer and checks that a pushed copy with the same id replaces it.
 */
package com.dortelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dortelio.cache.ImageCacheImpl;
import com.dortelio.entity.Offer;
import com.dortelio.start.Host;
import com.dortelio.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

import io.realm.Realm;

public class RefreshOffersServiceTest extends Hosted {

    /**
     * Query suffix the service adds to offer urls once a fix exists; the log checks compare whole
     * request lines against it.
     */
    private final String located = "&lat=" + Host.LAT + "&lon=" + Host.LON;
    /**
     * Raised by the receiver on each cache init broadcast; tests wait for it to grow rather than
     * for an exact value.
     */
    private int cacheInits;

    /** Initialises and reads the device's fix, as the splash does before offers are read. */
    private DorteLioApplication initialiseWithFix() {
        initialise();
        InitService.startReadLocation(host.app);
        DorteLioApplication app = (DorteLioApplication) host.app;
        // Reads must wait for the fix, or the urls they build would carry no lat and lon.
        await(() -> app.getLastLocation() != null);
        return app;
    }

    private void countCacheInits() {
        // The receiver goes on the local broadcast manager, so only in-process sends of the action
        // reach it, and it stays registered for the rest of the test.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cacheInits++;
            }
        }, new IntentFilter("com.dortelio.offer.cache.init"));
    }

    /** Whether the offer's logo and its background to blur are in the cache, keyed as the service keys them. */
    private static boolean imagesCached(ImageCacheImpl cache, Offer offer) {
        // hasBitmap takes the md5 of the full key: the url, zero width and height, the scale type
        // and, for the background, the NEED_BLUR tag.
        return cache.hasBitmap(Utils.md5(offer.getLogoSmallUrl() + "#W0#H0#SFIT_CENTER"))
                && cache.hasBitmap(Utils.md5(offer.getBackgroundUrl() + "#W0#H0#SCENTER_INSIDE#TNEED_BLUR"));
    }

    @Test
    public void readsOffersNearestFirstPreCachesImagesAndFallsBackToHeldOffers() {
        DorteLioApplication app = initialiseWithFix();
        countCacheInits();
        // The thread set taken here is compared after the read; containsAll fails only if the read
        // started network threads of its own.
        Set<Thread> threads = networkThreads();
        app.initFirstTimeOffers();
        await(() -> cacheInits >= 1);
        // the service reads and pre-caches through the application's queue
        assertTrue(threads.containsAll(networkThreads()));

        List<Offer> offers = app.getOffers();
        // Three offers: offer 101 sits at the fix, at distance 0, and the other two follow in
        // non-decreasing distance.
        assertEquals(3, offers.size());
        assertEquals("101", offers.get(0).getId());
        assertEquals(0, offers.get(0).getDistance());
        assertTrue(offers.get(1).getDistance() > 0 && offers.get(1).getDistance() <= offers.get(2).getDistance());
        assertEquals("http://static-mods.example/logos/101.png", offers.get(0).getLogoSmallUrl());
        // Images arrive after the broadcast, so their presence is awaited rather than asserted.
        await(() -> offers.stream().allMatch(o -> imagesCached(app.getImageCache(), o)));
        assertTrue(logged(l -> l.equals("GET https://app.offers-service.example/offers?deviceId="
                + PropertyHelper.getRegId(app) + located + " 200")));

        // a device id the service refuses: its own lat comes first in the query
        PropertyHelper.saveRegId("refused&lat=none", app);
        // Taken after the first pass, so the wait below sees only broadcasts from the refused
        // read.
        int before = cacheInits;
        RefreshOffersService.startReadOffers(app, app.getOffersUrl());
        // a pass may broadcast more than once, so the count only has to grow after the toast
        await(() -> "Can not read offer. Try use cached data".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> cacheInits > before);
        // assertSame means the failed read left the very same list instance in place.
        assertSame(offers, app.getOffers());
    }

    @Test
    public void pushedOfferReplacesStoredOfferOfSameId() {
        DorteLioApplication app = initialiseWithFix();
        countCacheInits();
        // Offer 102 is stored under an old brand name first, so a replacement can be told apart
        // from an added copy.
        Realm realm = Realm.getInstance(app);
        Offer old = new Offer();
        old.setId("102");
        old.setBrandName("Old name");
        realm.beginTransaction();
        realm.copyToRealm(old);
        realm.commitTransaction();

        String url = "https://app.offers-service.example/offers/102?deviceId=" + Host.IMEI;
        RefreshOffersService.startReadNewOffer(app, "102", url);
        await(() -> cacheInits >= 1);
        List<Offer> stored = realm.where(Offer.class).equalTo("id", "102").findAll();
        // One row with id 102 means the pushed offer replaced the stored one instead of adding a
        // second.
        assertEquals(1, stored.size());
        assertEquals("Book Corner", stored.get(0).getBrandName());
        // The distance is filled in from the fix, so it is above zero for this offer.
        assertTrue(stored.get(0).getDistance() > 0);
        await(() -> imagesCached(app.getImageCache(), stored.get(0)));
        // The pushed offer's url is requested with the fix suffix appended.
        assertTrue(logged(l -> l.equals("GET " + url + located + " 200")));
        realm.close();
    }
}
