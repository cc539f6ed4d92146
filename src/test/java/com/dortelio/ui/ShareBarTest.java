/*
 * Checks the offers screen's share bar. Each button starts its app for a result with the sharing
 * link as the text, and the Twitter share is reported to the offers service. The Instagram row
 * shows only when that package is installed and the application allows it. The helpers find a
 * button inside the fragment at R.id.offers_share_bar, click it and return the next activity
 * started for a result.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.dortelio.DorteLioApplication;
import com.dortelio.Hosted;
import com.dortelio.PropertyHelper;
import com.dortelio.R;
import com.dortelio.start.Host;
import com.facebook.internal.CallbackManagerImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephony;

public class ShareBarTest extends Hosted {

    private static final String SMS_APP = "com.google.android.apps.messaging";

    private OffersActivity launchOffers() {
        return host.launch(OffersActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    private View shareBar(OffersActivity offers, int id) {
        // The buttons sit in the share bar fragment's view, not the activity's own layout; this
        // throws if the fragment or its view is absent.
        return offers.getSupportFragmentManager().findFragmentById(R.id.offers_share_bar).getView().findViewById(id);
    }

    /** Taps the bar's button and gives the intent the app started for a result. */
    private ShadowActivity.IntentForResult share(OffersActivity offers, int button) {
        shareBar(offers, button).performClick();
        // getNextStartedActivityForResult takes the recorded start off the list, so each share
        // call sees only the intent its own click produced.
        return shadowOf(offers).getNextStartedActivityForResult();
    }

    @Test
    public void sharesListLinkToEachAppAndHidesInstagramWhenAbsentOrDisabled() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS_APP);
        OffersActivity offers = openOffers();
        // No Instagram package is installed yet, so the Instagram row starts hidden.
        assertEquals(View.GONE, shareBar(offers, R.id.rl_instagram_container).getVisibility());
        String link = PropertyHelper.getSharingUrl(host.app);

        ShadowActivity.IntentForResult sms = share(offers, R.id.share_bar_sms);
        // Each channel has its own request code: 1001 for SMS, 1000 for Twitter, and the Facebook
        // SDK's Share offset for Facebook.
        assertEquals(1001, sms.requestCode);
        assertEquals(SMS_APP, sms.intent.getPackage());
        assertEquals(link, sms.intent.getStringExtra(Intent.EXTRA_TEXT));
        ShadowActivity.IntentForResult twitter = share(offers, R.id.share_bar_twitter);
        assertEquals(1000, twitter.requestCode);
        assertEquals("com.twitter.android", twitter.intent.getPackage());
        assertEquals(link, twitter.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Only the Twitter share is awaited in the log: a POST for this device's bottom-bar share
        // naming the channel, answered 200.
        await(() -> logged(l -> l.startsWith("POST https://app.offers-service.example/devices/" + Host.IMEI
                + "/shared/bottom?channel=com.twitter.android 200")));
        ShadowActivity.IntentForResult facebook = share(offers, R.id.share_bar_fb);
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), facebook.requestCode);
        // Facebook gets the link inside the platform METHOD_ARGS bundle, under params, not as
        // EXTRA_TEXT.
        Bundle args = facebook.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals(link, args.getBundle("params").getString("link"));
        // before its first page has started, the screen shares the list link too
        assertEquals(link, share(launchOffers(), R.id.share_bar_sms).intent.getStringExtra(Intent.EXTRA_TEXT));

        // A package added through the shadow PackageManager counts as installed, so the next
        // screen launched shows the Instagram row.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(host.app.getPackageManager()).installPackage(instagram);
        assertEquals(View.VISIBLE, shareBar(launchOffers(), R.id.rl_instagram_container).getVisibility());
        ((DorteLioApplication) host.app).setAllowInstagram(false);
        // setAllowInstagram(false) hides the row again, though the package is still installed.
        assertEquals(View.GONE, shareBar(launchOffers(), R.id.rl_instagram_container).getVisibility());
    }
}
