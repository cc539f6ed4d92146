package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortelio.DorteLioApplication;
import com.dortelio.Hosted;
import com.dortelio.PropertyHelper;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Page;
import com.dortelio.start.Host;

import org.junit.Test;

import io.realm.Realm;

public class InitWifiActivityTest extends Hosted {

    @Test
    public void firstLaunchInitialisesBindsStoresAndOpensWelcome() throws Exception {
        host.launch(InitWifiActivity.class, new Intent(Intent.ACTION_MAIN));
        await(() -> host.topActivity() instanceof WelcomeActivity);

        DorteLioApplication app = (DorteLioApplication) host.app;
        assertTrue(app.getOffersUrl().startsWith("https://app.offers-portal.example/offers?deviceId=" + Host.IMEI));
        assertEquals(app.getOffersUrl(), PropertyHelper.getLastOfferUrl(app));
        assertTrue(PropertyHelper.getSharingUrl(app).contains("sharingToken"));
        assertEquals(5, app.getMenuItems().size());
        Realm realm = Realm.getInstance(app);
        assertTrue(realm.where(Page.class).equalTo("location", "OFFER").findFirst() != null);
        MenuItem mail = realm.where(MenuItem.class).equalTo("action", "MAIL_TO").findFirst();
        assertTrue(mail.getActionExtraData().getEmailData().getSubject().length() > 0);
        realm.close();
        String init = "GET https://api.service.example/v3/initial?notificationId=";
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith(init) && l.contains("lat=" + Host.LAT)
                && l.contains("hardwareId=" + Host.IMEI) && l.endsWith("bound=false")));
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith("POST https://api.service.example/bind 200")));
        assertTrue(serviceLog().stream().anyMatch(l -> l.startsWith(init) && l.endsWith("bound=true")));
    }
}
