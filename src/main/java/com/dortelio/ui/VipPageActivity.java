/*
 * Hosts a web page in a WebView and turns special links in it into native actions. initWebView
 * first loads the list URL from getUrl. onCreate then replaces it, if a stored LINK menu item has
 * data, with that link plus the device id and coordinates. shouldOverrideUrlLoading intercepts
 * clicks: tel: links open the dialer, set/counter links store a VIP count, share links record a
 * statistic and start sharing through the matching app, and other links on the same host are
 * reloaded when the location has changed. Back navigation walks the web history before the screen
 * closes with RESULT_OK.
 */
package com.dortelio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelio.DorteLioApplication;
import com.dortelio.R;
import com.dortelio.controller.ShareController;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuAction;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.ShareType;
import com.facebook.CallbackManager;
import com.google.android.gms.analytics.HitBuilders;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VipPageActivity extends BaseActivity {

    private static final String TAG = "VipPageActivity";
    public static final int REQ_CODE = 95;
    /**
     * Overwritten with the device's default SMS app each time an SMS share runs on KitKat or
     * later; otherwise it stays empty.
     */
    public static String DEFAULT_SMS_PACKAGE = "";

    private Toolbar toolbar;
    private WebView webView;
    /**
     * The page URL built in onCreate, which share actions send as the shared link. Inside the
     * WebViewClient, the override method's own url parameter hides this field.
     */
    private String url;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private ImageView backBtn;
    private View vipBtn;
    private ImageView ivVip;
    private TextView tvCounter;
    private ProgressBar progressView;
    /**
     * True while the toolbar progress bar is shown, so the bar is made visible only once per load.
     */
    private boolean progressWork = false;
    private MenuItem menuItem;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);

        initToolBar();
        // initWebView already starts loading getUrl(), so the VIP link loaded below, when present,
        // replaces that first load.
        initWebView();

        Realm realm = Realm.getInstance(getBaseContext());
        // Takes the first stored menu item whose action field contains the LINK name.
        menuItem = realm.where(MenuItem.class).contains("action", MenuAction.LINK.name()).findFirst();
        realm.close();
        if (menuItem != null && menuItem.getActionExtraData().getData() != null) {
            Log.d(TAG, "menuItem: " + menuItem.getActionExtraData().getData());
            String deviceId = getAApplication().getUniqueDeviceId();
            Location lastLocation = getAApplication().getLastLocation();
            // Without a known location both are 0.0, as in getUrl
            String lastLat = String.valueOf(lastLocation == null ? 0.0 : lastLocation.getLatitude());
            String lastLon = String.valueOf(lastLocation == null ? 0.0 : lastLocation.getLongitude());
            // With data as the base, device id D and location 1.5, 2.0, this gives
            // base?deviceId=D&lat=1.5&lon=2.0; the query starts with ?, so the stored link is
            // expected to carry none of its own.
            StringBuilder stringBuilder = new StringBuilder(menuItem.getActionExtraData().getData());
            stringBuilder.append("?deviceId=").append(deviceId);
            stringBuilder.append("&lat=").append(lastLat);
            stringBuilder.append("&lon=").append(lastLon);

            url = stringBuilder.toString();
            Log.d(TAG, "VIP page: " + url);
            webView.loadUrl(url);
        }
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("VIP page");
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.offers));
        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        progressView = (ProgressBar) findViewById(R.id.toolbar_progress);

        // The offers button is removed from the layout, while the VIP icon below is only hidden
        // and keeps its space.
        backBtn = (ImageView) findViewById(R.id.toolbar_show_offers);
        backBtn.setVisibility(View.GONE);

        vipBtn = findViewById(R.id.toolbar_vip);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        ivVip.setVisibility(View.INVISIBLE);
        tvCounter = (TextView) findViewById(R.id.tv_counter);

        // The navigation arrow goes through onBackPressed, so it steps back through the web
        // history before the screen closes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_vip);
    }

    @Override
    void wifiOn() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.offers_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bar runs from 0 to 1000 while WebView reports 0 to 100, so onProgressChanged
        // multiplies by 10; progress 30 shows as 300.
        progressView.setMax(1000);

        webView.setWebViewClient(new WebViewClient() {
            // Links handled here return true. Only a same-host link whose coordinates are
            // unchanged returns the superclass default, so every other click is consumed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Check is should link override " + url);
                Uri uri = Uri.parse(url);
                Log.d(TAG, "uri.getAuthority(): " + uri.getAuthority());
                Log.d(TAG, "uri.getEncodedAuthority(): " + uri.getEncodedAuthority());
                Log.d(TAG, "uri.getEncodedFragment(): " + uri.getEncodedFragment());
                Log.d(TAG, "uri.getEncodedPath(): " + uri.getEncodedPath());
                Log.d(TAG, "uri.getEncodedQuery(): " + uri.getEncodedQuery());
                Log.d(TAG, "uri.getEncodedSchemeSpecificPart(): " + uri.getEncodedSchemeSpecificPart());
                Log.d(TAG, "uri.getEncodedUserInfo(): " + uri.getEncodedUserInfo());
                Log.d(TAG, "uri.getFragment(): " + uri.getFragment());
                Log.d(TAG, "uri.getHost(): " + uri.getHost());
                Log.d(TAG, "uri.getLastPathSegment(): " + uri.getLastPathSegment());
                Log.d(TAG, "uri.getPath(): " + uri.getPath());
                Log.d(TAG, "uri.getScheme(): " + uri.getScheme());
                Log.d(TAG, "uri.getSchemeSpecificPart(): " + uri.getSchemeSpecificPart());
                Log.d(TAG, "uri.getPathSegments(): " + uri.getPathSegments());
                Log.d(TAG, "uri.getPort(): " + uri.getPort());
                // Guarded because getQueryParameterNames throws UnsupportedOperationException on a
                // non-hierarchical URI such as a mailto: link.
                try {
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameterNames());
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameter("sort"));
                } catch (UnsupportedOperationException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (uri.getScheme().equals("tel")) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    Log.d(TAG, "uri.getScheme().equals(\"tel\") " + uri.getSchemeSpecificPart());
                } else {
                    // A link with host set and path /counter/5 stores 5 as the VIP count in the
                    // first stored InitialResponse, inside a transaction, and is consumed.
                    if (uri.getHost() != null && uri.getHost().equals("set") ) {
                        List<String> params = uri.getPathSegments();
                        if(params.size()>1) {
                            String firstParam = params.get(0);
                            if(firstParam.equals("counter")){
                                try {
                                    int count = Integer.parseInt(params.get(1));
                                    Realm realm = Realm.getInstance(VipPageActivity.this);
                                    InitialResponse initialResponse = realm.where(InitialResponse.class).findFirst();
                                    realm.beginTransaction();
                                    initialResponse.setVipCount(count);
                                    realm.commitTransaction();
                                    realm.close();
                                    return true;
                                } catch ( NumberFormatException e ) {
                                    Log.e(TAG, e.toString() );
                                }
                            }
                        }
                    }
                    // Checked after the set block, so a share link is recognised only by its host;
                    // everything else, including unconsumed set links, takes the else branch.
                    if (uri.getHost() != null && uri.getHost().equals("share")) {
                        String type = "";
                        String facilityId = "";
                        // Path /offer/fb/123 and path /fb/123 both give type fb and facility 123.
                        // Any other segment count leaves both empty, so nothing is shared, but the
                        // link is still consumed.
                        if (uri.getPathSegments().size() > 1) {
                            if (uri.getPathSegments().get(0).equals("offer")) {
                                if (uri.getPathSegments().size() == 3) {
                                    type = uri.getPathSegments().get(1);
                                    facilityId = uri.getPathSegments().get(2);
                                }
                            } else {
                                if (uri.getPathSegments().size() == 2) {
                                    type = uri.getPathSegments().get(0);
                                    facilityId = uri.getPathSegments().get(1);
                                }
                            }
                        }
                        Log.d(TAG, "facilityId: " + facilityId);
                        // An unknown type leaves channel null, which maps to an empty package
                        // name, and the statistic and share still run with that empty name.
                        if (!facilityId.equals("") && !type.equals("")) {
                            ShareBar.Channels channel = null;
                            String deviceId = getAApplication().getUniqueDeviceId();
                            if (type.equals("fb")) {
                                channel = ShareBar.Channels.FB;
                            } else if (type.equals("twitter")) {
                                channel = ShareBar.Channels.TWITTER;
                            } else if (type.equals("sms")) {
                                channel = ShareBar.Channels.SMS;
                            } else if (type.equals("insta")) {
                                channel = ShareBar.Channels.INSTAGRAM;
                            }
                            // Only fb, twitter, sms and insta are produced here, so the EMAIL and
                            // WHATSUP cases in the mapping are never reached from this path.
                            String packageNameOfChannel = getPackageNameOfChannel(channel);

                            ShareController.sendShopEventStatistics(getBaseContext(), facilityId, deviceId, getAApplication().getLastLocation(), false, packageNameOfChannel);
                            // Shares the page URL held in the field, built in onCreate, rather
                            // than the clicked share link, tagged as a VIP share.
                            new ShareController().shareOldLogic(callbackManager, packageNameOfChannel, VipPageActivity.this, VipPageActivity.this.url, ShareType.VIP);
                        }
                    } else {
                        // Reload the link with the current location if the coordinates in its query are outdated
                        Uri currentUrl = Uri.parse(url);
                        // Only a link on the shown page's host gets the location: one to another
                        // host, or a mailto: or sms: link, which has no host, is left as it is,
                        // and so is every link without a known location.
                        boolean samePage = StringUtils.equals(currentUrl.getHost(), Uri.parse(view.getUrl()).getHost());

                        // For a link on another host these stay null, and so do lastLat and
                        // lastLon below, which makes the comparison see them as equal.
                        String latQ = samePage ? currentUrl.getQueryParameter("lat") : null;
                        String lonQ = samePage ? currentUrl.getQueryParameter("lon") : null;

                        Location lastLocation = samePage ? getAApplication().getLastLocation() : null;
                        // Without a known location the link's own values are kept, so the
                        // comparison finds no change and the link loads normally.
                        String lastLat = lastLocation == null ? latQ : String.valueOf(lastLocation.getLatitude());
                        String lastLon = lastLocation == null ? lonQ : String.valueOf(lastLocation.getLongitude());

                        // Coordinates are compared as strings, in the same String.valueOf form
                        // used to build the URL. If both match, the link gets default handling. If
                        // they differ, the clicked link is reloaded with the new coordinates.
                        if (!StringUtils.equals(latQ, lastLat) || !StringUtils.equals(lonQ, lastLon)) {
                            Log.d(TAG, "Replace url with new Location " + lastLocation);
                            // clearQuery keeps the scheme, host and path; the query is then
                            // rebuilt entirely from qMap.
                            Uri.Builder builder = currentUrl.buildUpon().clearQuery();
                            Iterator<String> iterator = currentUrl.getQueryParameterNames().iterator();
                            // Every parameter is copied before lat/lon are overwritten. A repeated
                            // key keeps all its values, and HashMap order may reorder
                            // parameters. For example, ?deviceId=D&lat=1.0&lon=2.0 with location
                            // 1.5,2.0 gives lat=1.5.
                            Map<String, List<String>> qMap = new HashMap<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                List<String> values = currentUrl.getQueryParameters(key);
                                qMap.put(key, values);
                            }
                            // singletonList leaves exactly one lat and one lon even when the link
                            // repeated them.
                            qMap.put("lat", Collections.singletonList(lastLat));
                            qMap.put("lon", Collections.singletonList(lastLon));
                            for (String key : qMap.keySet()) {
                                for (String value : qMap.get(key)) {
                                    builder.appendQueryParameter(key, value);
                                }
                            }
                            String newUri = builder.build().toString();
                            Log.d(TAG, ">>> new uri " + newUri);
                            // Loading the rebuilt URL and returning true cancels the original
                            // navigation, so only the updated link loads.
                            webView.loadUrl(newUri);

                        } else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        return true;
                    }
                }
                // The tel: and share branches end here, so those links are consumed even when no
                // action was taken.
                return true;
            }

            // Returns an empty string for a null channel, and a fixed package for each handled
            // channel except SMS, which depends on the API level.
            private String getPackageNameOfChannel(ShareBar.Channels channel) {
                String packageName = "";
                if (channel == null) {
                    return packageName;
                }
                switch (channel) {
                    case EMAIL:
                        packageName = ShareListAdapter.GMAIL_PCKG;
                        break;
                    case SMS:
                        // Telephony.Sms.getDefaultSmsPackage exists from KitKat on; older devices
                        // use the stock messaging package instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            DEFAULT_SMS_PACKAGE = Telephony.Sms.getDefaultSmsPackage(VipPageActivity.this);
                            packageName = DEFAULT_SMS_PACKAGE;
                        } else {
                            packageName = ShareListAdapter.STANDART_MMS_PCKG;
                        }
                        break;
                    case FB:
                        packageName = ShareListAdapter.FB_PCKG;
                        break;
                    case TWITTER:
                        packageName = "com.twitter.android";
                        break;
                    case WHATSUP:
                        packageName = ShareListAdapter.WHATSUP_PCKG;
                        break;
                    case INSTAGRAM:
                        packageName = ShareListAdapter.INSTAGRAM_PCKG;
                        break;
                    // Any channel without a case, and no channel at all, yields an empty
                    // package name.
                    default:
                        break;
                }
                return packageName;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Web >> progress " + url);
                // The server's error page is detected by its URL suffix. The user sees a toast,
                // and a non-fatal exception hit goes to the application's analytics tracker.
                if (StringUtils.endsWith(url, "server_error.html")) {
                    Toast.makeText(getBaseContext(), R.string.offers_list_server_error, Toast.LENGTH_LONG).show();
                    // reportAnalitic
                    ((DorteLioApplication) VipPageActivity.this.getApplication()).getTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription("Receive server error")
                            .setFatal(false)
                            .build());
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "WEB >> progress " + progress);
                // At 100 the bar is hidden and the flag cleared, so the next load can show it
                // again.
                if (progress == 100) {
                    Log.d(TAG, "WEB >> stop progress ");
                    progressView.setVisibility(View.GONE);
                    progressWork = false;
                } else {
                    // The bar is shown only while progress is below 50. A load whose first report
                    // is 50 or more updates the value without showing the bar.
                    if (progress < 50 && !progressWork) {
                        Log.d(TAG, "WEB >> show progress ");
                        progressView.setVisibility(View.VISIBLE);
                        progressWork = true;
                    }
                    progressView.setProgress(progress * 10);
                }
            }
        });
        webView.loadUrl(getUrl());
    }

    /**
     * Takes the list URL from the first stored InitialResponse, or an empty string when it has
     * none. It appends lat and lon with & and no ?, so they join whatever query the stored URL
     * ends with.
     */
    private String getUrl() {
        Realm realm = Realm.getInstance(getApplicationContext());
        InitialResponse initialResponse = realm.where(InitialResponse.class).findFirst();
        Log.d(TAG, "initialResponse.getListUrl(): " + initialResponse.getListUrl());
        String result = "";
        if (initialResponse.getListUrl() != null) {
            result = initialResponse.getListUrl();
        }
        realm.close();
        Location lastLocation = getAApplication().getLastLocation();

        double latitude = lastLocation == null ? 0 : lastLocation.getLatitude();
        double longitude = lastLocation == null ? 0 : lastLocation.getLongitude();
        Log.d(TAG, "getListUrl:  latitude: " + latitude + " longitude: " + longitude);

        StringBuilder stringBuilder = new StringBuilder(result);
        stringBuilder.append("&lat=").append(String.valueOf(latitude));
        stringBuilder.append("&lon=").append(String.valueOf(longitude));
        return stringBuilder.toString();
    }

    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }

    /**
     * Inside the web history this only goes back one page. At its start, history and cache are
     * cleared, RESULT_OK is set and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed webView.canGoBack() " + webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
        }  else {
            webView.clearHistory();
            webView.clearCache(true);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
