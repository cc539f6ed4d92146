/*
 * Shows the offers web pages in a WebView and keeps the native toolbar, side drawer, VIP counter
 * badge and share actions in step with whichever page is loaded. onCreate finds the views, reads
 * the stored InitialResponse and Page records from Realm, sets up the toolbar, WebView and menu,
 * and registers a local broadcast receiver; location broadcasts then reload the list URL that
 * getOffersUrl builds with the last known latitude and longitude. The WebViewClient handles tel:,
 * set/counter and share links, rewrites same-host links whose lat/lon differ from the last
 * location, and sorts each started page into a PageType that drives toolbar and drawer state.
 * currentOffersUrl, currentPage, isVisible and isNeedToClearHistory are shared between the page
 * callbacks, the receiver, the result handler and the share bar callback.
 */
package com.dortelio.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelio.DorteLioApplication;
import com.dortelio.InitService;
import com.dortelio.PropertyHelper;
import com.dortelio.R;
import com.dortelio.adapter.MenuItemAdapter;
import com.dortelio.controller.ShareController;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuAction;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Page;
import com.dortelio.entity.ShareType;
import com.dortelio.utils.NavigationUtils;
import com.dortelio.utils.Utils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.CallbackManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the ShareBar listener, so the bottom share bar reports the chosen channel through
 * onStartSharing.
 */
public class OffersActivity extends BaseActivity implements ShareBar.OnFragmentInteractionListener {

    private static final String TAG = OffersActivity.class.getSimpleName();
    private ProgressBar progressView;
    private WebView offersView;
    /**
     * True while the toolbar progress bar is shown for the current load. It is set when progress
     * is first reported under 50 and cleared at 100, so the bar is made visible at most once per
     * load.
     */
    private boolean progressWork = false;
    /**
     * Set in onResume and cleared in onPause. The receiver stays registered while the activity is
     * paused and uses this flag to skip location-driven reloads.
     */
    private boolean isVisible = false;
    /**
     * Follows onDrawerOpened and onDrawerClosed. The navigation click reads it to decide whether
     * to close or open the drawer.
     */
    private boolean isDrawerOpened;
    private Toolbar toolbar;
    private ImageView backBtn;
    private ListView menuListItem;
    /**
     * URL of the single offer page on screen. It is empty before the first page and on the list
     * and VIP pages. onStartSharing passes it on and picks the share type by whether it is empty.
     */
    private String currentOffersUrl = "";
    private LocalBroadcastManager broadcastHelper;
    private OfferIntentReceiver broadcastReceiver;
    private AlertDialog locationSettingDialog;
    /**
     * Cleared on each resume and set when the geolocation check fails. While it is set, the
     * location-disabled broadcast does not open the settings dialog.
     */
    private boolean userGoToSettings;
    /**
     * Static, so it spans every instance in the process. Only the first onResume after the process
     * starts skips the background device init.
     */
    private static boolean isFirstActivityLaunch = true;
    /**
     * Link of the Page stored with location OFFER. Its path is the substring isOnVipPage looks
     * for. It stays null when no such record exists.
     */
    private Uri vipPage;
    private RelativeLayout relativeLayoutAllContent;
    private CallbackManager callbackManager;

    private ImageView ivVip;
    private TextView tvCounter;

    private MaterialMenuDrawable materialMenu;
    /**
     * Previous x offset of the content. Below HONEYCOMB it is the start point of the zero-length
     * slide animation.
     */
    private float lastTranslate = 0.0f;
    private DrawerLayout drawerLayout;

    private View vipBtn;
    private View offersShareBar;
    private View toolbarHome;
    private TextView toolbarTitle;
    private ImageView toolbarLogo;
    /**
     * Set once LinkActivity returns RESULT_OK. From then on every finished page clears the WebView
     * history and cache; nothing in this class resets it.
     */
    private boolean isNeedToClearHistory;
    /**
     * Type of the last started page. The toolbar background is fetched again only when a new page
     * has a different type.
     */
    private PageType currentPage = PageType.OFFERS;
    /**
     * Logo shown in the strip of content left uncovered while the drawer opens.
     */
    private ImageView imageLogoOnDrawerOpening;

