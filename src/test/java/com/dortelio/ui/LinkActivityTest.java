/*
 * Opens LinkActivity from the offers screen's vip button and checks that it loads the list url
 * with the fix appended. Links to other hosts and mailto links are not overridden. An init.done
 * broadcast reloads the page. Back finishes with RESULT_OK, which makes the offers web view clear
 * its history and cache, and once that has happened a later init no longer reloads the page.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortelio.Hosted;
import com.dortelio.R;
import com.dortelio.start.Host;

import org.junit.Test;

public class LinkActivityTest extends Hosted {

    @Test
    public void listPageAtTheFixReloadsOnInitAndBackClearsTheOffersHistory() {
        OffersActivity offers = openOffers();
        WebView offersView = (WebView) offers.findViewById(R.id.offers_view);
        offers.findViewById(R.id.toolbar_vip).performClick();
        // The url the offers view loaded for the vip click; LinkActivity should load the same url
        // plus the fix.
        String list = shadowOf(offersView).getLastLoadedUrl();
        await(() -> host.topActivity() instanceof LinkActivity);
        LinkActivity link = (LinkActivity) host.topActivity();
        WebView web = (WebView) link.findViewById(R.id.offers_view);
        String expected = list + "&lat=" + Host.LAT + "&lon=" + Host.LON;
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());
        // a link to another host, and a mailto: link, get no location and load as they are
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://maps.example/place?q=shop"));
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:support@offers-service.example"));
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());

        // Blanking the view first makes a reload from the broadcast visible in the last loaded
        // url.
        web.loadUrl("about:blank");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.dortelio.init.done"));
        await(() -> expected.equals(shadowOf(web).getLastLoadedUrl()));

        // Checked before back, to show that the clearing below comes from the result.
        assertFalse(shadowOf(offersView).wasClearCacheCalled());
        link.onBackPressed();
        assertTrue(link.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        // the system hands the result to the activity that asked for it
        shadowOf(offers).receiveResult(link.getIntent(), shadowOf(link).getResultCode(), null);
        assertTrue(shadowOf(offersView).wasClearHistoryCalled());
        assertTrue(shadowOf(offersView).wasClearCacheCalled());

        // once the page is gone, an init no longer reloads it
        host.step();
        web.loadUrl("about:blank");
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("com.dortelio.init.done"));
        host.step();
        // The view still shows the blank page, so the broadcast caused no reload.
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }
}
