/*
 * Sends an offer link to a chosen app and reports the share as an event to TrackingService and as
 * a Google Analytics event. When trackingShareSuccess runs, as the Facebook callback here does on
 * success, it also POSTs to the sharingSuccessUrl stored with the init response. shareOldLogic
 * picks the link and the way to send it, and getRequestCode gives the code the sharing activity
 * starts with. The two static reporters queue Volley POSTs on the application's queue and share
 * its last facility id: sendShopEventStatistics sets it and a shop success report clears it.
 */
package com.dortelio.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.dortelio.DorteLioApplication;
import com.dortelio.PropertyHelper;
import com.dortelio.TrackerConstants;
import com.dortelio.TrackingService;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.ShareType;
import com.dortelio.request.VoidRequest;
import com.dortelio.ui.ShareDialogCreator;
import com.dortelio.ui.ShareListAdapter;
import com.dortelio.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Shares the offer link to other apps and reports shares to the offers service and analytics.
 */
public class ShareController {

    private static final String TAG = "ShareController";

    /**
     * %s is filled with the device id, so each device posts to its own shop-events path.
     */
    private static final String SHOP_EVENT_URL = "https://app.offers-service.example/devices/%s/shop-events";

    private static final String TWITTER_PCKG = "com.twitter.android";
    /**
     * Package name the share chooser gives its Facebook row when the Facebook app is absent.
     */
    private static final String FAKE_FACEBOOK_PCKG = "fake.facebook";

