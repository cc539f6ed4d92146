/*
 * Builds the list of apps that can share plain text and shows each as a row with an icon and a
 * label. The constructor runs a static lookup. That lookup asks the package manager for activities
 * that handle ACTION_SEND with text/plain, after merging stored custom share packages into the
 * shared static package set. Only apps in that set are kept, unless showAllShareActions is set.
 * Facebook entries are put first, and a placeholder Facebook row is added when no Facebook app
 * resolves.
 */
package com.dortelio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortelio.R;
import com.dortelio.entity.CustomShareAction;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ShareListAdapter extends ArrayAdapter<ShareHolder> {

    public static final String GMAIL_PCKG = "com.google.android.gm";
    public static final String FB_PCKG = "com.facebook.katana";
    public static final String MESSENGER_PCKG = "com.facebook.orca";
    public static final String STANDART_MMS_PCKG = "com.android.mms";
    public static final String WHATSUP_PCKG = "com.whatsapp";
    public static final String INSTAGRAM_PCKG = "com.instagram.android";

    /**
     * Holds the latest package-manager result; each lookup replaces it.
     */
    private static List<ResolveInfo> sharingApplicationresInfo;

    /**
     * Static and shared by every adapter. This file only ever adds to it, and because it is a set,
     * a package added twice is listed once.
     */
    public static Set<String> lastUsedPackages = new HashSet<>();
    /**
     * When true, every resolved sharing app is listed, not just those in lastUsedPackages. It is
     * read during the lookup, so it must be set before the adapter is built.
     */
    public static boolean showAllShareActions = false;

    static {
        lastUsedPackages.add(FB_PCKG);
        lastUsedPackages.add("com.google.android.apps.plus");    // Google+
        lastUsedPackages.add(GMAIL_PCKG);
        lastUsedPackages.add(STANDART_MMS_PCKG);
        lastUsedPackages.add("com.android.talk");
    }

    private final Context context;

    /**
     * The item list is built once, here; a later change to the package set or the flag needs a new
     * adapter.
     */
    public ShareListAdapter(Context context) {
        super(context, R.layout.layou_share_list_item, lookForAvailableApplicationForSharing(context));
        this.context = context;
    }

    /**
     * Each call inflates a new row from the item layout and fills its label and icon from the
     * holder at that position. The Facebook placeholder provides its bundled icon in the same way.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.layou_share_list_item, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.share_label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.share_icon);
        ShareHolder item = getItem(position);
        textView.setText(item.name);
        imageView.setImageDrawable(item.icon);
        return rowView;
    }

    private static List<ShareHolder> lookForAvailableApplicationForSharing(Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        PackageManager pm = context.getPackageManager();
        sharingApplicationresInfo = pm.queryIntentActivities(sharingIntent, 0);
        restoreCustomActions(context);
        boolean isFacebookPresent = false;

        List<ShareHolder> res = new ArrayList<>();
        for (ResolveInfo resInfo : sharingApplicationresInfo) {
            String pName = resInfo.activityInfo.packageName;
            // Presence is judged over every resolved app, before the filter below, so an installed
            // but unlisted Facebook app still suppresses the placeholder.
            if (StringUtils.contains(pName, FB_PCKG)) {
                isFacebookPresent = true;
            }
            if (showAllShareActions || lastUsedPackages.contains(pName)) {
                ShareHolder sh = new ShareHolder();
                sh.icon = resInfo.loadIcon(pm);
                sh.name = pm.getApplicationLabel(resInfo.activityInfo.applicationInfo).toString();
                sh.resInfo = resInfo;
                // Any package containing facebook, MESSENGER_PCKG included, goes to the front.
                // Each insert at index 0 pushes earlier ones down, so the last such app found ends
                // up first.
                if (pName.contains("facebook")) {
                    res.add(0, sh);
                } else {
                    res.add(sh);
                }
            }
        }
        // The placeholder gets a name and an icon but no resInfo, which stays null for this row.
        if (!isFacebookPresent) {
            ShareHolder sh = new ShareHolder();
            sh.name = "Facebook";
            sh.icon = context.getResources().getDrawable(R.drawable.ic_facebook);
            res.add(0, sh);

        }
        return res;
    }

    /**
     * Called before the filter so that package names stored as custom share actions count as
     * listed apps; an empty store adds nothing.
     */
    private static void restoreCustomActions(Context context) {
        Realm dao = Realm.getInstance(context);
        RealmResults<CustomShareAction> customAction = dao.where(CustomShareAction.class).findAll();
        if(customAction!=null && !customAction.isEmpty()){
            for(CustomShareAction aData : customAction){
                lastUsedPackages.add(aData.getPackageName());
            }
        }
        dao.close();
    }
}