    /**
     * setContentView has to run before any findViewById call. toolbarHome is looked up before
     * initToolBar, because initToolBar attaches its click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        progressView = (ProgressBar) findViewById(R.id.toolbar_progress);
        offersView = (WebView) findViewById(R.id.offers_view);
        backBtn = (ImageView) findViewById(R.id.toolbar_show_offers);
        menuListItem = (ListView) findViewById(R.id.menu_list);
        vipBtn = findViewById(R.id.toolbar_vip);
        ivVip = (ImageView) findViewById(R.id.iv_vip);
        ivVip.setImageResource(R.drawable.ic_heart_grey);
        ivVip.setVisibility(View.VISIBLE);
        tvCounter = (TextView) findViewById(R.id.tv_counter);
        // The stored InitialResponse supplies the URL for the VIP button. Without a stored
        // response no click handler is attached. The Realm instance is closed right after the
        // read.
        Realm realm = Realm.getInstance(this);
        InitialResponse response = realm.where(InitialResponse.class).findFirst();
        if(response!=null){
            initExVipButton(response.getListUrl());
        }
        realm.close();
        refreshCounter();
        offersShareBar = findViewById(R.id.offers_share_bar);
        toolbarHome = findViewById(R.id.toolbar_show_home);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarLogo = (ImageView)findViewById(R.id.toolbar_logo);
        toolbarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainPage();
            }
        });

        //toolbar logo settings
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toolbarLogo.getLayoutParams();
        // Converts 40 dp to pixels for the logo's width and height, for example 80 px at density
        // 2.0. The cast drops any fraction.
        final int dp40 = (int)(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
        layoutParams.height=dp40;
        layoutParams.width=dp40;
        toolbarLogo.setLayoutParams(layoutParams);


        // The VIP page URL is read before the WebView is set up, so isOnVipPage can use it for the
        // first pages. initToolBar sets materialMenu, drawerLayout and toolbar, which the page
        // callbacks change later.
        initVipPageUrl();
        initToolBar();
        final TextView menuListHeader = (TextView) findViewById(R.id.menu_list_header);
        Typeface nationale = Typeface.createFromAsset(getAssets(), "font/Nationale-Regular.ttf");
        menuListHeader.setTypeface(nationale);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainPage();
            }
        });

        initWebView();
        ((DorteLioApplication) getApplication()).initFirstTimeOffers();
        // Restores the WebView back/forward list that onSaveInstanceState stored, after the
        // clients are in place so the restored page goes through them.
        if (savedInstanceState != null) {
            offersView.restoreState(savedInstanceState);
        }
        // callbackManager is created here. onActivityResult and every share call pass it on.
        initFacebook();
        initMenu();
        initReceiver();
    }

    /**
     * Shows the stored VIP count in the badge. For example, 3 shows "3", while 0 or a negative
     * count shows empty text. With no stored response or no badge view, the text is left as it
     * was. The method opens and closes its own Realm instance.
     */
    private void refreshCounter() {
        Realm realm = Realm.getInstance(this);
        InitialResponse response = realm.where(InitialResponse.class).findFirst();
        if(tvCounter!=null && response != null) {
            if (response.getVipCount() > 0) {
                tvCounter.setText(String.valueOf(response.getVipCount()));
            } else {
                tvCounter.setText("");
            }
        }
        realm.close();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Shows the VIP button. A click loads url in the WebView. onPageStarted then compares that URL
     * with the stored list URL and, when they are equal and it is not a VIP path, classifies the
     * page as LINK and opens LinkActivity.
     */
    private void initExVipButton(final String url) {
        vipBtn.setVisibility(View.VISIBLE);
        vipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder builder = Uri.parse(url)
                        .buildUpon();
                offersView.loadUrl(builder.build().toString());
            }
        });
    }

    /**
     * Empties the WebView back/forward list and then loads the list URL with fresh coordinates
     * from getOffersUrl. Once canGoBack is false, onBackPressed finishes the activity.
     */
    private void toMainPage() {
        offersView.clearHistory();
        String url = getOffersUrl();
        Log.d(TAG, "Read from url " + url);
        offersView.loadUrl(url);
    }

    /**
     * Uses the base context for Realm. The finally block closes the instance even if the query or
     * Uri.parse throws. With no OFFER record, vipPage keeps its previous value.
     */
    private void initVipPageUrl() {
        Realm realm = Realm.getInstance(getBaseContext());
        try {
            Page vip = realm.where(Page.class).equalTo("location", "OFFER").findFirst();
            if(vip!=null){
                Log.d(TAG, " Init VIP page " + vip.getLink());
                vipPage = Uri.parse(vip.getLink());
            }
        } finally {
            realm.close();
        }
    }

    /**
     * An incoming data URI has its offer id extracted and saved as the referral; a blank id is not
     * saved. Each resume also repeats the geolocation check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userGoToSettings = false;

        Intent intent = getIntent();
        Log.d(TAG, "Receive intent " + (intent == null ? null : intent.getData()));
        if (intent != null && intent.getData() != null) {
            String offerId = Utils.extractOffersIdFromWeb(intent.getData().toString());
            if(StringUtils.isNotBlank(offerId)) {
                PropertyHelper.saveReferral(this, offerId);
            }
        }

        // When geolocation is available, location reading starts, and a later location-received
        // broadcast reloads the list. Otherwise userGoToSettings holds back the disabled-location
        // dialog.
        if (Utils.checkGeolocation(this)) {
            InitService.startReadLocation(this);
        } else {
            userGoToSettings = true;
        }
        isVisible = true;
        if (!isFirstActivityLaunch) {
            // if the first start not use it
            InitService.startInitDeviceBackground(this);
        }
        isFirstActivityLaunch = false;
    }

    /**
     * An instance opened with a data URI finishes as soon as it is paused. It is not kept in the
     * back stack after the user leaves it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        if (getIntent().getData() != null) {
            finish();
        }
    }

    /**
     * Every result is passed to the Facebook callback manager first and then checked here. A
     * RESULT_OK for request code 1000 is tracked as a share through a fixed package. A RESULT_OK
     * for 1001 is tracked as a share through the SMS package.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // After LinkActivity succeeds, history and cache are cleared now and, through
        // isNeedToClearHistory, after every later page finish.
        if (resultCode == RESULT_OK && requestCode == LinkActivity.REQ_CODE) {
            Log.d(TAG, "requestCode == LinkActivity.REQ_CODE");
            offersView.clearHistory();
            offersView.clearCache(true);
            isNeedToClearHistory = true;
        }
        // When the application has a last facility id, the success is tracked against that
        // facility. Otherwise the overload without a facility is used.
        String lastFacilityId = getAApplication().getLastFacilityId();
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (StringUtils.isBlank(lastFacilityId)) {
                ShareController.trackingShareSuccess(this, "com.twitter.android");
            } else {
                ShareController.trackingShareSuccess(this, "com.twitter.android", true, lastFacilityId);
            }
        }
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Below KITKAT there is no API for the default SMS package, so a fixed package name is
            // used.
            String currentSmsApp = "com.android.mms";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                currentSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
            }
            if (StringUtils.isBlank(lastFacilityId)) {
                ShareController.trackingShareSuccess(this, currentSmsApp);
            } else {
                ShareController.trackingShareSuccess(this, currentSmsApp, true, lastFacilityId);
            }
        }
    }

    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * JavaScript is enabled for the offers pages. The progress bar maximum is 1000, so the 0-100
     * page progress is scaled by 10 in onProgressChanged.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        offersView.getSettings().setJavaScriptEnabled(true);
        progressView.setMax(1000);

        offersView.setWebViewClient(new WebViewClient() {
            // The checks run in this order: tel: links, set/counter links, share links, then the
            // lat/lon rewrite. Returning true keeps the WebView from loading the URL itself.
            // Calling super returns false, so the WebView loads the URL normally.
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
                // Uri throws UnsupportedOperationException on query access for opaque URIs such as
                // tel: or mailto:, so only this logging is guarded.
                try {
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameterNames());
                    Log.d(TAG, "uri.getQueryParameterNames(): " + uri.getQueryParameter("sort"));


                } catch (UnsupportedOperationException | NullPointerException e) {
                    e.printStackTrace();
                }

                // tel: links open the dialer with the number filled in instead of loading in the
                // WebView. ACTION_DIAL does not place the call, so no call permission is needed.
                if (uri.getScheme().equals("tel")) {
                    final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                    Log.d(TAG, "uri.getScheme().equals(\"tel\") " + uri.getSchemeSpecificPart());
                    return true;
                }

                // A set link whose first path segment is counter stores the second segment as the
                // VIP count and refreshes the badge; for example, path /counter/5 stores 5. A
                // non-numeric value or a missing stored response is logged, and the URL falls
                // through to the checks below.
                if (uri.getHost() != null &&
                        uri.getHost().equals("set")) {
                    List<String> params = uri.getPathSegments();
                    if (params.size() > 1) {
                        String param = params.get(0);
                        if (param.equals("counter")) {
                            try {
                                int counter = Integer.parseInt(params.get(1));
                                Realm realm = Realm.getInstance(OffersActivity.this);
                                InitialResponse response = realm.where(InitialResponse.class).findFirst();
                                if (response == null) {
                                    realm.close();
                                    throw new IllegalStateException("No stored response");
                                }

                                realm.beginTransaction();
                                response.setVipCount(counter);
                                realm.commitTransaction();

                                realm.close();

                                // refreshCounter reads the updated record through a new Realm
                                // instance after this one is closed.
                                refreshCounter();
                                return true;
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }
                }

                // Share paths take one of two forms, offer/<type>/<facilityId> or
                // <type>/<facilityId>. For example, /fb/42 gives type fb and facility 42. Any
                // other shape leaves type or facility empty and starts no share. Share links are
                // consumed in every case.
                if (uri.getHost() != null && uri.getHost().equals("share")) {
                    String type = "";
                    String facilityId = "";
                    if (uri.getPathSegments().size() > 1) {
                        String subHost = uri.getPathSegments().get(0);
                        if (subHost.equals("offer")) {
                            if (uri.getPathSegments().size() == 3) {
                                type = uri.getPathSegments().get(1);
                                facilityId = uri.getPathSegments().get(2);
                            }
                        } else if (uri.getPathSegments().size() == 2) {
                            type = uri.getPathSegments().get(0);
                            facilityId = uri.getPathSegments().get(1);
                        }
                    }
                    Log.d(TAG, "facilityId: " + facilityId);
                    if (!facilityId.equals("") && !type.equals("")) {
                        // Types other than fb, twitter, sms and insta leave the channel null, and
                        // getPackageNameOfChannel then returns an empty package name.
                        ShareBar.Channels channel = null;
                        String deviceId = getAApplication().getUniqueDeviceId();
                        if (type.equals("fb")) channel = ShareBar.Channels.FB;
                        else if (type.equals("twitter")) channel = ShareBar.Channels.TWITTER;
                        else if (type.equals("sms")) channel = ShareBar.Channels.SMS;
                        else if (type.equals("insta")) channel = ShareBar.Channels.INSTAGRAM;

                        String packageName = getPackageNameOfChannel(channel);
                        // The shop event is sent with the last known location before the share
                        // starts. The full share URL is passed to the share logic with type VIP.
                        ShareController.sendShopEventStatistics(getBaseContext(), facilityId, deviceId, getAApplication().getLastLocation(), false, packageName);
                        new ShareController().shareOldLogic(callbackManager, packageName,
                                OffersActivity.this, url, ShareType.VIP);
                        return true;
                    }
                    return true;
                }

                // The query is rebuilt and loaded again when its lat/lon strings differ from the
                // last known location, for example lat=0.0 against 52.1. The reload comes back
                // through this method and then matches exactly, so it is loaded as is. With no
                // known location, or for a link off the shown page's host (a mailto: or sms: link
                // has none), the URL is loaded unchanged.
                Uri currUrl = Uri.parse(url);
                boolean samePage = StringUtils.equals(currUrl.getHost(), Uri.parse(view.getUrl()).getHost());
                String latQ = samePage ? currUrl.getQueryParameter("lat") : null;
                String lonQ = samePage ? currUrl.getQueryParameter("lon") : null;
                Location lastLocation = getAApplication().getLastLocation();
                if (lastLocation == null || !samePage) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // String.valueOf(double) gives text such as "52.1", and the query value has to
                // match that exact text. A query with lat=52.10 is therefore rewritten even though
                // it is the same number.
                String lastLat = String.valueOf(lastLocation.getLatitude());
                String lastLon = String.valueOf(lastLocation.getLongitude());
                if (StringUtils.equals(latQ, lastLat) && StringUtils.equals(lonQ, lastLon)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    Log.d(TAG, "Replace url with new Location " + lastLocation);
                    // replace url with right location
                    Uri.Builder builder = currUrl.buildUpon().clearQuery();
                    // Query values pass through a map, so parameter order is not kept; a repeated
                    // name keeps all its values.
                    Map<String, List<String>> qMap = new HashMap<>();
                    for (String queryName : currUrl.getQueryParameterNames()) {
                        List<String> params = currUrl.getQueryParameters(queryName);
                        qMap.put(queryName, params);
                    }
                    // lat and lon replace any earlier values, including repeated ones, with one
                    // current value each. For example, ?sort=a&lat=0.0 becomes sort=a plus lat and
                    // lon with the current values, in the map's key order.
                    qMap.put("lat", Collections.singletonList(lastLat));
                    qMap.put("lon", Collections.singletonList(lastLon));
                    for (String key : qMap.keySet()) {
                        for (String param : qMap.get(key)) {
                            builder.appendQueryParameter(key, param);
                        }
                    }
                    String newUri = builder.build().toString();
                    Log.d(TAG, ">>> new uri " + newUri);
                    // The rewritten URL is loaded here and the original request is cancelled by
                    // returning true.
                    offersView.loadUrl(newUri);
                    return true;
                }
            }

            // Classifies the URL in this order: the VIP path match, then exact equality with the
            // stored list URL, then Utils.isOfferUrl, and OFFERS otherwise. Each type sets the
            // share bar, home shortcut, drawer lock and navigation icon. For LINK, the WebView
            // keeps loading and LinkActivity is started for a result on top.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);


                // The list URL is read again on every page start, so an updated stored response is
                // used without recreating the activity.
                Realm realmPath = Realm.getInstance(OffersActivity.this);
                InitialResponse response = realmPath.where(InitialResponse.class).findFirst();
                String exVipUrl = "";
                if (response == null || response.getListUrl() == null) {
                    exVipUrl = "";
                } else {
                    exVipUrl = response.getListUrl();
                }
                realmPath.close();
                PageType newPage = PageType.OFFERS;
                if (isOnVipPage(url)) {
                    newPage = PageType.VIP;
                } else if (url.equals(exVipUrl)){
                    newPage = PageType.LINK;
                } else if (Utils.isOfferUrl(url)) {
                    newPage = PageType.OFFER;
                }
                switch (newPage) {
                    case OFFERS:
                        nonVipPage();
                        onMainPage();
                        vipBtn.setVisibility(View.VISIBLE);
                        break;
                    case OFFER:
                        nonVipPage();
                        onOfferUrlPage(url);
                        vipBtn.setVisibility(View.VISIBLE);
                        vipBtn.setVisibility(View.INVISIBLE);
                        break;
                    case VIP:
                        onVipPage(url);
                        toolbarHome.setVisibility(View.VISIBLE);
                        vipBtn.setVisibility(View.INVISIBLE);
                        offersShareBar.setVisibility(View.GONE);
                        break;
                    case LINK:
                        Intent intent = new Intent(OffersActivity.this, LinkActivity.class);
                        startActivityForResult(intent, LinkActivity.REQ_CODE);
                        break;
                }
                // Compared before currentPage is updated, so the background is fetched only when
                // the type changes. Going from OFFERS to OFFER fetches it; going from one OFFER
                // page to another does not.
                if (!newPage.equals(currentPage)) {
                    initToolBarBackground(newPage);
                }
                currentPage = newPage;
            }

            // Hides the bottom share bar.
            private void nonVipPage() {
                offersShareBar.setVisibility(View.GONE);
            }

            // Once isNeedToClearHistory is set, each finished page empties the history.
            // onBackPressed then finds nothing to go back to and finishes the activity.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "Web >> progress " + url);

                if (isNeedToClearHistory) {
                    offersView.clearHistory();
                    offersView.clearCache(true);
                }
                // A page whose URL ends with server_error.html shows a toast and sends a non-fatal
                // exception hit to analytics. It then starts InitWifiActivity.
                if (StringUtils.endsWith(url, "server_error.html")) {
                    Toast.makeText(getBaseContext(), R.string.offers_list_server_error, Toast.LENGTH_LONG).show();
                    ((DorteLioApplication) getApplication()).getTracker().send(new HitBuilders.ExceptionBuilder()
                            .setDescription("Receive server error")
                            .setFatal(false).build());
                    goToMainScreen();
                }
            }

            // On the list page, the offer URL is cleared, the home shortcut is hidden, the drawer
            // is unlocked, and the menu icon and default logo are restored.
            private void onMainPage() {
                currentOffersUrl = "";
                toolbarHome.setVisibility(View.GONE);
                materialMenu.setVisible(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                toolbar.setNavigationIcon(materialMenu);
                toolbarLogo.setImageResource(R.drawable.toolbar_logo);
            }

            // Records the offer URL for sharing and shows the home shortcut. It also locks the
            // drawer closed with no navigation icon, so the drawer cannot be opened from an offer
            // page.
            private void onOfferUrlPage(String url) {
                Log.d(TAG, "onOfferUrlPage: " + url);
                currentOffersUrl = url;
                toolbarHome.setVisibility(View.VISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                toolbar.setNavigationIcon(null);
            }

            // Same drawer and icon state as the list page. The caller makes the home shortcut
            // visible, and the logo is left unchanged.
            private void onVipPage(String url) {
                Log.d(TAG, "onVipPage: " + url);
                currentOffersUrl = "";
                materialMenu.setVisible(true);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                toolbar.setNavigationIcon(materialMenu);
            }
        });
        offersView.setWebChromeClient(new WebChromeClient() {
            // Page progress from 0 to 100 is multiplied by 10 to fit the 0-1000 bar; for example,
            // 42 sets 420. The bar is shown only when a load reports under 50 and is not already
            // shown, so a load first reported at 70 updates the progress value without showing the
            // bar. At 100 the bar is hidden and progressWork is reset.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "WEB >> progress " + newProgress);
                if (newProgress == 100) {
                    Log.d(TAG, "WEB >> stop progress ");
                    progressView.setVisibility(View.GONE);
                    progressWork = false;
                } else {
                    if (newProgress < 50 && !progressWork) {
                        Log.d(TAG, "WEB >> show progress ");
                        progressView.setVisibility(View.VISIBLE);
                        progressWork = true;
                    }
                    progressView.setProgress(newProgress * 10);
                }
            }
        });
    }

    /**
     * Substring match of the URL against the stored VIP page path, or against a fixed path
     * fragment when no VIP Page record exists. A null path never matches, because
     * StringUtils.contains returns false for a null search string.
     */
    private boolean isOnVipPage(String url) {
        return StringUtils.contains(url, vipPage == null?"vip-facilities":vipPage.getPath());
    }

    /**
     * Builds the drawer list from the application's menu items. HOME items only close the drawer.
     * LINK items open VipPageActivity for a result, and every other action goes to
     * NavigationUtils.goToMenuDescription. Each click closes the drawer and is tracked with the
     * item label.
     */
    private void initMenu() {
        final MenuItemAdapter adapter = new MenuItemAdapter(this, getAApplication(), getAApplication().getMenuItems());
        menuListItem.setAdapter(adapter);
        menuListItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final MenuItem item = (MenuItem) adapter.getItem(position);
                // Items without extra data raise a NullPointerException in this debug log line.
                // The exception is caught so the click still proceeds.
                try {
                    Log.d(TAG, "onItemClick: " + item.getActionExtraData().getData());
                } catch (NullPointerException e) {
                    Log.w(TAG, e.toString());
                }
                if (!MenuAction.HOME.name().equals(item.getAction())) {
                    if (MenuAction.LINK.name().equals(item.getAction())) {
                        Intent intent = new Intent(OffersActivity.this, VipPageActivity.class);
                        startActivityForResult(intent, VipPageActivity.REQ_CODE);
                    } else {
                        NavigationUtils.goToMenuDescription(OffersActivity.this, item);
                    }
                }
                drawerLayout.closeDrawer(Gravity.LEFT);
                final Tracker tracker = getAApplication().getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("MenuItem")
                        .setAction("clickItem")
                        .setLabel(item.getLabel())
                        .build());
            }
        });

    }

    /**
     * Sets up the toolbar as the action bar, the animated menu icon, and the drawer listener that
     * slides the content along with the drawer. The home shortcut also leads to toMainPage. The
     * background starts with the OFFERS page settings, and onPageStarted changes it later.
     */
    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void onClick(View v) {
                // The icon animation is started and then the final icon state is set directly.
                // Which state is set, and whether the drawer opens or closes, depends on
                // isDrawerOpened.
                materialMenu.animateIconState(MaterialMenuDrawable.IconState.ARROW);
                if (isDrawerOpened) {
                    materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });
        materialMenu = new MaterialMenuDrawable(this, getResources().getColor(R.color.grey), MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        relativeLayoutAllContent = (RelativeLayout) findViewById(R.id.content);
        imageLogoOnDrawerOpening = (ImageView)findViewById(R.id.imageLogoOnDrawerOpening);
        imageLogoOnDrawerOpening.setAdjustViewBounds(true);
        drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this, drawerLayout, R.string.next, R.string.next) {
            @Override
            @SuppressLint("NewApi")
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content moves right by the visible part of the drawer. For example, a 300 px
                // drawer at offset 0.5 moves it 150 px.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                // setTranslationX exists from HONEYCOMB on. Older devices use a zero-length
                // TranslateAnimation from lastTranslate, with fillAfter so the offset stays in
                // place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    relativeLayoutAllContent.setTranslationX(moveFactor);
                } else
                {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    relativeLayoutAllContent.startAnimation(anim);
                    lastTranslate = moveFactor;
                }
                // marginLeftMain is the width of content still uncovered. The logo appears only
                // once that width is at most a third of the content, and its width is capped to
                // it. For example, with 900 px content and a 700 px drawer at offset 1.0, 200 is
                // at most 300, so the logo shows with a maximum width of 200 px.
                int marginLeftMain = relativeLayoutAllContent.getWidth() - (int)(drawerView.getWidth() * slideOffset);
                if(marginLeftMain > (relativeLayoutAllContent.getWidth()/3)){
                    imageLogoOnDrawerOpening.setVisibility(View.GONE);
                }else{
                    imageLogoOnDrawerOpening.setVisibility(View.GONE);
                    imageLogoOnDrawerOpening.setMaxWidth((int) (relativeLayoutAllContent.getWidth() - (drawerView.getWidth() * slideOffset)));
                    imageLogoOnDrawerOpening.setVisibility(View.VISIBLE);
                }
            }

            // When the drawer is fully open, the logo is fitted to the gap between the drawer edge
            // and the content width.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isDrawerOpened = true;
                imageLogoOnDrawerOpening.setVisibility(View.GONE);
                imageLogoOnDrawerOpening.setMaxWidth(relativeLayoutAllContent.getWidth() - drawerView.getWidth());
                imageLogoOnDrawerOpening.setVisibility(View.VISIBLE);
            }


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isDrawerOpened = false;
                imageLogoOnDrawerOpening.setVisibility(View.GONE);
            }
        });

        toolbarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMainPage();
            }
        });
        initToolBarBackground(PageType.OFFERS);
    }

    /**
     * Finds the Page record whose location equals the page type name and loads its image as the
     * toolbar background through Volley's ImageLoader, limited to 96 px in height. With no record,
     * the background is removed. With a title, the title text is hidden and the logo is shown;
     * with a blank title, the logo is also shown. Only the image URL is read from the record
     * before the Realm closes, and the image itself arrives later in the listener.
     */
    private void initToolBarBackground(PageType pageType) {
        DorteLioApplication app = getAApplication();
        Realm realm = Realm.getInstance(getBaseContext());
        Page pageEntity = getCurrentPageEntity(pageType, realm);
        try {
            if (pageEntity == null) {
                Log.w(TAG, " not found page properties for " + pageType.name());
                toolbar.setBackgroundDrawable(null);
                setDefaultToolbarLogo();
            } else {
                if(!StringUtils.isBlank(pageEntity.getTitle())){
                    toolbarTitle.setVisibility(View.GONE);
                    toolbarLogo.setVisibility(View.VISIBLE);
                }else{
                    setDefaultToolbarLogo();
                }
                ImageLoader imageLoader = new ImageLoader(app.getQueue(), app.getImageCache());
                imageLoader.get(pageEntity.getImageUrl(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        Bitmap resultBitmap = response.getBitmap();
                        BitmapDrawable d = new BitmapDrawable(getResources(), resultBitmap);
                        toolbar.setBackgroundDrawable(d);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error" + error.toString());
                        toolbar.setBackgroundDrawable(null);
                    }
                }, 0, 96, ImageView.ScaleType.FIT_START);
            }
        } finally {
            realm.close();
        }
    }

    private void setDefaultToolbarLogo() {
        toolbarLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Page.location holds a PageType name such as OFFERS or VIP, and the first match is used.
     */
    private Page getCurrentPageEntity(PageType pageType, Realm realm) {
        return realm.where(Page.class).equalTo("location", pageType.name()).findFirst();
    }

    /**
     * Registers for the four local broadcasts handled by OfferIntentReceiver. The receiver is
     * unregistered only in onDestroy, so it still runs while the activity is paused.
     */
    private void initReceiver() {
        Log.d("Offer", "Register receiver");
        broadcastHelper = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new OfferIntentReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dortelio.location.received");
        intentFilter.addAction("com.dortelio.location.disabled");
        intentFilter.addAction("com.dortelio.location.enabled");
        intentFilter.addAction("com.dortelio.init.done");

        broadcastHelper.registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Unregisters the receiver that initReceiver registered, so no broadcast reaches an activity
     * that has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Offers", "On Destroy");
        broadcastHelper.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Stores the WebView back/forward list so restoreState in onCreate can bring it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        offersView.saveState(outState);
    }

    /**
     * Back walks the WebView history first and finishes the activity only when no history is left.
     */
    @Override
    public void onBackPressed() {
        if(offersView.canGoBack() ) {
            Log.d(TAG, "onBackPressed: offersView.canGoBack()");
            offersView.goBack();
        } else {
            Log.d(TAG, "onBackPressed: finish()");
            finish();
        }
    }

    /**
     * Overrides the BaseActivity hook to reload the list URL with fresh coordinates. Unlike
     * toMainPage, it keeps the history.
     */
    @Override
    void wifiOn() {
        String url = getOffersUrl();
        Log.d(TAG, "Read from url " + url);
        offersView.loadUrl(url);
    }

    /**
     * Returns null when the intent has no such extra. StringUtils.isBlank treats null as blank.
     */
    private String getOffersUrlFromIntent() {
        return getIntent().getStringExtra("com.dortelio.offers.url");
    }

    /**
     * Chooses the base URL in this order: the application's GCM offers URL, then the intent extra,
     * then the last URL saved by PropertyHelper. Latitude and longitude are appended after &, and
     * each is 0.0 when no location is known. For example, a base of ...?list=1 becomes
     * ...?list=1&lat=0.0&lon=0.0.
     */
    private String getOffersUrl() {
        String url;
        String gcmOffer = getAApplication().getGcmOffersUrl();
        if (StringUtils.isNotBlank(gcmOffer)) {
            url = gcmOffer;
        } else {
            if (StringUtils.isBlank(getOffersUrlFromIntent())) {
                url = PropertyHelper.getLastOfferUrl(this);
            } else {
                url = getOffersUrlFromIntent();
            }
        }
        Location location = getAApplication().getLastLocation();
        double latitude = location == null ? 0.0 : location.getLatitude();
        double longitude = location == null ? 0.0 : location.getLongitude();
        Log.d(TAG, "getOffersUrl: " + " latitude: " + latitude + " longitude: " + longitude);
        return url.concat("&lat=").concat(String.valueOf(latitude)).concat("&lon=").concat(String.valueOf(longitude));
    }

    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }

    /**
     * Opens InitWifiActivity with the application's offers URL and background image. With
     * CLEAR_TOP, any activities above an existing InitWifiActivity in the task are finished.
     */
    private void goToMainScreen() {
        Intent wifiActivity = new Intent(getApplicationContext(), InitWifiActivity.class);
        wifiActivity.putExtra("com.dortelio.offers.url", getAApplication().getOffersUrl());
        wifiActivity.putExtra("com.dortelio.background.img", getAApplication().getBgImageUrl());
        wifiActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(wifiActivity);
    }

    @Override
    public void onStartSharing(ShareBar.Channels channel) {
        // The tap is tracked with the channel's package name as its label, which is empty for a
        // channel with no mapping.
        String packageName = getPackageNameOfChannel(channel);
        final Tracker tracker = getAApplication().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BottomShare")
                .setAction("clickItem")
                .setLabel(packageName)
                .build());
        // The share type is BOTTOM when no single offer is open (currentOffersUrl empty before the
        // first page and on the list and VIP pages), and NONE on an offer page.
        new ShareController().shareOldLogic(callbackManager, packageName,
                OffersActivity.this, currentOffersUrl, "".equals(currentOffersUrl) ? ShareType.BOTTOM : ShareType.NONE);
    }

    /**
     * No channel, or a channel with no case here, yields an empty package name. The SMS case also
     * updates the shared DEFAULT_SMS_PACKAGE.
     */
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
                // From KITKAT on, the user's current default SMS app is queried on each call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    DEFAULT_SMS_PACKAGE = Telephony.Sms.getDefaultSmsPackage(this);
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

    /**
     * Public and static, written only in the SMS case of getPackageNameOfChannel on KITKAT or
     * later. Until then it stays at its initial value.
     */
    public static String DEFAULT_SMS_PACKAGE = "";

    /**
     * Page kinds that onPageStarted assigns: the list, a single offer, the VIP page, and the
     * stored list URL that hands off to LinkActivity.
     */
    enum PageType {OFFERS, OFFER, VIP, LINK}

    /**
     * LocalBroadcastManager delivers on the main thread, so this receiver changes views and starts
     * activities directly.
     */
    private class OfferIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("Offers", "OfferIntentReceiver : " + action);
            // A location fix reloads the list only while the activity is visible. It then clears
            // the GCM offers URL, so later calls to getOffersUrl use the intent extra or the saved
            // URL.
            if ("com.dortelio.location.received".equals(action)) {
                if (!isVisible) {
                    Log.d("Offers", "Activity paused skip intent");
                } else {
                    String url = getOffersUrl();
                    Log.d("Offers", "Offers url : " + url);
                    Log.d("Offers", "Load url : " + url);
                    offersView.loadUrl(url);
                    getAApplication().setGcmOffersUrl("");
                }
            } else if ("com.dortelio.location.disabled".equals(action)) {
                // The settings dialog is shown unless the last resume already found geolocation
                // off. The dialog is kept so the location-enabled broadcast can dismiss it.
                Log.d("WifiStateReceiver", "Intents.ACTION_LOCATION_DISABLED");
                if (!userGoToSettings) {
                    AlertDialog.Builder builder = Utils.showLocationSettingDialog(OffersActivity.this);
                    locationSettingDialog = builder.show();
                }
            } else if ("com.dortelio.location.enabled".equals(action)) {
                // If the dialog is showing, it is dismissed and cleared. Otherwise OffersActivity
                // is started again with CLEAR_TOP.
                Log.d("WifiStateReceiver", "Intents.ACTION_LOCATION_ENABLED");
                if (locationSettingDialog != null && locationSettingDialog.isShowing()) {
                    locationSettingDialog.dismiss();
                    locationSettingDialog = null;
                } else {
                    Intent offersActivity = new Intent(getApplicationContext(), OffersActivity.class);
                    offersActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(offersActivity);
                }
            } else if ("com.dortelio.init.done".equals(action)) {
                // When init completes, the badge is refreshed only if the boolean data extra is
                // present and true.
                if (intent.hasExtra("com.dortelio.offers.data")
                        && intent.getBooleanExtra("com.dortelio.offers.data", false)) {
                    refreshCounter();
                }
            }
        }
    }
}
