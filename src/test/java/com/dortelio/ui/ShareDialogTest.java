/*
 * Exercises the sharing dialog opened from the offers screen. It shows a short list of apps, and
 * its neutral button opens the full list. Picking an app there sends the sharing link to it,
 * closes the dialog and stores the pick in Realm, so the next short list includes it. install()
 * registers plain-text share activities with the shadow PackageManager, and rows() turns the
 * adapter's items into package names.
 */
package com.dortelio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListAdapter;

import com.dortelio.DorteLioApplication;
import com.dortelio.Hosted;
import com.dortelio.PropertyHelper;
import com.dortelio.entity.CustomShareAction;
import com.dortelio.entity.ShareType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

public class ShareDialogTest extends Hosted {

    private static final String GMAIL = "com.google.android.gm";
    private static final String WHATSAPP = "com.whatsapp";

    @After
    public void forgetPick() {
        // the adapter keeps its short list in a static set, which outlives this test
        ShareListAdapter.lastUsedPackages.remove(WHATSAPP);
    }

    /** A device app that takes plain-text shares. */
    private void install(String pkg) throws Exception {
        // The activity is registered first and then given an ACTION_SEND filter with the DEFAULT
        // category and text/plain, so a query for plain-text share targets finds this package.
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private AlertDialog openDialog(OffersActivity offers) {
        // The dialog is shown before the lookup below, so getLatestAlertDialog returns this one.
        ShareDialogCreator.showSharingDialog(offers, "", ((DorteLioApplication) host.app).getTracker(),
                ShareType.BOTTOM).show();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The rows' packages, null for the Facebook row shown when the app is absent. */
    private List<String> rows(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ShareHolder holder = (ShareHolder) adapter.getItem(i);
            // A null resInfo marks the Facebook row; mapping it to null keeps the loop from
            // dereferencing it.
            rows.add(holder.resInfo == null ? null : holder.resInfo.activityInfo.packageName);
        }
        return rows;
    }

    @Test
    public void shortListSeeAllAndRememberedPick() throws Exception {
        initialise();
        OffersActivity offers = host.launch(OffersActivity.class, new Intent(Intent.ACTION_MAIN));
        install(GMAIL);
        install(WHATSAPP);
        install("com.twitter.android");

        AlertDialog dialog = openDialog(offers);
        // Of the three installed apps only Gmail is in the short list, after the Facebook row;
        // WhatsApp and Twitter are not in it yet.
        assertEquals(Arrays.asList(null, GMAIL), rows(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.step();
        AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
        List<String> rows = rows(all);
        // Four rows are the Facebook row plus the three installed apps, Twitter among them.
        assertEquals(4, rows.size());
        assertTrue(rows.contains("com.twitter.android"));

        // The WhatsApp click is checked through the last intent in host.external, which must name
        // the package and carry the sharing URL as EXTRA_TEXT.
        shadowOf(all).clickOnItem(rows.indexOf(WHATSAPP));
        host.step();
        Intent shared = host.external.get(host.external.size() - 1);
        assertEquals(WHATSAPP, shared.getPackage());
        assertEquals(PropertyHelper.getSharingUrl(host.app), shared.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(all.isShowing());
        Realm realm = Realm.getInstance(host.app);
        // The pick is read back as the first CustomShareAction in Realm; the realm is closed once
        // the check is done.
        assertEquals(WHATSAPP, realm.where(CustomShareAction.class).findFirst().getPackageName());
        realm.close();

        // The remembered pick now joins the short list after Gmail.
        assertEquals(Arrays.asList(null, GMAIL, WHATSAPP), rows(openDialog(offers)));

        // the Facebook row of the full list, which stands for no installed app, is remembered too
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.step();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        realm = Realm.getInstance(host.app);
        // With no package behind it, the Facebook row is stored under the name fake.facebook.
        assertEquals("fake.facebook", realm.where(CustomShareAction.class).findFirst().getPackageName());
        realm.close();
    }
}
