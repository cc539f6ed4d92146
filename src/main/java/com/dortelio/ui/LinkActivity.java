/*
 * Shows a list page from the server in a WebView and turns some of its links into in-app actions.
 * The start URL comes from the first stored InitialResponse in Realm, with the last known location
 * added to it. shouldOverrideUrlLoading routes each clicked link. A tel link opens the dialer, a
 * set/counter link writes a VIP count to Realm, and a share link picks a channel and hands off to
 * ShareController. Other links on the same host get fresh lat and lon values before they load. A
 * local broadcast with the action com.dortelio.init.done reloads the start URL, and activity
 * results go to the Facebook CallbackManager created in onCreate.
 */
package com.dortelio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.dortelio.entity.ShareType;
import com.facebook.CallbackManager;
import com.google.android.gms.analytics.HitBuilders;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LinkActivity extends BaseActivity {

    public  static final int REQ_CODE = 95;


    private static final String TAG = "LinkActivity";

    private WebView webView;
    private Toolbar toolbar;
    private LocalBroadcastManager broadcastHelper;
    private IntentReceiver broadcastReceiver;

    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    private ImageView backBtn;
    private View vipBtn;
    private ImageView ivVip;
    private TextView tvCounter;
    private ProgressBar progressView;
    /**
     * True while the toolbar progress bar is shown for the current load; onProgressChanged sets it
     * when it shows the bar and clears it at 100, so the bar is shown only once per load.
     */
    private boolean progressWork = false;

    /**
     * Callback manager for facebook sdk
     */
    private CallbackManager callbackManager;

    /**
     * Static, so every instance shares it; it stays empty until an SMS share resolves the default
     * SMS app on API 19 or newer, and each such share overwrites it.
     */
    public static String DEFAULT_SMS_PACKAGE = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        // The toolbar must be set up first, because initWebView sets the maximum on progressView,
        // which is only found here.
        initToolBar();

        initWebView();

        toolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps calling goBack while the WebView still reports history behind it, to get
                // back to the first page that was loaded.
                while (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });

        // Restores the saved back/forward list over the page that initWebView has just started to
        // load.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }

        // The Facebook callback manager is created here because shareOldLogic and onActivityResult
        // both use it; the receiver registered next is removed in onDestroy.
        initFacebook();
        initReceiver();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed webView.canGoBack() " + webView.canGoBack());
        // Back moves through the page history first. Only on the first page does it clear the
        // history and the cache, disk files included (true), and then finish with RESULT_OK for
        // the caller.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            webView.clearHistory();
            webView.clearCache(true);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    /**
     * Initialization of Tool bar view
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.offers));

        toolbarLogo = (ImageView) findViewById(R.id.toolbar_logo);
        toolbarLogo.setImageResource(R.drawable.ic_heart_grey);

        progressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        backBtn = (ImageView) findViewById(R.id.toolbar_show_offers);
        backBtn.setVisibility(View.GONE);
        vipBtn = findViewById(R.id.toolbar_vip);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        ivVip.setVisibility(View.INVISIBLE);
        tvCounter = (TextView) findViewById(R.id.tv_counter);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void onClick(View v) {
                // The toolbar's navigation icon goes through onBackPressed, so it behaves just
                // like the hardware back key.
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_back_vip);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.offers_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // WebView reports progress from 0 to 100, and onProgressChanged multiplies it by 10, so a
        // report of 37 sets the bar to 370 out of 1000.
        progressView.setMax(1000);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Check is should link override " + url);

                boolean handled;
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
                // Query methods throw UnsupportedOperationException on opaque URIs such as
                // mailto:, so only this logging is guarded and the routing below still runs.
                try {
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameterNames());
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameter("sort"));
                } catch (UnsupportedOperationException | NullPointerException e) {
                    e.printStackTrace();
                }

                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                if (uri.getScheme().equals("tel")) {
                    Intent i = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(i);
                    Log.d(TAG, "uri.getScheme().equals(\"tel\") " + uri.getSchemeSpecificPart());
                    handled = true;
                } else {
                    // For a link whose host is set and whose path is counter/7, the path segments
                    // are [counter, 7], so 7 is stored as the VIP count and the link is consumed.
                    // A count that is not a number is logged, and the link falls through to the
                    // checks below.
                    if (uri.getHost() != null && uri.getHost().equals("set")) {
                        List<String> params = uri.getPathSegments();
                        if (params.size() > 1) {
                            String firstParam = params.get(0);
                            if(firstParam.equals("counter")){
                                try {
                                    int count = Integer.parseInt(params.get(1));
                                    Realm realm = Realm.getInstance(LinkActivity.this);
                                    InitialResponse initialResponse = realm.where(InitialResponse.class).findFirst();
                                    // Realm only allows writes inside a transaction; the Realm is
                                    // closed once the commit is done.
                                    realm.beginTransaction();
                                    initialResponse.setVipCount(count);
                                    realm.commitTransaction();
                                    realm.close();
                                    return true;
                                } catch (NumberFormatException e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                    }
                    // Two shapes are accepted: offer/<type>/<id> with exactly three segments, or
                    // <type>/<id> with exactly two. For example, offer/fb/12 gives type fb and
                    // facilityId 12. Any other shape leaves both empty, and the link is consumed
                    // without a share.
                    if (uri.getHost() != null && uri.getHost().equals("share")) {
                        String type = "";
                        String facilityId = "";
                        if(uri.getPathSegments().size() > 1){
                            if(uri.getPathSegments().get(0).equals("offer")){
                                if(uri.getPathSegments().size() == 3){
                                    type = uri.getPathSegments().get(1);
                                    facilityId = uri.getPathSegments().get(2);
                                }
                            }else {
                                if(uri.getPathSegments().size() == 2){
                                    type = uri.getPathSegments().get(0);
                                    facilityId = uri.getPathSegments().get(1);
                                }
                            }
                        }
                        Log.d(TAG, "facilityId: " + facilityId);
                        if (!facilityId.equals("")  && !type.equals("")) {
                            // A type other than fb, twitter, sms or insta leaves channel null, so
                            // getPackageNameOfChannel returns an empty package name, and that
                            // empty name is what gets passed on.
                            ShareBar.Channels channel = null;

                            String deviceId = getAApplication().getUniqueDeviceId();

                            if(type.equals("fb")){
                                channel = ShareBar.Channels.FB;
                            }else if(type.equals("twitter")){
                                channel = ShareBar.Channels.TWITTER;
                            }else if(type.equals("sms")){
                                channel = ShareBar.Channels.SMS;
                            }else if(type.equals("insta")){
                                channel = ShareBar.Channels.INSTAGRAM;
                            }
                            String packageNameOfChannel = getPackageNameOfChannel(channel);
                            // The share event is reported with the device id and last location
                            // before the share itself starts.
                            ShareController.sendShopEventStatistics(LinkActivity.this.getBaseContext(), facilityId, deviceId, getAApplication().getLastLocation(), false, packageNameOfChannel);
                            // The shared CallbackManager is passed in so that Facebook results
                            // come back through onActivityResult.
                            new ShareController().shareOldLogic(callbackManager, packageNameOfChannel, LinkActivity.this, url, ShareType.VIP);
                            handled = true;
                        } else {
                            handled = true;
                        }
                    } else {
                        // For example, if the page and the link share a host, the link has lat=1
                        // and lon=2, and the last location is 3,4, the values differ and the URL
                        // is rebuilt. If the values already match, the link loads as it is.
                        Uri currentUrl = Uri.parse(url);
                        // Only a link on the shown page's host gets the location: one to another
                        // host, or a mailto: or sms: link, which has no host, is left as it is
                        boolean samePage = StringUtils.equals(currentUrl.getHost(), Uri.parse(view.getUrl()).getHost());
                        String latQ = samePage ? currentUrl.getQueryParameter("lat") : null;
                        String lonQ = samePage ? currentUrl.getQueryParameter("lon") : null;
                        Location lastLocation = samePage ? getAApplication().getLastLocation() : null;
                        // Without a known location the url is left as it is
                        String lastLat = lastLocation == null ? latQ : String.valueOf(lastLocation.getLatitude());
                        String lastLon = lastLocation == null ? lonQ : String.valueOf(lastLocation.getLongitude());
                        // StringUtils.equals treats two nulls as equal, so a link with no lat or
                        // lon and no known location also takes this branch.
                        if (StringUtils.equals(latQ, lastLat) && StringUtils.equals(lonQ, lastLon)) {
                            handled = super.shouldOverrideUrlLoading(view, url);
                        } else {
                            Log.d(TAG, "Replace url with new Location " + lastLocation);

                            // The whole query is cleared and built again from the map. lat and lon
                            // replace any earlier values with one value each, and because HashMap
                            // has no fixed order, the parameters may come out in a different order
                            // than in the original link.
                            Uri.Builder builder = currentUrl.buildUpon().clearQuery();
                            Map<String, List<String>> qMap = new HashMap<>();
                            for (String key : currentUrl.getQueryParameterNames()) {
                                List<String> values = currentUrl.getQueryParameters(key);
                                qMap.put(key, values);
                            }
                            qMap.put("lat", Collections.singletonList(lastLat));
                            qMap.put("lon", Collections.singletonList(lastLon));

                            // Reconstruct uri
                            for(String key: qMap.keySet()){
                                for (String value : qMap.get(key)) {
                                    builder.appendQueryParameter(key, value);
                                }
                            }
                            String newUri = builder.build().toString();
                            Log.d(TAG, ">>> new uri " + newUri);
                            // The rewritten URL is loaded here and true is returned, so the
                            // WebView does not also load the original link.
                            webView.loadUrl(newUri);
                            handled = true;
                        }
                    }
                }

                return handled;
            }

            // Maps a channel to the package name of the app that will share it. A null channel
            // gives an empty string.
            private String getPackageNameOfChannel(ShareBar.Channels channel) {
                String packageName = "";
                if (channel == null) {
                    return packageName;
                }
                switch (channel) {
                    case EMAIL:
                        packageName = "com.google.android.gm";
                        break;
                    case SMS:
                        // On API 19 or newer it asks Telephony for the user's default SMS app and
                        // also stores the result in the static DEFAULT_SMS_PACKAGE; older versions
                        // use a fixed package name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19
                            DEFAULT_SMS_PACKAGE = Telephony.Sms.getDefaultSmsPackage(LinkActivity.this);
                            packageName = DEFAULT_SMS_PACKAGE;
                        } else {
                            packageName = "com.android.mms";
                        }
                        break;
                    case FB:
                        packageName = "com.facebook.katana";
                        break;
                    case TWITTER:
                        packageName = "com.twitter.android";
                        break;
                    case WHATSUP:
                        packageName = "com.whatsapp";
                        break;
                    case INSTAGRAM:
                        packageName = "com.instagram.android";
                        break;
                }
                return packageName;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: "+url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Web >> progress " + url);
                // A page whose URL ends in server_error.html gets a long toast and a non-fatal
                // exception hit on the application's analytics tracker.
                if(StringUtils.endsWith(url, "server_error.html")){
                    Toast.makeText(getBaseContext(), R.string.offers_list_server_error, Toast.LENGTH_LONG).show();
                    ((DorteLioApplication) getApplication()).getTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription("Receive server error").setFatal(false).build());
                }
            }


        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                Log.d(TAG, "WEB >> progress " + progress);

                // At 100 the bar is hidden and the flag is reset for the next load. A load whose
                // first report is 50 or more updates the bar's value but never makes it visible.
                if (progress == 100) {
                    Log.d(TAG, "WEB >> stop progress ");
                    progressView.setVisibility(View.GONE);
                    progressWork = false;
                } else {
                    if (progress < 50 && !progressWork) {
                        Log.d(TAG, "WEB >> show progress ");
                        progressView.setVisibility(View.VISIBLE);
                        progressWork = true;
                    }
                    progressView.setProgress(progress * 10);
                }
            }

        });

        // First load; IntentReceiver repeats the same call when init finishes, so a newer list URL
        // in Realm is picked up.
        webView.loadUrl(getUrl());
    }

    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
    }

    private void initReceiver() {
        Log.d(TAG, "Register receiver");

        // A local broadcast only carries intents sent within this app's process.
        broadcastHelper = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new IntentReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dortelio.init.done");

        broadcastHelper.registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onCreate registered.
        broadcastHelper.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook callback manager, so the results of shares started
        // through shareOldLogic reach their callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the start URL when the init-done action arrives. getUrl then reads Realm and the
     * last location again.
     */
    private class IntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "OfferIntentReceiver : " + action);
            if ("com.dortelio.init.done".equals(action)) {
                webView.loadUrl(getUrl());
            }
        }
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    void wifiOn() {

    }


    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }


    /**
     * Reads the list URL from the first InitialResponse, using an empty string if it is null, and
     * appends lat and lon, with 0 when there is no location. For example, list?c=1 with a location
     * of 52.1, 4.3 becomes list?c=1&lat=52.1&lon=4.3. The stored URL must already carry a query,
     * since the values are added with & and not ?.
     */
    private String getUrl() {
        Realm realm = Realm.getInstance(getApplicationContext());
        InitialResponse initialResponse = realm.where(InitialResponse.class).findFirst();

        Log.d(TAG, "initialResponse.getListUrl(): " + initialResponse.getListUrl());

        String url = initialResponse.getListUrl() != null ? initialResponse.getListUrl() : "";
        // The URL is read into a String before the close, because Realm objects cannot be read
        // after their Realm is closed.
        realm.close();

        Location lastLocation = getAApplication().getLastLocation();

        double latitude = lastLocation == null ? 0 : lastLocation.getLatitude();
        double longitude = lastLocation == null ? 0 : lastLocation.getLongitude();
        Log.d(TAG, "getListUrl:  latitude: " + latitude + " longitude: " + longitude);
        return url
                .concat("&lat=")
                .concat(String.valueOf(latitude))
                .concat("&lon=")
                .concat(String.valueOf(longitude));
    }
}
