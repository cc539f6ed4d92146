/*
 * Start-up screen that looks for a referral link the app was opened with, stores it as a single
 * ReferralBranch record in Realm, and starts app initialization once Google Play services are
 * available. onStart checks four sources: Facebook deferred app links, an intent URI containing
 * "fb.me", App Links metadata and a Branch session. A 10 s timer starts initialization if none of
 * them has set isInited. Progress comes back as local broadcasts: cache-ready or done fade the
 * logo out and open the welcome or offers screen, while failure finishes with a toast.
 */
package com.dortelio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import bolts.AppLinks;

import com.dortelio.DorteLioApplication;
import com.dortelio.InitService;
import com.dortelio.PropertyHelper;
import com.dortelio.R;
import com.dortelio.RefreshOffersService;
import com.dortelio.entity.ReferralBranch;
import com.dortelio.utils.Utils;
import com.dortelio.utils.WebViewUtil;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.Realm;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InitWifiActivity extends AppCompatActivity {
	private static final String TAG = "InitWifi";
	private ImageView dorteLioLogo;
	private View logoContainer;
	private ImageView defaultLogo;
	private InitializeStatusReceiver receiver;
	private LocalBroadcastManager broadcastHelper;
	private Branch branch;

	/**
	 * Set by whichever link source starts initialization; the App Links, Branch and timer paths
	 * read it so they don't start it again.
	 */
	private AtomicBoolean isInited = new AtomicBoolean(false);

	@Override
	protected void onStart() {
		super.onStart();

		// fall back to starting the app if nothing has initialized it in time
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 10000 ms after each onStart, on the thread that created the Handler, and
				// starts initialization if no link source has set the flag.
				if (!isInited.get()) {
					startInitApp();
				}
			}
		}, 10000);

		//fetch deep link from facebook
		AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				//process applink data
				if (appLinkData != null) {
					// Only a non-null deferred link is saved and starts initialization; a null
					// result leaves the job to the other sources or the timer.
					Log.d(TAG, "appLinkData " + appLinkData.getTargetUri());
					saveReferralToRealm(appLinkData.getTargetUri());
					Log.d(TAG, "appLinkData " + appLinkData.getRef());
					Log.d(TAG, "appLinkData " + appLinkData.getArgumentBundle());
					Log.d(TAG, "appLinkData " + appLinkData.getRefererData());
					startInitApp();
					isInited.set(true);
				}
			}
		});

		// A URI containing "fb.me" is saved and starts initialization without reading the flag
		// first.
		if (getIntent().getData() != null && getIntent().getData().toString().contains("fb.me")) {
			saveReferralToRealm(getIntent().getData());
			isInited.set(true);
			startInitApp();
		}

		// Try parsing the App Links metadata from the App Link
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		// Skipped when an earlier source has already set the flag.
		if (targetUrl != null && !isInited.get()) {
			Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
			saveReferralToRealm(targetUrl);
			isInited.set(true);
			startInitApp();
		}

		branch = Branch.getInstance(getApplicationContext());
		Log.d(TAG, "Branch. init session");
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				Log.d(TAG, "Branch. onInitFinished  " + referringParams + ", Error " + error);
				// Branch parameters are saved only when they carry offerId, but initialization
				// still starts here if nothing else has, even on an error or with no parameters.
				if (referringParams != null && referringParams.has("offerId")) {
					saveReferralToRealm(referringParams);
				}
				if (!isInited.get()) {
					startInitApp();
					isInited.set(true);
					Log.i("Branch", "deep link data: " + referringParams);
				}
			}
		}, getIntent().getData(), this);

		try {
			Log.d(TAG, ">>> getIntent().getData() " + getIntent().getData());
			Log.d(TAG, ">>> getIntent().getExtras() " + getIntent().getExtras());
		} catch (Exception e) {
		}

	}

	private void saveReferralToRealm(final Uri targetUrl) {
		Realm dao;
		try {
			dao = Realm.getInstance(getBaseContext());
		} catch (RealmMigrationNeededException e) {
			Log.w(TAG, "Get migration error, remove all data from realm!");
			Realm.deleteRealmFile(this);
			dao = Realm.getInstance(this);
		}
		try {
			dao.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					// Clearing first keeps at most one ReferralBranch. Missing query parameters
					// are stored as null, and a failure while creating the record is only logged,
					// so the clear still commits.
					realm.clear(ReferralBranch.class);
					try {
						ReferralBranch ref = realm.createObject(ReferralBranch.class);
						String offerID = targetUrl.getQueryParameter("offerId");
						ref.setOfferId(offerID);
						ref.setChannel(targetUrl.getQueryParameter("channel"));
						ref.setToken(targetUrl.getQueryParameter("token"));
					} catch (Exception ex) {
						Log.e("DAO", "can not save ref ", ex);
					}
				}
			});
		} finally {
			Log.d(TAG, "Referral saved!");
			if (dao != null) {
				dao.close();
			}
		}
	}

	private void saveReferralToRealm(final JSONObject referringParams) {
		Realm dao = Realm.getInstance(getBaseContext());
		try {
			dao.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {

					try {
						// A JSONException from getString and any other failure are caught and
						// logged, so the transaction commits whatever was done before the failure.
						realm.clear(ReferralBranch.class);
						ReferralBranch ref = realm.createObject(ReferralBranch.class);
						String offerId = referringParams.getString("offerId");
						ref.setOfferId(offerId);
						if (referringParams.has("channel")) {
							ref.setChannel(referringParams.getString("channel"));
						}
						if (referringParams.has("token")) {
							ref.setToken(referringParams.getString("token"));
						}
						// When offerId is a portal web address ending in "?sharingToken=abc", the
						// id comes from Utils.extractOffersIdFromWeb and the token becomes "abc",
						// replacing the values set above.
						if (StringUtils.contains(offerId, "app.offers-portal.example")) {
							String realOfferId = Utils.extractOffersIdFromWeb(offerId);
							String token = Uri.parse(offerId).getQueryParameter("sharingToken");
							ref.setOfferId(realOfferId);
							ref.setToken(token);
						}
					} catch (JSONException ex) {
						Log.e("Branch", "Can not parse json", ex);
					} catch (Exception e) {
						Log.e("DAO", "can not save ref ", e);
					}
				}
			});
		} finally {
			Log.d(TAG, "Referral saved!");
			dao.close();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls, including those in onStart, read
		// the new link data.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (!checkGeolocation()) {
			return;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppEventsLogger.activateApp(this);

		setContentView(R.layout.activity_init_wifi);
		dorteLioLogo = (ImageView) findViewById(R.id.main_dortelio_logo);
		logoContainer = findViewById(R.id.main_logoContainer);
		defaultLogo = (ImageView) findViewById(R.id.defaultLogoContainer);

		// Registered here and unregistered in onDestroy, so status broadcasts reach the activity
		// for its whole life, even while it is stopped.
		receiver = new InitializeStatusReceiver();
		broadcastHelper = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dortelio.offer.cache.init");
		intentFilter.addAction("com.dortelio.init.failed");
		intentFilter.addAction("com.dortelio.init.done");
		broadcastHelper.registerReceiver(receiver, intentFilter);

		try {
			Log.d(TAG, ">>> getIntent().getData() " + getIntent().getData());
			Log.d(TAG, ">>> getIntent().getExtras() " + getIntent().getExtras());
		} catch (Exception e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with activateApp in onCreate.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastHelper.unregisterReceiver(receiver);
	}

	/**
	 * A flagActivity of -1 adds no intent flags, and every caller here passes -1.
	 */
	private void goToOffers(final int flagActivity) {
		Animation animationOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_fade_out);
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
				Log.d(TAG, "START ANIMATING LOGO!!");
				// The default logo is swapped for the blurred one as the fade begins.
				defaultLogo.setImageResource(R.drawable.logo_default_blur);
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				dorteLioLogo.setVisibility(View.GONE);
				// INVISIBLE keeps the container's space in the layout, while the logo itself is
				// GONE.
				logoContainer.setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						// When PropertyHelper reports a first request, a FirstTimeEnter event is
						// sent and the welcome screen opens; otherwise the offers screen opens.
						if (PropertyHelper.isFirstRequest(getBaseContext())) {
							Tracker tracker = getAApplication().getTracker();
							tracker.send(new HitBuilders.EventBuilder().setCategory("FirstTimeEnter").setAction("enter").build());
							toWelcomeScreen();
						} else {
							toOffers();
						}
					}

					private void toOffers() {
						Intent offersListActivity = new Intent(getApplicationContext(), OffersActivity.class);
						offersListActivity.putExtra("com.dortelio.offer.show.activity.anim", true);
						if (-1 != flagActivity) {
							offersListActivity.addFlags(flagActivity);
						}
						startActivity(offersListActivity);
						// This activity finishes 4000 ms after the offers screen is started, not
						// immediately.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 4000);
					}

					private void toWelcomeScreen() {
						Intent welcomeActivity = new Intent(getApplicationContext(), WelcomeActivity.class);
						startActivity(welcomeActivity);
					}
				}, 1000);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {

			}
		});
		dorteLioLogo.startAnimation(animationOut);
	}

	private void startInitApp() {
		// Initialization starts only when the Play services check passes.
		if (checkPlayServices()) {
			InitService.startInitApp(this);
		}
	}

	private boolean checkGeolocation() {
		// Returns true without checking when the application says the user was already asked to
		// enable location; otherwise it delegates to Utils.checkGeolocation.
		return getAApplication().isAskUserEnableGeo() ? true : Utils.checkGeolocation(this);
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// 9000 is the request code for the resolution dialog. Both failure cases return
				// false, and only an unrecoverable one finishes the activity.
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
				Log.i(TAG, "ERROR " + resultCode);
			} else {
				Log.i(TAG, "This device is not supported.");
				Toast.makeText(this, "Sorry. This device is not supported by Google services.", Toast.LENGTH_LONG).show();
				finish();
			}
			return false;
		}
		Log.i(TAG, "This device is supported.");
		return true;
	}

	private class InitializeStatusReceiver extends BroadcastReceiver {

		public static final String TAG = "InitializeReceiver";

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			Log.d(TAG, "Receive action " + action);
			// Cache-ready and done both move on through goToOffers; done also starts background
			// menu pre-caching and reports a corrupted WebView as a fatal exception hit.
			if ("com.dortelio.offer.cache.init".equals(action)) {
				Log.d(TAG, " ACTION_OFFER_CACHE_INIT ");
				goToOffers(-1);
			} else if ("com.dortelio.init.done".equals(intent.getAction())) {
				RefreshOffersService.startPreCachingMenuBg(getBaseContext());
				if (WebViewUtil.isWebViewCorrupted(getBaseContext())) {
					getAApplication().getTracker().send(new HitBuilders.ExceptionBuilder().setDescription("WebView corrupted!").setFatal(true).build());
				}
				goToOffers(-1);
			} else if ("com.dortelio.init.failed".equals(intent.getAction())) {
				finish();
				// When the reason extra is missing, the toast reads "Sorry. null".
				String errorReason = intent.getStringExtra("com.dortelio.extra.failed.reason");
				Toast.makeText(context, "Sorry. " + errorReason, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Casts the application object; the tracker and geolocation calls rely on it being a
	 * DorteLioApplication.
	 */
	public DorteLioApplication getAApplication() {
		return (DorteLioApplication) getApplication();
	}
}