    /**
     * Both listeners only log, and they are shared by every request this class queues.
     */
    private static final Response.Listener<JSONObject> LOG_RESPONSE = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.i(TAG, "Response " + response);
        }
    };

    private static final Response.ErrorListener LOG_ERROR = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Can not send share event", error);
        }
    };

    /**
     * An open offer (NONE) shares its preview link, everything else the sharing URL of the last
     * init. Facebook goes through the SDK's ShareDialog; other apps get the link as plain text,
     * Twitter under request code 1000, SMS 1001 and Instagram 1002. With no package the chooser
     * opens instead, and its pick comes back here.
     */
    public void shareOldLogic(CallbackManager callbackManager, final String packageName,
                              final ActionBarActivity activity, String url, ShareType type) {
        final DorteLioApplication app = (DorteLioApplication) activity.getApplication();
        // A blank package means no app was chosen yet. The chooser dialog opens and the method
        // returns before any tracking, so only the later pick is counted.
        if (StringUtils.isBlank(packageName)) {
            ShareDialogCreator.showSharingDialog(activity, url, app.getTracker(),
                    ShareType.VIP.equals(type), type).show();
            return;
        }

        // Example: type NONE gives the preview link built from url. TOP or VIP ignore url and use
        // the stored sharing URL, which is empty until one has been saved.
        String link = ShareType.NONE.equals(type) ? Utils.getPreviewLink(url, activity).toString()
                : PropertyHelper.getSharingUrl(activity);
        Log.d(TAG, String.format("Share %s to %s", link, packageName));

        if (ShareListAdapter.FB_PCKG.equals(packageName) || FAKE_FACEBOOK_PCKG.equals(packageName)) {
            ShareDialog shareDialog = new ShareDialog(activity);
            // Without a callbackManager the dialog still opens, but no success is reported.
            if (callbackManager != null) {
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // A facility id that is still held marks a share from a shop, so the shop
                        // event is reported as a success too.
                        String facilityId = app.getLastFacilityId();
                        if (StringUtils.isBlank(facilityId)) {
                            trackingShareSuccess(activity, packageName);
                        } else {
                            trackingShareSuccess(activity, packageName, true, facilityId);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Facebook share cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "Facebook share failed", error);
                    }
                });
            }
            // The tracking below runs as soon as the dialog is shown, before the user posts or
            // cancels.
            shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage(packageName);
            share.putExtra(Intent.EXTRA_TEXT, link);
            try {
                // A request code of -1 starts the app without waiting for a result.
                activity.startActivityForResult(share, getRequestCode(activity, packageName));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "No app to share with " + packageName, e);
                // Returning here skips both tracking calls, so an app that cannot be started is
                // not counted as opened.
                return;
            }
        }

        // Example: a VIP share to com.twitter.android sends category shareFromLink, action open
        // and that package as label; only TOP sets the TrackingService flag.
        TrackingService.trackShareEvent(activity, ShareType.TOP.equals(type), packageName);
        app.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(ShareType.TOP.equals(type) ? TrackerConstants.Category.helloBar
                        : ShareType.VIP.equals(type) ? TrackerConstants.Category.shareFromLink
                        : TrackerConstants.Category.bottomShare)
                .setAction(TrackerConstants.Action.open)
                .setLabel(packageName)
                .build());
    }

    /**
     * The checks run in this order, and packageName must be non-null for the SMS comparison.
     * Example: on KitKat or later the default SMS app's package gives 1001 even when it differs
     * from the standard MMS package, and any package not matched gives -1.
     */
    private static int getRequestCode(Context context, String packageName) {
        if (TWITTER_PCKG.equals(packageName)) {
            return 1000;
        }
        if (ShareListAdapter.INSTAGRAM_PCKG.equals(packageName)) {
            return 1002;
        }
        if (ShareListAdapter.STANDART_MMS_PCKG.equals(packageName)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && packageName.equals(Telephony.Sms.getDefaultSmsPackage(context)))) {
            return 1001;
        }
        return -1;
    }

    public static void trackingShareSuccess(Context context, String packageName) {
        trackingShareSuccess(context, packageName, false, "");
    }

    /**
     * POSTs deviceId and channel to the sharingSuccessUrl of the last init. A shop share also
     * reports the shop event of facilityId as a success, after which the facility is forgotten.
     */
    public static void trackingShareSuccess(Context context, String packageName, boolean shopShare,
                                            String facilityId) {
        DorteLioApplication app = (DorteLioApplication) context.getApplicationContext();
        String deviceId = app.getUniqueDeviceId();
        // sendShopEventStatistics stores facilityId again, so the clear must come after it or the
        // id would stay held.
        if (shopShare) {
            sendShopEventStatistics(context, facilityId, deviceId, app.getLastLocation(), true, packageName);
            app.setLastFacilityId("");
        }

        String successUrl = null;
        Realm realm = Realm.getInstance(context);
        try {
            // Only the first stored InitialResponse is read. Its URL is copied out before close,
            // because Realm objects cannot be used once their Realm is closed.
            InitialResponse response = realm.where(InitialResponse.class).findFirst();
            if (response != null) {
                successUrl = response.getSharingSuccessUrl();
            }
        } finally {
            realm.close();
        }
        // A blank URL covers both no stored response and a response without the URL; nothing is
        // sent then.
        if (StringUtils.isBlank(successUrl)) {
            Log.w(TAG, "No sharing success url to report " + packageName);
            return;
        }
        // Example: successUrl s with deviceId d and package p becomes s?deviceId=d&channel=p. The
        // values are URL-encoded and any query already on s is kept.
        String url = Uri.parse(successUrl).buildUpon()
                .appendQueryParameter("deviceId", deviceId)
                .appendQueryParameter("channel", packageName)
                .build().toString();
        Log.i(TAG, "Track share success " + url);
        // A null body sends the POST without JSON, and VoidRequest accepts an empty answer.
        app.getQueue().add(new VoidRequest(Request.Method.POST, url, null, LOG_RESPONSE, LOG_ERROR));
    }

    /**
     * POSTs the share of a shop (facility) to the offers service and keeps the facility as the
     * application's last one, so a later share result is reported for it. Without a location both
     * coordinates are sent as 0.0.
     */
    public static void sendShopEventStatistics(Context context, String facilityId, String deviceId,
                                               Location location, boolean success, String packageName) {
        DorteLioApplication app = (DorteLioApplication) context.getApplicationContext();
        // Stored before sending, so a Facebook success that follows reports this facility;
        // trackingShareSuccess clears it after its own report.
        app.setLastFacilityId(facilityId);

        // HashMap keeps no key order, so the JSON fields may come in any order; success goes out
        // as a JSON boolean.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("facilityId", facilityId);
        params.put("channel", packageName);
        params.put("success", success);
        params.put("lat", location == null ? 0.0 : location.getLatitude());
        params.put("lon", location == null ? 0.0 : location.getLongitude());

        String url = String.format(SHOP_EVENT_URL, deviceId);
        Log.i(TAG, "Send shop event " + url + " " + params);
        app.getQueue().add(new VoidRequest(Request.Method.POST, url, new JSONObject(params),
                LOG_RESPONSE, LOG_ERROR));
    }
}
