/*
 * Shows one menu entry on its own page: the entry is found by an int id in the launching intent's
 * extras, its description HTML is rendered in a WebView over an optional network background image,
 * and the entry's action string picks the extra UI, such as a mail button, a like view or loading
 * a URL stored in Realm. onCreate sets up the toolbar and background before the action switch,
 * because later branches and the scroll-indicator check read menuBg, which stays null when there
 * is no background URL. Share-channel taps arrive from the ShareBar fragment through
 * onStartSharing, which logs an analytics event and hands a package name to ShareController.
 * onActivityResult forwards results to the like view and the callback manager, then records
 * successful shares.
 */
package com.dortelio.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dortelio.DorteLioApplication;
import com.dortelio.R;
import com.dortelio.controller.ShareController;
import com.dortelio.entity.ActionData;
import com.dortelio.entity.EmailData;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuAction;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.ShareType;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inthecheesefactory.lib.fblike.widget.FBLikeView;

import io.realm.Realm;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the ShareBar listener so that taps in an embedded share bar arrive in onStartSharing.
 */
public class MenuDescriptionActivity extends BaseActivity
        implements ShareBar.OnFragmentInteractionListener {
    private static final String TAG = "MenuDescriptionActivity";

    /**
     * Created in onCreate and used both for the share call in onStartSharing and for forwarding
     * results in onActivityResult.
     */
    private CallbackManager sharingCallback;

    /**
     * Static and shared by every instance; rewritten with the system default SMS package each time
     * SMS is picked on KitKat or later.
     */
    public static String DEFAULT_SMS_PACKAGE = "";

    private ScrollView scrollView;
    private WebView webView;
    /**
     * Stays null unless initBackground found a non-blank background URL, so every read in this
     * class checks for null.
     */
    private NetworkImageView menuBg;
    private View toolbalMainBlock;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_description);

        sharingCallback = CallbackManager.Factory.create();
        scrollView = (ScrollView) findViewById(R.id.menu_scroll_view);

        initToolbar();

        // The launching intent must carry extras; a missing key gives 0 from getInt, and that id
        // is matched against getId of the application's menu list.
        final int menuId = getIntent().getExtras().getInt("com.dortelio.menu.id");

        // CollectionUtils.find returns the first match or null, and the code below dereferences
        // menuItem, so the id must exist in the list.
        MenuItem menuItem = CollectionUtils.find(getAApplication().getMenuItems(),
                new Predicate<MenuItem>() {
            @Override
            public boolean evaluate(MenuItem object) {
                return menuId == object.getId();
            }
        });

        // This must run before the MAIL_TO and LINK branches, because they check menuBg for
        // null.
        initBackground(menuItem);

        webView = (WebView) findViewById(R.id.menu_description_content);
        // A transparent WebView lets the background image show through; without a background the
        // page gets a white fill.
        if(StringUtils.isNotBlank(menuItem.getBackgroundUrl())){
            webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            webView.setBackgroundColor(Color.WHITE);
        }

        // A tapped link inside the description opens in an external viewer through ACTION_VIEW;
        // returning true for every URL, blank ones included, keeps the WebView on its current
        // page.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(StringUtils.isNotBlank(url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished: " + url);
            }
        });

        // The description is loaded before the action switch, so in the LINK branch loadUrl
        // replaces it with the stored list page.
        showContent(menuItem);

        Log.d(TAG, "menuItem.getAction() " + menuItem.getAction());
        Log.d(TAG, "menuItem.getAction() description " + menuItem.getDescription());
        // Enum.valueOf throws IllegalArgumentException for a string that names no MenuAction
        // constant and NullPointerException for null; a constant with no case here adds no extra
        // UI.
        switch (MenuAction.valueOf(menuItem.getAction())) {
            case MAIL_TO:

                if (menuBg != null) {
                    menuBg.setVisibility(View.GONE);
                }

                // The mail button appears only when extra data exists and both its label and its
                // address are non-blank; otherwise the page shows just the description.
                final ActionData actionExtraData = menuItem.getActionExtraData();

                if (actionExtraData != null) {
                    final String actionLabel = actionExtraData.getLabel();
                    final String actionData = actionExtraData.getData();
                    final EmailData emailData = actionExtraData.getEmailData();

                    if (!StringUtils.isBlank(actionLabel) && !StringUtils.isBlank(actionData)) {
                        final Button actionBtn = (Button) findViewById(R.id.menu_custom_action);
                        actionBtn.setText(actionLabel);
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message/rfc822 type asks for mail-capable apps, and
                                // EXTRA_EMAIL takes an array, here holding the single address from
                                // the extra data.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("message/rfc822");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {actionData});
                                if(emailData != null) {
                                    if (StringUtils.isNotBlank(emailData.getSubject())) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, emailData.getSubject());
                                    }
                                    if (StringUtils.isNotBlank(emailData.getText())) {
                                        intent.putExtra(Intent.EXTRA_TEXT, emailData.getText());
                                    }
                                }
                                // The chooser is titled with the button label, and the activity
                                // finishes right after launching it, so leaving the mail app does
                                // not return to this page.
                                MenuDescriptionActivity.this.startActivity(Intent.createChooser(intent, actionLabel));
                                finish();
                            }
                        });
                        actionBtn.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case SHARING:
                final LinearLayout layout =
                        (LinearLayout) findViewById(R.id.menu_sharing_toolbar);

                ActionData sharingExtraData = menuItem.getActionExtraData();

                if (sharingExtraData != null) {
                    if (StringUtils.isNotBlank(sharingExtraData.getLabel())) {
                        final String data = sharingExtraData.getLabel();
                    }
                }
                break;
            case FACEBOOK_LIKE:
                // getActionExtraData is dereferenced without a check, so a FACEBOOK_LIKE entry
                // needs extra data whose data field holds the page object id.
                final FBLikeView likeView = (FBLikeView) findViewById(R.id.menu_fb_like);

                likeView.setVisibility(View.VISIBLE);
                likeView.getLikeView().setObjectIdAndType(menuItem.getActionExtraData().getData(),
                        LikeView.ObjectType.PAGE);

                // Like failures are only logged; the like view stays visible.
                likeView.getLikeView().setOnErrorListener(new LikeView.OnErrorListener() {
                    @Override
                    public void onError(FacebookException e) {
                        Log.e("FBLike", "Can not like", e );
                    }
                });

                break;
            case LINK:
                Log.d(TAG, "case LINK");
                if (menuBg != null) {
                    menuBg.setVisibility(View.GONE);
                }
                // The list URL is read from the first stored InitialResponse before the Realm
                // instance is closed, and is then loaded in place of the description.
                final Realm realm = Realm.getInstance(getBaseContext());
                InitialResponse initialResponse = realm.where(InitialResponse.class).findFirst();
                webView.loadUrl(initialResponse.getListUrl());
                realm.close();
                break;
        }
    }

    /**
     * Wraps the description in a small HTML page whose head declares font faces from the app
     * assets, loads it, then starts the check for whether the page overflows the screen.
     */
    private void showContent(MenuItem menuItem) {
        webView.getSettings().setDefaultFontSize(18);


        // The first %s receives the head block and the second the description, which goes in as
        // raw HTML, so its markup is rendered.
        final String html = "<html>%s<body style=\"padding: 10px;\"> <p align=\"center\"><font face=\"Nationale-Regular\">%s</font></p> </body></html>";
        final String head = "<head>" +
                "            <style>" +
                "                @font-face {" +
                "                    font-family: 'Nationale-Regular';" +
                "                    src: url('font/Nationale-Regular.ttf');" +
                "                }" +
                "                @font-face {" +
                "                    font-family: 'Nationale-Bold';" +
                "                    src: url('font/Nationale-Bold.ttf');" +
                "                }" +
                "                @font-face {" +
                "                    font-family: 'Nationale-DemiBold';" +
                "                    src: url('font/Nationale-DemiBold');" +
                "                }" +
                "            </style>" +
                "    </head>";

        webView.loadDataWithBaseURL("file:///android_asset/", String.format(html, head, menuItem.getDescription()), "text/html", "utf-8", null);

        showScrollIndicatorWhenKnownWebViewHeight();
    }

    @Override
    void wifiOn() {

    }

    /**
     * The image is fetched through a Volley ImageLoader built on the application's shared request
     * queue and image cache; for a null entry or a blank URL, menuBg stays null and the image view
     * is never looked up.
     */
    private void initBackground(MenuItem menuItem) {
        if (menuItem != null && !StringUtils.isBlank(menuItem.getBackgroundUrl())) {
            menuBg = (NetworkImageView) findViewById(R.id.menu_item_bg);
            // FIT_CENTER scales the whole image into the view while keeping its aspect ratio.
            menuBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            menuBg.setImageUrl(menuItem.getBackgroundUrl(),
                    new ImageLoader(getAApplication().getQueue(),
                            getAApplication().getImageCache()));
        }
    }

    /**
     * Replaces the action bar with the layout's toolbar, clears its title and uses a thin black
     * MaterialMenuDrawable as the navigation icon, whose tap finishes the activity.
     */
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        toolbalMainBlock = findViewById(R.id.toolbar_main_block_wrapper);
        toolbalMainBlock.setVisibility(View.VISIBLE);

        final MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, getResources()
                .getColor(android.R.color.black), MaterialMenuDrawable.Stroke.THIN);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The drawable is put in its X state after it is attached, so the navigation button shows
        // a close cross.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.X);

    }

    /**
     * Waits for a pre-draw pass in which the WebView has a nonzero measured height, then compares
     * the scroll view height with background plus WebView height and plays the indicator animation
     * only when the content is taller.
     */
    private void showScrollIndicatorWhenKnownWebViewHeight() {
        final ViewTreeObserver viewTreeObserver =
                webView.getViewTreeObserver();

        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                float webViewHeight = webView.getMeasuredHeight();


                // Passes before the WebView is measured report 0 and keep the listener; the first
                // nonzero pass removes it, so the check runs once.
                if (webViewHeight != 0) {
                    webView.getViewTreeObserver().removeOnPreDrawListener(this);

                    LinearLayout allContent = (LinearLayout) findViewById(R.id.menu_scroll_content);
                    float contentHeight = allContent.getHeight();

                    float scrollViewHeight = scrollView.getHeight();

                    int backgroundHeight = menuBg != null ? menuBg.getHeight() : 0;
                    // For example, a 1200 px scroll view with a 500 px background and an 800 px
                    // WebView gives 1200 < 1300, so the indicator shows; with no background the
                    // sum is 800 and it stays hidden.
                    boolean moreThanOnePage = (scrollViewHeight < backgroundHeight + webViewHeight);

                    if (moreThanOnePage) {
                        showScrollindicator();
                    }
                }


                // Returning false cancels the current frame's drawing, on every pass while the
                // listener is attached, including the one that removes it.
                return false;
            }
        });
    }

    /**
     * Plays the hide animation on the indicator, making it visible when the animation starts and
     * invisible when it ends, so it appears once and then vanishes.
     */
    private void showScrollindicator() {
        final ImageView scrollIndicator = (ImageView) findViewById(R.id.menu_scroll_indicator);
        Animation an = AnimationUtils.loadAnimation(this, R.anim.hide_element_anim);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                scrollIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scrollIndicator.startAnimation(an);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the like view and to the callback manager before the
        // request-code checks, so each can handle the results it owns.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("SHARE", String.format(">>> code %s, result %s, extra %s",
                requestCode, resultCode, data != null ? data.getExtras() : data));
        FBLikeView.onActivityResult(requestCode, resultCode, data);
        sharingCallback.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 with RESULT_OK is credited to the fixed package string below, 1001 to
        // the default SMS package found as in onStartSharing, and 1002 is only logged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            ShareController.trackingShareSuccess(this, "com.twitter.android");
        }
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            String packageName;
            // Telephony.Sms.getDefaultSmsPackage exists only from KitKat on, so older devices fall
            // back to a fixed package name.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                packageName = Telephony.Sms.getDefaultSmsPackage(this);
            } else {
                packageName = "com.android.mms";
            }
            ShareController.trackingShareSuccess(this, packageName);
        }

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "com.instagram RESULT_OK");
        }

        if (requestCode == 1002 && resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "com.instagram RESULT_CANCELED");
        }


    }

    /**
     * The cast requires the app to run with DorteLioApplication as its Application class.
     */
    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }

    @Override
    public void onStartSharing(ShareBar.Channels channel) {
        Log.e("SHARE", String.format(">>> Sharing channel %s", channel.toString()));

        // Every Channels constant has a case below that sets this.
        String packageName = "";

        switch (channel) {
            case EMAIL:
                packageName = "com.google.android.gm";
                break;
            case FB:
                packageName = "com.facebook.katana";
                break;
            case WHATSUP:
                packageName = "com.whatsapp";
                break;
            case SMS:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and later the default SMS app is also stored in the static field.
                    DEFAULT_SMS_PACKAGE = Telephony.Sms.getDefaultSmsPackage(this);
                    packageName = DEFAULT_SMS_PACKAGE;
                } else {
                    packageName = "com.android.mms";
                }
                break;
            case TWITTER:
                packageName = "com.twitter.android";
                break;
            case INSTAGRAM:
                packageName = "com.instagram.android";
                break;
        }

        Tracker tracker = getAApplication().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("BottomShare")
                .setAction("clickItem")
                .setLabel(packageName)
                .build());

        // The callback manager is passed so that a share made through the Facebook SDK reports
        // back through onActivityResult.
        new ShareController().shareOldLogic(sharingCallback, packageName, this, "", ShareType.BOTTOM);

    }
}
