/*
 * Builds an AlertDialog listing share targets from ShareListAdapter and wraps it with a Tracker,
 * so that showing it records an analytics open event. A static flag on ShareListAdapter chooses
 * between a short list, which has a See all button that rebuilds and shows the dialog with the
 * flag set, and the full list; cancelling resets the flag. Picking an item passes its package name
 * to ShareController, and a pick from the full list also replaces every stored CustomShareAction
 * in Realm with a single one holding that package name before the flag is cleared.
 */
package com.dortelio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;

import com.dortelio.controller.ShareController;
import com.dortelio.entity.CustomShareAction;
import com.dortelio.entity.ShareType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmResults;

public class ShareDialogCreator {

    private static String FACEBOOK_MESSENGER_PKG = "com.facebook.orca";
    private final Tracker tracker;

    public ShareDialogCreator(final AlertDialog shareDialog, final Tracker tracker) {
        this.shareDialog = shareDialog;
        this.tracker = tracker;
    }

    private final AlertDialog shareDialog;

    /**
     * Each call shows the dialog and sends one ShareDialog open event.
     */
    public void show() {
        shareDialog.show();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ShareDialog")
                .setAction("open")
                .build());
    }

    /**
     * Shorthand for a dialog not opened from a link, so its picks are tracked under the
     * ShareDialog category.
     */
    public static ShareDialogCreator showSharingDialog(final ActionBarActivity ctx,
                                           final String currentOffersUrl,
                                           final Tracker tracker,
                                                       final ShareType type) {

        return showSharingDialog(ctx, currentOffersUrl, tracker, false, type);
    }

    public static ShareDialogCreator showSharingDialog(final ActionBarActivity ctx,
                                           final String currentOffersUrl,
                                           final Tracker tracker,
                                           final boolean fromLink,
                                                       final ShareType type) {
        final AlertDialog.Builder builder;

        // The Holo light theme constructor is used only above Honeycomb; older versions get the
        // default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            builder = new AlertDialog.Builder(ctx);
        }

        final ShareListAdapter shareAdapter = new ShareListAdapter(ctx);

        AlertDialog.Builder shareDialogBuilder = builder.setTitle("Share with friends");

        // The flag is static and read while building, so its value at build time decides whether
        // the See all button is added.
        if (!ShareListAdapter.showAllShareActions) {
            shareDialogBuilder =
                    shareDialogBuilder.setNeutralButton("See all", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ShareListAdapter.showAllShareActions = true;

                    // Rebuilds through the four-argument overload, so the new dialog's picks are
                    // tracked with fromLink false whatever this dialog had.
                    showSharingDialog(ctx, currentOffersUrl, tracker, type).show();
                }
            });
        }
        // Backing out of the full list without a pick returns later dialogs to the short list.
        shareDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ShareListAdapter.showAllShareActions = false;
            }
        });
        // Item 0 starts checked; a tap on any item, the checked one included, runs the handler
        // below.
        shareDialogBuilder.setSingleChoiceItems(shareAdapter, 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        final ShareHolder item = shareAdapter.getItem(which);
                        final ResolveInfo resInfo = item.resInfo;

                        String packageName;
                        if(resInfo != null) {
                            packageName = resInfo.activityInfo.packageName;
                        } else {
                            // Items without a ResolveInfo are sent on with this fixed package
                            // string.
                            packageName = "fake.facebook";
                        }


                        // The dialog passes no callback manager to ShareController.
                        new ShareController().shareOldLogic(null, packageName, ctx, currentOffersUrl, type);

                        if (ShareListAdapter.showAllShareActions) {
                            // In one transaction every stored CustomShareAction is deleted and a
                            // single new one is created with the picked package name, so the
                            // transaction leaves exactly one.
                            final Realm dao = Realm.getInstance(ctx);
                            dao.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    final RealmResults<CustomShareAction> all =
                                            realm.where(CustomShareAction.class).findAll();
                                    all.clear();
                                    CustomShareAction action =
                                            realm.createObject(CustomShareAction.class);

                                    action.setPackageName(packageName);
                                }
                            });
                            dao.close();
                            // Clearing the flag after a pick brings the next dialog back to the
                            // short list.
                            ShareListAdapter.showAllShareActions = false;
                        }

                        final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                                .setAction("clickItem")
                                .setLabel(packageName);

                        // The event category records whether the dialog was opened from a link.
                        if (fromLink) {
                            eventBuilder.setCategory("ShareDialogFromLink");
                        } else {
                            eventBuilder.setCategory("ShareDialog");
                        }

                        tracker.send(eventBuilder.build());

                        dialog.dismiss();
                    }
                });

        // A new dialog is created on each call; the returned wrapper's show must be called for it
        // to appear.
        return new ShareDialogCreator(builder.create(), tracker);
    }
}
