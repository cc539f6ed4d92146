/*
 * Checks that the VIP page loads the data of the first LINK menu item with the device id, latitude
 * and longitude appended as query parameters. It also checks which links the page's WebViewClient
 * lets the WebView load, and that a cleared location puts 0.0 in both coordinates.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortelio.DorteLioApplication;

import com.dortelio.Hosted;
import com.dortelio.R;
import com.dortelio.entity.MenuItem;
import com.dortelio.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import io.realm.Realm;

public class VipPageActivityTest extends Hosted {

    @Test
    public void loadsTheLinkItemsPageForTheDeviceAtTheFix() {
        openOffers();
        VipPageActivity vip = host.launch(VipPageActivity.class, new Intent());
        Realm realm = Realm.getInstance(host.app);
        // The expected base URL is read from Realm: the first MenuItem whose action is LINK.
        String data = realm.where(MenuItem.class).equalTo("action", "LINK").findFirst().getActionExtraData().getData();
        realm.close();
        WebView web = (WebView) vip.findViewById(R.id.offers_view);
        assertEquals(data + "?deviceId=" + Host.IMEI + "&lat=" + Host.LAT + "&lon=" + Host.LON,
                shadowOf(web).getLastLoadedUrl());

        // a link to another host, and a mailto: link, get no location and load as they are; a
        // share link of another type asks where to share
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView loads the URL itself; true means the client handled it, here by
        // showing a dialog.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://maps.example/place?q=shop"));
        assertFalse(client.shouldOverrideUrlLoading(web, "mailto:support@offers-service.example"));
        assertTrue(client.shouldOverrideUrlLoading(web, "dortelio://share/whatsapp/101"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // without a fix the page opens at 0.0, 0.0
        ((DorteLioApplication) host.app).setLastLocation(null);
        web = (WebView) host.launch(VipPageActivity.class, new Intent()).findViewById(R.id.offers_view);
        assertEquals(data + "?deviceId=" + Host.IMEI + "&lat=0.0&lon=0.0", shadowOf(web).getLastLoadedUrl());
    }
}
