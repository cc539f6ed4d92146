/*
 * Base screen for activities that react to connectivity. While resumed, it registers a new
 * InternetReceiver both as a system receiver for connectivity broadcasts and as the subject it
 * observes, and it removes both in onPause. Each reported state is stored in a static field shared
 * by every subclass. That state puts an offline cover fragment tagged "FragmentCap" over the
 * content frame, or pops it when the device is back online. Subclasses implement wifiOn, and slide
 * transitions depend on a static counter set in onCreate and advanced in onStart.
 */
package com.dortelio.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.dortelio.R;
import com.dortelio.observer.internet.InternetReceiver;
import com.dortelio.observer.internet.OnInternetStateChangeListener;
import com.dortelio.observer.internet.SubjectInternet;
import com.dortelio.ui.fragment.FragmentCap;

public abstract class BaseActivity extends ActionBarActivity implements OnInternetStateChangeListener {
	private static final String KEY_INTERNET_STATE = "kis";
	private static final String TAG = "BaseActivity";
	/**
	 * Shared by every subclass: it is 1 after a fresh onCreate, and 2 once the activity is
	 * restored or has started once, so only later starts play the right-slide transition.
	 */
	private static byte onStartCount = 0;
	/**
	 * Holds the last state seen (1, 0 or -1, logged as WIFI, MOBILE and OFFLINE). It is static, so
	 * a newly resumed activity inherits it, and it is 0 before any report.
	 */
	protected static int internetState;

	private InternetReceiver internetReceiver;
	private SubjectInternet internetSubject;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onStartCount = 1;
		// A fresh creation slides in from the left, while a recreated activity skips that and
		// marks the counter as already started.
		if (savedInstanceState == null) {
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		} else {
			onStartCount = 2;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Example: the first start after a fresh create sees 1 and only raises it to 2, while a
		// return from a stop sees 2 and plays the right-slide transition.
		if (onStartCount > 1) {
			overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		} else if (onStartCount == 1) {
			onStartCount++;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerInternetObserver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterInternetObserver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_INTERNET_STATE, internetState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Because the key is checked first, getInt's -1 default is never used, and a bundle
		// without the key leaves the static value as it was.
		if (savedInstanceState.containsKey(KEY_INTERNET_STATE)) {
			internetState = savedInstanceState.getInt(KEY_INTERNET_STATE, -1);
		}
	}

	private void registerInternetObserver() {
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Creates a new receiver on every resume, paired with the unregister in onPause, so the
		// activity listens only while it is in the foreground.
		internetReceiver = new InternetReceiver();
		registerReceiver(internetReceiver, intentFilter);
		internetSubject = internetReceiver;
		internetSubject.registerObserver(this);
		// Replays the stored state at once so the cover fragment matches it before any new
		// broadcast arrives.
		onInternetStateChange(internetState);
	}

	private void unregisterInternetObserver() {
		internetSubject.removeObserver(this);
		unregisterReceiver(internetReceiver);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When the offline cover is showing, Back pops it and finishes the activity instead of
		// returning to the content underneath.
		if (getSupportFragmentManager().findFragmentByTag("FragmentCap") == null) {
			Log.d(TAG, "onBackPressed: getSupportFragmentManager().findFragmentByTag(FragmentCap.TAG) == null");
			super.onBackPressed();
		} else {
			Log.d(TAG,
					"onBackPressed: getSupportFragmentManager().findFragmentByTag(FragmentCap.TAG) != null");
			getSupportFragmentManager().popBackStack();
			finish();
		}
	}

	@Override
	public void onInternetStateChange(int state) {
		// Any value other than 1, 0 or -1 falls through and changes neither the stored state nor
		// the UI.
		switch (state) {
			case 1: {
				internetState = 1;
				Log.d(TAG, "onInternetStateChange: WIFI");
				initInternetWarning(false);
				wifiOn();
				break;
			}
			case 0: {
				internetState = 0;
				Log.d(TAG, "onInternetStateChange: MOBILE");
				initInternetWarning(false);
				break;
			}
			case -1: {
				internetState = -1;
				Log.d(TAG, "onInternetStateChange: OFFLINE");
				initInternetWarning(true);
				break;
			}
		}
	}

	/**
	 * Hiding pops the top back-stack entry only if a FragmentCap exists, and showing adds one only
	 * if none exists, so repeated reports of the same state never stack covers.
	 */
	protected synchronized void initInternetWarning(boolean showWarning) {
		if (!showWarning) {
			Fragment fragmentCap = getSupportFragmentManager().findFragmentByTag("FragmentCap");
			if (fragmentCap != null) {
				getSupportFragmentManager().popBackStack();
			}
		} else {
			Fragment fragmentCap = getSupportFragmentManager().findFragmentByTag("FragmentCap");
			if (fragmentCap == null) {
				// Uses commitAllowingStateLoss so the cover can still be committed after the
				// instance state has been saved, without throwing.
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame, new FragmentCap(), "FragmentCap")
						.addToBackStack(null)
						.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Called only when state 1 is reported, including the replay done in onResume.
	 */
	abstract void wifiOn();
}
