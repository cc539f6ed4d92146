/*
 * Opens MenuDescriptionActivity the way the drawer does, for three stored menu actions, with a
 * running OffersActivity as the caller. For MAIL_TO it shows the html description and a button
 * that sends an email chooser and finishes the activity. For FACEBOOK_LIKE it shows a like view
 * set to a page object. For LINK it loads the portal list page for the device.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dortelio.Hosted;
import com.dortelio.R;
import com.dortelio.entity.MenuItem;
import com.dortelio.start.Host;
import com.dortelio.utils.NavigationUtils;
import com.facebook.share.widget.LikeView;
import com.inthecheesefactory.lib.fblike.widget.FBLikeView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import io.realm.Realm;

public class MenuDescriptionActivityTest extends Hosted {

    /**
     * The caller passed to NavigationUtils for every open.
     */
    private OffersActivity offers;

    /** Opens the description of the stored menu item with this action, as the drawer does. */
    private MenuDescriptionActivity open(String action) {
        Realm realm = Realm.getInstance(host.app);
        MenuItem item = realm.where(MenuItem.class).equalTo("action", action).findFirst();
        NavigationUtils.goToMenuDescription(offers, item);
        realm.close();
        // The previous description may still be on top while it finishes, so the wait also
        // requires the top activity not to be finishing.
        await(() -> host.topActivity() instanceof MenuDescriptionActivity && !host.topActivity().isFinishing());
        return (MenuDescriptionActivity) host.topActivity();
    }

    @Test
    public void showsDescriptionMailButtonLikeViewAndListPage() {
        initialise();
        offers = host.launch(OffersActivity.class, new Intent(Intent.ACTION_MAIN));

        MenuDescriptionActivity mail = open("MAIL_TO");
        WebView content = (WebView) mail.findViewById(R.id.menu_description_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Questions or a shop to suggest?"));
        View button = mail.findViewById(R.id.menu_custom_action);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Running queued work lets the click's chooser intent reach the recorded external starts.
        host.step();
        // The latest external start is the chooser the click sent.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@offers-service.example"}, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("About the offers app", mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello,", mailIntent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.isFinishing());

        MenuDescriptionActivity like = open("FACEBOOK_LIKE");
        FBLikeView likeView = (FBLikeView) like.findViewById(R.id.menu_fb_like);
        assertEquals(View.VISIBLE, ((View) likeView).getVisibility());
        // The like view's object id and type are private fields, so they are read by reflection.
        assertEquals("offersservice", ReflectionHelpers.getField(likeView.getLikeView(), "objectId"));
        assertEquals(LikeView.ObjectType.PAGE, ReflectionHelpers.getField(likeView.getLikeView(), "objectType"));

        MenuDescriptionActivity link = open("LINK");
        WebView linkContent = (WebView) link.findViewById(R.id.menu_description_content);
        // This url carries only the device id; no fix is appended here.
        assertEquals("https://app.offers-portal.example/offers/list?deviceId=" + Host.IMEI,
                shadowOf(linkContent).getLastLoadedUrl());
    }
}
