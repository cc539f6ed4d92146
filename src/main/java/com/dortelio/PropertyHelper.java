/*
 * Reads and writes a few strings and one flag in a single private SharedPreferences file, each
 * under its own key constant, and keeps one referral in Realm. Getters return a default (true, or
 * the empty string) when a key was never written. Savers use apply, so the value is visible in
 * memory at once and written to disk in the background.
 */
package com.dortelio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dortelio.entity.ReferralBranch;

import io.realm.Realm;

/**
 * Values kept between launches in the application's SharedPreferences.
 */
public class PropertyHelper {

    private static final String TAG = "PropertyHelper";

    private static final String PREFERENCES = "com.dortelio.properties";

    private static final String FIRST_REQUEST = "com.dortelio.first.request";
    private static final String REG_ID = "com.dortelio.registration.id";
    private static final String SHARING_URL = "com.dortelio.sharing.url";
    private static final String PREVIEW_SHARING_URL = "com.dortelio.sharing.preview.url";
    private static final String LAST_OFFER_URL = "com.dortelio.last.offer.url";

    private PropertyHelper() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Shared by the string savers; apply returns at once and reports no disk write failure.
     */
    private static void save(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * True until the welcome screen has been passed once.
     */
    public static boolean isFirstRequest(Context context) {
        // The default true covers a fresh install, where the key has not been written yet.
        return getPreferences(context).getBoolean(FIRST_REQUEST, true);
    }

    public static void saveFirstRequestStatus(Context context) {
        // Only false is ever written here, so once this is called the flag stays false for as long
        // as the preferences are kept.
        getPreferences(context).edit().putBoolean(FIRST_REQUEST, false).apply();
    }

    /**
     * Empty until GCM registration has stored an id.
     */
    public static String getRegId(Context context) {
        return getPreferences(context).getString(REG_ID, "");
    }

    /**
     * The value comes first and the context second, unlike saveReferral.
     */
    public static void saveRegId(String regId, Context context) {
        save(context, REG_ID, regId);
    }

    public static String getSharingUrl(Context context) {
        return getPreferences(context).getString(SHARING_URL, "");
    }

    public static void saveSharingUrl(String sharingUrl, Context context) {
        save(context, SHARING_URL, sharingUrl);
    }

    public static String getPreviewSharingUrl(Context context) {
        return getPreferences(context).getString(PREVIEW_SHARING_URL, "");
    }

    public static void savePreviewSharingUrl(String previewSharingUrl, Context context) {
        save(context, PREVIEW_SHARING_URL, previewSharingUrl);
    }

    public static String getLastOfferUrl(Context context) {
        return getPreferences(context).getString(LAST_OFFER_URL, "");
    }

    public static void saveLastOfferUrl(String offerUrl, Context context) {
        save(context, LAST_OFFER_URL, offerUrl);
    }

    /**
     * Replaces the stored referral with this offer, so the next init sends its offerId.
     */
    public static void saveReferral(Context context, final String offerId) {
        // Each Realm.getInstance has to be paired with close, and the finally block does this even
        // when the transaction throws.
        Realm dao = Realm.getInstance(context);
        try {
            dao.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Clearing all ReferralBranch rows first keeps at most one referral stored,
                    // and the clear and the create commit together in one transaction.
                    realm.clear(ReferralBranch.class);
                    ReferralBranch ref = realm.createObject(ReferralBranch.class);
                    ref.setOfferId(offerId);
                }
            });
            Log.d(TAG, "Referral saved " + offerId);
        } finally {
            dao.close();
        }
    }
}
