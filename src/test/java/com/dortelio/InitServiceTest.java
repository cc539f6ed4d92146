package com.dortelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;

import com.dortelio.entity.EmailData;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.ReferralBranch;
import com.dortelio.start.Host;
import com.dortelio.ui.InitWifiActivity;
import com.dortelio.ui.OffersActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Set;

import io.realm.Realm;

public class InitServiceTest extends Hosted {
    private static final String INIT = "GET https://api.service.example/v3/initial?notificationId=";

    private LocationManager location() {
        return (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Switches the device's location providers and tells the app as the system does. */
    private void switchLocation(boolean on) {
        // The network provider is always off, so the GPS switch alone decides whether a location
        // is available; the step afterwards delivers the broadcast on the main looper before the
        // caller looks at dialogs.
        shadowOf(location()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(location()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        host.step();
    }

    @Test
    public void locationReloadsOffersAndProviderSwitchesShowThenDismissTheDialog() {
        // the fix reaches the app only through InitService's location read, and offers reload with it
        WebView web = (WebView) openOffers().findViewById(R.id.offers_view);
        assertEquals(PropertyHelper.getLastOfferUrl(host.app) + "&lat=" + Host.LAT + "&lon=" + Host.LON,
                shadowOf(web).getLastLoadedUrl());

        // Turning GPS off shows a dialog on the offers screen, and turning it back on must dismiss
        // that same dialog, which can take more than one step, hence the await.
        switchLocation(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        switchLocation(true);
        await(() -> !dialog.isShowing());
    }

    @Test
    public void geolocationOffAsksForSettingsAndInitialisesWithoutLocation() {
        switchLocation(false);
        // GPS is already off when the first screen launches, so the start itself asks the user and
        // marks the application as having asked.
        host.launch(InitWifiActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((DorteLioApplication) host.app).isAskUserEnableGeo());
        // The negative button leads to the location settings, an intent of another package, which
        // step records in host.external instead of launching.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step();
        assertTrue(host.external.stream().anyMatch(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction())));
        // Init still goes ahead without a fix: the request carries zero coordinates.
        await(() -> logged(l -> l.startsWith(INIT) && l.contains("&lat=0.0&lon=0.0&")));
    }

    @Test
    public void resumeReinitialisesInBackgroundBindingAnUnboundDevice() throws Exception {
        String imei = unboundDevice();
        // The static outlives earlier tests in the JVM, so it is reset for this launch; the
        // assertions below expect exactly one bound=false init for this IMEI.
        setStatic(OffersActivity.class, "isFirstActivityLaunch", true);
        host.launch(OffersActivity.class, new Intent());
        host.top().pause().resume();

        // Only the re-init on resume binds: its init line ends with bound=true, and the bind
        // request for the same IMEI was logged with status 200.
        await(() -> logged(l -> l.startsWith(INIT) && l.contains("hardwareId=" + imei) && l.endsWith("bound=true")));
        assertTrue(logged(l -> l.equals("POST https://api.service.example/bind 200 bound " + imei)));
        // the first resume of the process does not re-init
        assertEquals(1, serviceLog().stream().filter(l -> l.contains("hardwareId=" + imei) && l.endsWith("bound=false")).count());
        // the outcome is only logged: the init response is kept, the offers URL not applied
        assertTrue(stored(InitialResponse.class));
        assertEquals("", PropertyHelper.getLastOfferUrl(host.app));
    }

    @Test
    public void initUrlCarriesOnlyTheReferralPartsThatAreSet() {
        initialise();
        // With no referral stored, hardwareId follows locale directly.
        assertTrue(logged(l -> l.startsWith(INIT) && l.matches(".*&locale=[^&]*&hardwareId=.*")));

        Realm realm = Realm.getInstance(host.app);
        realm.beginTransaction();
        // Only the token of these three values reaches the URL: the regex below allows nothing but
        // sharingToken=t0k between locale and hardwareId, so offerId "0" and a blank channel count
        // as unset.
        ReferralBranch referral = realm.createObject(ReferralBranch.class);
        referral.setOfferId("0");
        referral.setChannel(" ");
        referral.setToken("t0k");
        realm.commitTransaction();
        realm.close();
        InitService.startInitializeDevice(host.app);
        await(() -> logged(l -> l.startsWith(INIT) && l.matches(".*&locale=[^&]*&sharingToken=t0k&hardwareId=.*")));
    }

    @Test
    public void failedLocationConnectionStillInitialisesThroughTheAppsQueue() {
        ((DorteLioApplication) host.app).getQueue();
        // The app's queue is made first so its network threads are in this snapshot; afterwards no
        // thread outside it may exist, which shows the init reused that queue instead of starting
        // its own.
        Set<Thread> threads = networkThreads();
        InitService service = Robolectric.buildService(InitService.class).create().get();
        // A failed location connection still leads to an init request, as the await below
        // requires.
        service.new LocationClient(true).onConnectionFailed(null);
        await(() -> logged(l -> l.startsWith(INIT)));
        assertTrue(threads.containsAll(networkThreads()));
    }

    @Test
    public void initIsRefusedWhileRunningAndForNineSecondsAfterItIsDone() throws Exception {
        // startInitApp returns whether it accepted the run. The second call is refused while the
        // first runs, and the third after it has finished. Backdating lastInitTime by 9000 ms
        // makes it accepted again.
        assertTrue(InitService.startInitApp(host.app));
        assertFalse(InitService.startInitApp(host.app));
        await(() -> !PropertyHelper.getLastOfferUrl(host.app).isEmpty());
        assertFalse(InitService.startInitApp(host.app));
        setStatic(InitService.class, "lastInitTime", System.currentTimeMillis() - 9000);
        assertTrue(InitService.startInitApp(host.app));
    }

    @Test
    public void menuSavesUnknownAndMissingActionsAsDescriptionAndReadsEmailData() throws Exception {
        initialise();
        Realm realm = Realm.getInstance(host.app);
        // News carries an action the parser does not know, which is saved as DESCRIPTION.
        assertEquals("DESCRIPTION", realm.where(MenuItem.class).equalTo("label", "News").findFirst().getAction());
        // The MAIL_TO item keeps its subject and text in the EmailData of its extra data.
        EmailData mail = realm.where(MenuItem.class).equalTo("action", "MAIL_TO").findFirst()
                .getActionExtraData().getEmailData();
        assertEquals("About the offers app", mail.getSubject());
        assertEquals("Hello,", mail.getText());

        // the stand-in's menu has no item without an action: the init's own parser is given one
        Method parse = InitService.class.getDeclaredMethod("parseCustomMenu", JSONArray.class, Realm.class);
        parse.setAccessible(true);
        // The parser writes into the Realm it is given, so its result is read back from this same
        // instance.
        parse.invoke(Robolectric.buildService(InitService.class).create().get(),
                new JSONArray("[{\"menuLabel\":\"Plain\"}]"), realm);
        assertEquals("DESCRIPTION", realm.where(MenuItem.class).equalTo("label", "Plain").findFirst().getAction());
        realm.close();
    }
}
