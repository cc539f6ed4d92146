package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dortelio.Hosted;
import com.dortelio.R;
import com.dortelio.entity.MenuItem;
import com.dortelio.start.Host;

import org.junit.Test;

import io.realm.Realm;

public class VipPageActivityTest extends Hosted {

    @Test
    public void loadsTheLinkItemsPageForTheDeviceAtTheFix() {
        openOffers();
        VipPageActivity vip = host.launch(VipPageActivity.class, new Intent());
        Realm realm = Realm.getInstance(host.app);
        String data = realm.where(MenuItem.class).equalTo("action", "LINK").findFirst().getActionExtraData().getData();
        realm.close();
        WebView web = (WebView) vip.findViewById(R.id.offers_view);
        assertEquals(data + "?deviceId=" + Host.IMEI + "&lat=" + Host.LAT + "&lon=" + Host.LON,
                shadowOf(web).getLastLoadedUrl());
    }
}
