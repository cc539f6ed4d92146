/*
 * Launches the InitWifiActivity splash and follows the init through the service log. On a first
 * launch from an unbound device it reaches WelcomeActivity with the offers url, the sharing url,
 * menu items and pages stored. Offline, the init fails with a toast and the splash finishes.
 * Launch links and portal links store a referral whose fields the next init sends in its query.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dortelio.DorteLioApplication;
import com.dortelio.Hosted;
import com.dortelio.InitService;
import com.dortelio.PropertyHelper;
import com.dortelio.R;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Page;
import com.dortelio.entity.ReferralBranch;
import com.dortelio.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

public class InitWifiActivityTest extends Hosted {
    /**
     * Every init request line starts with this prefix; the tests look at what follows it.
     */
    private static final String INIT = "GET https://api.service.example/v3/initial?notificationId=";

    @Test
    public void firstLaunchInitialisesBindsStoresAndOpensWelcome() throws Exception {
        // The imei of a device the service has not bound yet, so the init has to bind it.
        String imei = unboundDevice();
        host.launch(InitWifiActivity.class, new Intent(Intent.ACTION_MAIN));
        await(() -> host.topActivity() instanceof WelcomeActivity);

        DorteLioApplication app = (DorteLioApplication) host.app;
        // The stored offers url is built for this device's imei.
        assertTrue(app.getOffersUrl().startsWith("https://app.offers-portal.example/offers?deviceId=" + imei));
        assertEquals(app.getOffersUrl(), PropertyHelper.getLastOfferUrl(app));
        assertTrue(PropertyHelper.getSharingUrl(app).contains("sharingToken"));
        assertEquals(6, app.getMenuItems().size());
        Realm realm = Realm.getInstance(app);
        assertTrue(realm.where(Page.class).equalTo("location", "OFFER").findFirst() != null);
        MenuItem mail = realm.where(MenuItem.class).equalTo("action", "MAIL_TO").findFirst();
        assertTrue(mail.getActionExtraData().getEmailData().getSubject().length() > 0);
        realm.close();
        // The init is logged both with bound=false and with bound=true, with a bind post between
        // them.
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith(INIT) && l.contains("lat=" + Host.LAT)
                && l.contains("hardwareId=" + imei) && l.endsWith("bound=false")));
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith("POST https://api.service.example/bind 200")));
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith(INIT) && l.endsWith("bound=true")));
    }

    @Test
    public void offlineFirstLaunchFailsTheInitWithAToastAndTheSplashFinishes() {
        // with no network the init's first call out, the GCM registration, fails
        host.setNetwork(-1);
        // A network type of -1 means no connection.
        InitWifiActivity splash = host.launch(InitWifiActivity.class, new Intent(Intent.ACTION_MAIN));
        String sorry = "Sorry. " + host.app.getString(R.string.init_gcm_error);
        await(() -> sorry.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(splash.isFinishing());
        // a failed init starts no cooldown
        assertTrue(InitService.startInitApp(host.app));
    }

    @Test
    public void launchAndPortalLinksStoreTheReferralTheInitSends() {
        // The link's offerId, channel and token show up in the init query, with token sent as
        // sharingToken.
        host.launch(InitWifiActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://fb.me/1a2b?offerId=101&channel=facebook&token=t0k")));
        await(() -> logged(l -> l.startsWith(INIT) && l.contains("&offerId=101&channel=facebook&sharingToken=t0k&hardwareId=")));

        // A portal link opened in OffersActivity stores a referral holding only offer 102.
        host.launch(OffersActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.offers-portal.example/offers/102")));
        Realm realm = Realm.getInstance(host.app);
        ReferralBranch referral = realm.where(ReferralBranch.class).findFirst();
        assertEquals("102", referral.getOfferId());
        realm.close();
        InitService.startInitializeDevice(host.app);
        // offerId=102 is followed directly by hardwareId, so the channel and token of the earlier
        // link are not sent.
        await(() -> logged(l -> l.startsWith(INIT) && l.contains("&offerId=102&hardwareId=")));
    }
}
