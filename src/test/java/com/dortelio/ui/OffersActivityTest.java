/*
 * Drives OffersActivity mainly through its web view's WebViewClient hooks, with helpers that read
 * the last loaded url, the badge text, the stored InitialResponse, Tracker log lines and service
 * log counts. The tests cover the first load at the fix and the toolbar buttons, the menu rows and
 * the toolbar image, and tel, counter and portal links. They also cover share links and share
 * results, which post shop and share events, and page starts that switch the toolbar and the
 * drawer. The last tests cover the server error page returning to the splash, drawer clicks, and
 * an offline cap fragment that a wifi connection removes.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelio.Hosted;
import com.dortelio.PropertyHelper;
import com.dortelio.R;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuItem;
import com.dortelio.start.Host;
import com.dortelio.ui.fragment.FragmentCap;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import java.io.IOException;
import java.util.List;

import io.realm.Realm;

public class OffersActivityTest extends Hosted {
    /**
     * Query suffix expected on offers urls once the host's fix is known.
     */
    private static final String FIX = "&lat=" + Host.LAT + "&lon=" + Host.LON;

    private OffersActivity offers;
    private WebView web;

    private void open() {
        offers = openOffers();
        web = (WebView) offers.findViewById(R.id.offers_view);
    }

    private String last() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private String badge() {
        return ((TextView) offers.findViewById(R.id.tv_counter)).getText().toString();
    }

    /**
     * The stored init answer; its list url and vip count back the vip button and the badge.
     */
    private InitialResponse response(Realm realm) {
        return realm.where(InitialResponse.class).findFirst();
    }

    /**
     * Matches log lines under the Tracker tag that ShadowLog has captured.
     */
    private boolean hit(String text) {
        return ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Counts logged requests with this prefix at the moment of the call, without waiting.
     */
    private long count(String prefix) throws IOException {
        return serviceLog().stream().filter(l -> l.startsWith(prefix)).count();
    }

    /**
     * Expects the action to be in the menu; the loop stops only on a match.
     */
    private int position(ListView menu, String action) {
        for (int i = 0; ; i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getAction().equals(action)) {
                return i;
            }
        }
    }

    private void click(ListView menu, int position) {
        // A fresh row view is built from the adapter and passed as the clicked view, with the
        // position used as the id too.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    @Test
    public void showsOffersAtTheFixWithBadgeMenuAndToolbar() {
        open();
        // The first load is the stored offers url plus the fix.
        String offersUrl = PropertyHelper.getLastOfferUrl(host.app) + FIX;
        assertEquals(offersUrl, last());
        // Blanking the view before each button shows that the logo and home buttons both reload
        // the offers url.
        web.loadUrl("about:blank");
        offers.findViewById(R.id.toolbar_logo).performClick();
        assertEquals(offersUrl, last());
        web.loadUrl("about:blank");
        offers.findViewById(R.id.toolbar_show_home).performClick();
        assertEquals(offersUrl, last());
        offers.findViewById(R.id.toolbar_vip).performClick();
        Realm realm = Realm.getInstance(host.app);
        // The vip button loads the stored list url exactly, with no fix appended.
        assertEquals(response(realm).getListUrl(), last());
        assertEquals(String.valueOf(response(realm).getVipCount()), badge());
        List<MenuItem> stored = realm.where(MenuItem.class).findAll();
        ListView menu = (ListView) offers.findViewById(R.id.menu_list);
        assertEquals(stored.size(), menu.getAdapter().getCount());
        for (int i = 0; i < stored.size(); i++) {
            TextView row = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menu_item_text);
            assertEquals(stored.get(i).getLabel(), row.getText().toString());
            String font = ((ShadowTypeface) Shadow.extract(row.getTypeface())).getFontDescription().getFamilyName();
            // Only the HOME row uses the bold font.
            assertEquals("HOME".equals(stored.get(i).getAction()), font.endsWith("Nationale-Bold.ttf"));
        }
        realm.close();
        // The menu's active icon is fetched from the static host.
        await(() -> logged(l -> l.startsWith("GET http://static.offers-service.example/menu/icon-active.png 200")));
        Toolbar toolbar = (Toolbar) offers.findViewById(R.id.my_awesome_toolbar);
        // The toolbar background is set once its image has downloaded and decoded.
        await(() -> toolbar.getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) toolbar.getBackground()).getBitmap() != null);
        assertTrue(logged(l -> l.startsWith("GET http://static.offers-service.example/pages/toolbar.png 200")));
    }

    @Test
    public void linksDialSetTheCounterAndGetTheFix() {
        open();
        // A tel: link is consumed and, after a step, opens the dialer with the same number.
        assertTrue(client().shouldOverrideUrlLoading(web, "tel:+48221234567"));
        host.step();
        Intent dial = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+48221234567", dial.getDataString());

        // The counter link stores 7 as the vip count and shows it on the badge.
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://set/counter/7"));
        Realm realm = Realm.getInstance(host.app);
        assertEquals(7, response(realm).getVipCount());
        assertEquals("7", badge());
        // not a number: the count stays, the link goes on to the later checks
        client().shouldOverrideUrlLoading(web, "dortelio://set/counter/many");
        assertEquals(7, response(realm).getVipCount());
        assertEquals("7", badge());
        // A count of 0 shows an empty badge rather than "0".
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://set/counter/0"));
        assertEquals("", badge());
        realm.close();

        String offer = "https://app.offers-portal.example/offers/102?deviceId=" + Host.IMEI;
        // A portal offer link with a zero fix is consumed and reloaded with the same path and
        // device id but the host's lat and lon.
        assertTrue(client().shouldOverrideUrlLoading(web, offer + "&lat=0.0&lon=0.0"));
        Uri rewritten = Uri.parse(last());
        assertEquals("/offers/102", rewritten.getPath());
        assertEquals(Host.IMEI, rewritten.getQueryParameter("deviceId"));
        assertEquals(String.valueOf(Host.LAT), rewritten.getQueryParameter("lat"));
        assertEquals(String.valueOf(Host.LON), rewritten.getQueryParameter("lon"));
        // A link that already carries the fix is left for the web view to load.
        assertFalse(client().shouldOverrideUrlLoading(web, offer + FIX));
        // a link to another host gets no location
        assertFalse(client().shouldOverrideUrlLoading(web, "https://maps.example/place?q=shop"));
    }

    @Test
    public void shareLinkSendsTheShopEventAndShares() throws IOException {
        open();
        // Each shop event request line begins with this prefix.
        String event = "POST https://app.offers-service.example/devices/" + Host.IMEI + "/shop-events 200";
        // wrong shapes are consumed and do nothing
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://share/offer/twitter"));
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://share/101"));
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://share/twitter/101"));
        // Only the well-formed link, type then facility id, posts a shop event; it reports success
        // false and names the package.
        await(() -> logged(l -> l.startsWith(event) && l.contains("\"facilityId\":\"101\"")
                && l.contains("\"success\":false") && l.contains("com.twitter.android")));
        await(() -> logged(l -> l.startsWith("POST https://app.offers-service.example/devices/" + Host.IMEI
                + "/shared/bottom?channel=com.twitter.android 200")));
        // Exactly one event, so the two malformed links posted nothing.
        assertEquals(1, count(event));
        // The only external start is the share intent, aimed at the app's package, with the
        // sharing url as its text.
        assertEquals(1, host.external.size());
        Intent share = host.external.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals(PropertyHelper.getSharingUrl(host.app), share.getStringExtra(Intent.EXTRA_TEXT));
        // a type with no channel asks where to share
        assertTrue(client().shouldOverrideUrlLoading(web, "dortelio://share/whatsapp/101"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pagesSwitchTheToolbarAndServerErrorGoesBackToTheSplash() {
        open();
        Toolbar toolbar = (Toolbar) offers.findViewById(R.id.my_awesome_toolbar);
        DrawerLayout drawer = (DrawerLayout) offers.findViewById(R.id.drawer_layout);
        View home = offers.findViewById(R.id.toolbar_show_home);
        View vip = offers.findViewById(R.id.toolbar_vip);
        // An offer detail page hides the navigation icon, locks the drawer and shows home instead
        // of vip.
        client().onPageStarted(web, "https://app.offers-portal.example/offers/101?deviceId=" + Host.IMEI, null);
        assertNull(toolbar.getNavigationIcon());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.INVISIBLE, vip.getVisibility());
        // The vip facilities page brings the navigation icon back and unlocks the drawer, but
        // still shows home and hides the share bar.
        client().onPageStarted(web, "https://app.offers-portal.example/vip-facilities?deviceId=" + Host.IMEI, null);
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT));
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.INVISIBLE, vip.getVisibility());
        assertEquals(View.GONE, offers.findViewById(R.id.offers_share_bar).getVisibility());
        // Back on the offers url, home is hidden and vip is shown.
        client().onPageStarted(web, last(), null);
        assertEquals(View.GONE, home.getVisibility());
        assertEquals(View.VISIBLE, vip.getVisibility());

        // Finishing on the server error page shows a toast, logs a Tracker event and returns to
        // the splash.
        client().onPageFinished(web, "https://app.offers-portal.example/server_error.html");
        assertEquals(host.app.getString(R.string.offers_list_server_error), ShadowToast.getTextOfLatestToast());
        assertTrue(hit("description=Receive server error"));
        await(() -> host.topActivity() instanceof InitWifiActivity);
    }

    @Test
    public void drawerClicksCloseOrOpenTheItemsPage() {
        open();
        DrawerLayout drawer = (DrawerLayout) offers.findViewById(R.id.drawer_layout);
        ListView menu = (ListView) offers.findViewById(R.id.menu_list);
        // Opening without animation leaves the drawer open at once, so the HOME click has to close
        // it.
        drawer.openDrawer(Gravity.LEFT, false);
        // HOME closes the drawer and keeps the offers screen on top.
        click(menu, position(menu, "HOME"));
        // the frames a display draws move the drawer as it closes
        await(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.LEFT);
        });
        assertSame(offers, host.topActivity());
        // LINK opens VipPageActivity.
        click(menu, position(menu, "LINK"));
        await(() -> host.topActivity() instanceof VipPageActivity);
        int about = position(menu, "DESCRIPTION");
        // DESCRIPTION opens the description activity with the menu item's id as an extra and logs
        // a clickItem event with its label.
        click(menu, about);
        await(() -> host.topActivity() instanceof MenuDescriptionActivity);
        MenuItem item = (MenuItem) menu.getAdapter().getItem(about);
        assertEquals(item.getId(), host.topActivity().getIntent().getIntExtra("com.dortelio.menu.id", -1));
        assertTrue(hit("category=MenuItem, action=clickItem, label=" + item.getLabel()));
    }

    @Test
    public void shareResultsReportSuccessWithTheSharedFacility() throws IOException {
        // With a default SMS package set, the request code 1001 share reports that package as its
        // channel.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        open();
        String success = "POST https://app.offers-service.example/devices/shared/success?deviceId=" + Host.IMEI;
        String event = "POST https://app.offers-service.example/devices/" + Host.IMEI + "/shop-events 200";
        client().shouldOverrideUrlLoading(web, "dortelio://share/twitter/103");
        // Request code 1000 reports success for the last share: the success post names the shared
        // package, and a shop event for facility 103 is sent with success true.
        shadowOf(offers).callOnActivityResult(1000, Activity.RESULT_OK, null);
        await(() -> logged(l -> l.startsWith(success + "&channel=com.twitter.android 200")));
        await(() -> logged(l -> l.startsWith(event) && l.contains("\"facilityId\":\"103\"")
                && l.contains("\"success\":true")));
        shadowOf(offers).callOnActivityResult(1001, Activity.RESULT_OK, null);
        await(() -> logged(l -> l.startsWith(success + "&channel=com.android.mms 200")));
        // After 500 ms the count is 2: one false event from the link and one true event from
        // result 1000, so result 1001 sent no shop event.
        host.run(500);
        assertEquals(2, count(event));
    }

    @Test
    public void offlineShowsTheCapAndWifiRemovesItAndReloads() {
        open();
        try {
            // Losing the network puts the cap fragment into content_frame.
            connectivity(-1);
            await(() -> cap(offers) != null);
            assertEquals(R.id.content_frame, ((View) cap(offers).getView().getParent()).getId());
            web.loadUrl("about:blank");
            // Wifi removes the cap and reloads the offers url with the fix.
            connectivity(ConnectivityManager.TYPE_WIFI);
            await(() -> cap(offers) == null);
            assertEquals(PropertyHelper.getLastOfferUrl(host.app) + FIX, last());

            // A description activity started directly for menu item 1 gets its own cap once the
            // network drops.
            MenuDescriptionActivity about = host.launch(MenuDescriptionActivity.class,
                    new Intent().putExtra("com.dortelio.menu.id", 1));
            connectivity(-1);
            await(() -> cap(about) instanceof FragmentCap);
            // Back removes the cap and finishes the activity; the fragment transaction is run at
            // once so the check sees it.
            about.onBackPressed();
            about.getSupportFragmentManager().executePendingTransactions();
            assertNull(cap(about));
            assertTrue(about.isFinishing());
        } finally {
            // internetState is static, so it is reset here to keep the offline state out of later
            // tests.
            BaseActivity.internetState = 0;
        }
    }

    /**
     * Null when no cap is showing.
     */
    private Fragment cap(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("FragmentCap");
    }

    /**
     * Sets the network type, sends the system connectivity broadcast and steps so that receivers
     * run before the caller checks.
     */
    private void connectivity(int type) {
        host.setNetwork(type);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.step();
    }
}
