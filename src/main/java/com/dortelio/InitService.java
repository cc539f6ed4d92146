/*
 * Runs the app's startup sequence on the IntentService worker thread. It can read a device
 * location, register for a cloud messaging ID, call the initial endpoint, bind the device on the
 * server when the response says it is not yet bound, and then store the returned menu, pages and
 * URLs in Realm, preferences and the application object. Each static start method sends one action
 * string that onHandleIntent dispatches. The location path ends by starting the messaging action,
 * which registers once and then starts the bind action. Results reach other components through
 * local broadcasts, and the static initInProgress flag and lastInitTime gate startInitApp.
 */
package com.dortelio;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dortelio.cache.ImageCacheImpl;
import com.dortelio.entity.ActionData;
import com.dortelio.entity.EmailData;
import com.dortelio.entity.InitialResponse;
import com.dortelio.entity.MenuAction;
import com.dortelio.entity.MenuItem;
import com.dortelio.entity.Page;
import com.dortelio.entity.ReferralBranch;
import com.dortelio.request.LongRequest;
import com.dortelio.request.VoidRequest;
import com.dortelio.utils.IdUtils;
import com.dortelio.utils.Utils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService handles one intent at a time on its worker thread, but Volley responses and the
 * Timer task arrive later on other threads, after onHandleIntent has returned, so instance fields
 * also carry state between those callbacks.
 */
public class InitService extends IntentService {
    private static final String TAG = "InitService";

    /**
     * Sender ID passed to every gcm.register attempt in initializeGMS.
     */
    private static final String API_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Public, and also sent internally by receiveLocation, onConnectionFailed and the
     * geolocation-off branch, so every location path can end here.
     */
    public static final String ACTION_INIT_GMS = "com.dortelio.start.init";

    private static final String ACTION_BIND_DEVICE_TO_OFFERS = "com.dortelio.bind.device";
    /**
     * Sends the same init and bind requests as the foreground bind, but a successful run only logs
     * and never sends the done broadcast.
     */
    private static final String ACTION_BIND_DEVICE_TO_OFFERS_BACKGROUND = "com.dortelio.bind.device.background";

    public static final String LOGO_BLUR_PATH = "main-logo-blur";

    /**
     * Carries the MAC from the start methods to onHandleIntent; the location actions are started
     * without it, so mac is null for them, and they do not use it.
     */
    public static final String EXTRA_MAC_PARAM = "com.dortelio.extra.mac";

    private static final String DATA_CONNECTION_ERROR_BIND = "Can not bind application";
    /**
     * The single %s is filled with the VolleyError's string form.
     */
    private static final String DATA_CONNECTION_ERROR_INIT = "Can not init application. %s";

    private static final String GA_ERROR_INIT = "Can not init google play service";

    /**
     * Handled by refreshCurrentLocation, which connects an existing client instead of building a
     * new LocationClient.
     */
    private static final String ACTION_REFRESH_CURRENT_LOCATION = "com.dortelio.refresh.current.location";
    private static final String ACTION_READ_CURRENT_LOCATION = "com.dortelio.get.current.location";
    /**
     * Reads and broadcasts a location, but its LocationClient has needInit false, so no init
     * follows.
     */
    private static final String ACTION_READ_CURRENT_LOCATION_WITHOUT_INIT = "com.dortelio.get.current.location.no.init";

    private GoogleCloudMessaging gcm;
    /**
     * Filled by jobDone from the response's "url" field; it starts empty and keeps the earlier
     * value when a later response lacks the field.
     */
    private String offersUrl = "";
    private String listUrl = "";

    private String backgroundImageUrl = "";
    /**
     * Overwritten from isBindingSet by each response handler; if getBoolean throws, the assignment
     * is skipped and the previous value stays.
     */
    private boolean binded = false;

    /**
     * Static so it is shared by every caller in the process; set by startInitApp and cleared only
     * by jobDone or jobFailed.
     */
    private static boolean initInProgress = false;
    /**
     * Zero means no init has finished yet, so the first startInitApp call always passes the
     * interval check.
     */
    private static long lastInitTime = 0;

    private RequestQueue queue = null;
    private LocationClient locationClient;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Example: if jobDone finished at 100000 ms, a call at 105000 gives 5000 < 9000 and is
     * rejected, while a call at 109000 gives 9000 and is accepted.
     */
    private static final int MINIMUM_MILLIS_BETWEEN_INIT = 9000;

    /**
     * Returns true only when a location read followed by init was actually queued. Returns false
     * while another init is running, or when the last successful init finished less than
     * MINIMUM_MILLIS_BETWEEN_INIT ago.
     */
    public static boolean startInitApp(Context context) {
        boolean init = false;
        if (!initInProgress) {
            if (System.currentTimeMillis() - lastInitTime >= MINIMUM_MILLIS_BETWEEN_INIT) {
                // The flag is set before startService, so a second call made before the service
                // runs already sees an init in progress.
                initInProgress = true;
                Intent intent = new Intent(context, InitService.class);
                intent.setAction(ACTION_READ_CURRENT_LOCATION);
                context.startService(intent);
                init = true;
            } else {
                Log.w(TAG, "Init already done several seconds previously");
            }
        } else {
            Log.w(TAG, "Init already in progress.");
        }

        return init;
    }

    public static void startBindingDevice(Context context, String mac) {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(ACTION_BIND_DEVICE_TO_OFFERS);
        intent.putExtra(EXTRA_MAC_PARAM, mac);
        context.startService(intent);
    }

    public static void startInitDeviceBackground(Context context) {
        // call background init
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(ACTION_BIND_DEVICE_TO_OFFERS_BACKGROUND);
        // The MAC is read here on the caller's thread and travels in the intent, unlike the
        // location actions, which carry no MAC.
        intent.putExtra(EXTRA_MAC_PARAM, IdUtils.readDeviceMAC(context));
        context.startService(intent);
    }

    public static void startReadLocation(Context context) {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(ACTION_READ_CURRENT_LOCATION_WITHOUT_INIT);
        context.startService(intent);
    }

    /**
     * Used by the location paths to continue into registration and binding; the MAC is read at
     * call time, not when the location was read.
     */
    public static void startInitializeDevice(Context context) {
        String mac = IdUtils.readDeviceMAC(context);

        Intent intent = new Intent(context, InitService.class);
        intent.setAction(ACTION_INIT_GMS);
        intent.putExtra(EXTRA_MAC_PARAM, mac);
        context.startService(intent);

    }

    public InitService() {
        // The name is used for the IntentService worker thread.
        super(InitService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Created lazily and reused for later intents while this service instance stays alive.
        if (gcm == null) {
            gcm = GoogleCloudMessaging.getInstance(this);
        }
        if (queue == null) {
            // The queue comes from the application object, so these requests share it with the
            // rest of the app.
            queue = getAApplication().getQueue();
        }
        if (intent != null) {
            String action = intent.getAction();

            String mac = intent.getStringExtra(EXTRA_MAC_PARAM);

            Log.d(TAG, "MAC ADDRESS: " + mac);

            // A stored registration ID decides the branch: with none, initializeGMS registers
            // first and then starts binding; with one, it goes straight to the init and bind
            // check.
            if (ACTION_INIT_GMS.equals(action)) {
                String regId = PropertyHelper.getRegId(this);
                if (StringUtils.isEmpty(regId)) {
                    initializeGMS(mac);
                } else {
                    // init gms already performed
                    // call bind
                    checkIsDeviceInit(mac);
                }
            } else if (ACTION_BIND_DEVICE_TO_OFFERS.equals(action)) {
                checkIsDeviceInit(mac);
            } else if (ACTION_BIND_DEVICE_TO_OFFERS_BACKGROUND.equals(action)) {
                initDeviceBackground(mac);
            } else if (ACTION_READ_CURRENT_LOCATION.equals(action)) {
                // With geolocation off, the location read is skipped and init starts directly, so
                // startInitApp leads to init either way.
                if (Utils.isGeolocationEnabled(getBaseContext())) {
                    readLastLocation(true);
                } else {
                    startInitializeDevice(getBaseContext());
                }
            } else if (ACTION_READ_CURRENT_LOCATION_WITHOUT_INIT.equals(action)) {
                readLastLocation(false);
            } else if (ACTION_REFRESH_CURRENT_LOCATION.equals(action)) {
                refreshCurrentLocation();
            }
        }
    }

    /**
     * Reuses the existing client and connects only when it is not connected; results arrive in the
     * current locationClient's onConnected.
     */
    private void refreshCurrentLocation() {

        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(locationClient)
                    .addOnConnectionFailedListener(locationClient)
                    .addApi(LocationServices.API)
                    .build();
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

    }

    /**
     * Ten second interval, five second fastest interval, high accuracy; built only when no last
     * known location exists.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds a fresh client for each read so the new LocationClient, with its own needInit,
     * receives the callbacks; any earlier client is disconnected first.
     */
    protected synchronized void readLastLocation(boolean needInit) {
        locationClient = new LocationClient(needInit);

        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(locationClient);
            mGoogleApiClient.disconnect();
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(locationClient)
                .addOnConnectionFailedListener(locationClient)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Receives the connection callbacks for one location read; needInit decides whether
     * receiveLocation and onConnectionFailed continue into startInitializeDevice.
     */
    class LocationClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private boolean needInit;

        public LocationClient(boolean needInit) {
            this.needInit = needInit;
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Log.e(TAG, "Connected from LocationAPI");

            // Returns the fused provider's cached fix, or null when there is none, which leads to
            // the active request below.
            Location mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {
                getAApplication().setLastLocation(mLastLocation);

                Log.d(TAG, String.format("Lastlocation : %s, %s", mLastLocation.getLongitude(),
                                                                    mLastLocation.getLatitude()));

                // Disconnects before broadcasting because this fix is enough and no updates were
                // requested.
                mGoogleApiClient.disconnect();

                receiveLocation();

            } else {
                Log.d(TAG, "No last location");
                createLocationRequest();

                // The Timer thread and the listener race for the first result; the AtomicBoolean
                // lets the listener see that the timeout has already handled the read.
                final Timer waitNewLocation = new Timer();
                final AtomicBoolean isInit = new AtomicBoolean();
                final LocationListener locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        Log.d(TAG, String.format("Newlocation : %s, %s", location.getLongitude(),
                                                                        location.getLatitude()));

                        // Cancelling stops the three second fallback from running a second
                        // receiveLocation after a real fix.
                        waitNewLocation.cancel();

                        getAApplication().setLastLocation(location);

                        // Only the first handler of the read broadcasts and removes the updates;
                        // once the timeout has set the flag, this fix is only stored.
                        if (!isInit.get()) {
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            mGoogleApiClient.disconnect();
                            receiveLocation();
                        }
                    }
                };

                LocationServices.FusedLocationApi
                        .requestLocationUpdates(mGoogleApiClient, mLocationRequest, locationListener);

                // give up waiting for a fresh location after 3 seconds
                waitNewLocation.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The fallback still broadcasts and, when needInit is set, still starts
                        // init, so init waits at most about three seconds for a location. A fix
                        // that arrives later is stored but broadcasts nothing.
                        isInit.set(true);
                        // Cancelling the Timer ends its background thread once the fallback has
                        // run.
                        waitNewLocation.cancel();
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
                        mGoogleApiClient.disconnect();
                        receiveLocation();
                    }
                }, 3000);
            }
        }

        /**
         * Sends the location-received broadcast and, for reads started by startInitApp, chains
         * into registration and binding.
         */
        private void receiveLocation() {
            Log.d(TAG, "Send intent Intents.ACTION_NEW_LOCATION_RECEIVED ");
            Intent intent = new Intent("com.dortelio.location.received");
            // A random UUID gives each broadcast a distinct id.
            intent.putExtra("id", UUID.randomUUID().toString());
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);

            if (needInit) {
                startInitializeDevice(getBaseContext());
            }
        }

        /**
         * Does nothing, so a suspension neither broadcasts nor starts init.
         */
        @Override
        public void onConnectionSuspended(int i) {

        }

        /**
         * No location is broadcast on this path, but the follow-up init still starts when needInit
         * is set, as it does when geolocation is off.
         */
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.e(TAG, "ConnectionFailed to LocationAPI");
            if (needInit) {
                startInitializeDevice(getBaseContext());
            }
        }
    }

    /**
     * Makes up to five blocking register attempts on the worker thread. On success, the ID is
     * saved and a bind intent is queued. On IOException, it sleeps 200 ms and retries, and on the
     * fifth attempt (i == 4) it rethrows to the outer catch, which reports failure once. Example:
     * five failures give about one second of sleeps and then jobFailed; success at i = 2 ends the
     * loop.
     */
    private void initializeGMS(String mac) {
        boolean success = false;
        for (int i = 0; i < 5 && !success; i++) {
            try {
                Log.d(TAG, "Init GCM registration in background. Count : " + i);
                try {
                    String regId = gcm.register(API_SENDER_ID);
                    String msg = "Device registered, registration ID=" + regId;

                    Log.d(TAG, msg);
                    success = true;

                    // Saved before the bind intent is queued, so buildInitUrl can put this ID in
                    // notificationId.
                    PropertyHelper.saveRegId(regId, this);
                    // call binding
                    startBindingDevice(this, mac);
                } catch (IOException ex) {
                    Log.e(TAG, "Can not get GCM ID for push notification. COUNT " + i, ex);
                    try {
                        // A short pause between attempts; an interrupt is logged and the retry
                        // continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Log.d(TAG, e.getMessage());
                    }

                    if (i == 4) {
                        // Rethrown only on the last attempt, so the failure broadcast and
                        // analytics hit are sent once.
                        throw ex;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Can not get GCM ID for push notification", e);
                // Turns the exception into a text description for the analytics exception hit.
                StandardExceptionParser exceptionParser = new StandardExceptionParser(this, null);
                String errorInfo = exceptionParser.getDescription(Thread.currentThread().getName(), e);

                jobFailed(getString(R.string.init_gcm_error), GA_ERROR_INIT +"." + errorInfo);
                break;
            }
        }
    }

    /**
     * Runs the foreground flow. It clears stored menu items, then sends the init GET. If the
     * response says the device is bound, jobDone runs with it. If not, it POSTs the device details
     * to bindUrl, then initAfterBind fetches init again and passes that second response to
     * jobDone. Any network or bind failure ends in jobFailed, which clears initInProgress.
     */
    private void checkIsDeviceInit(final String mac) {
        Log.d(TAG, ">>> checkIsDeviceInit <<<<");
        // Coordinates default to zero when no location was stored, so the URL then carries
        // lat=0.0&lon=0.0.
        double lati = 0;
        double longi = 0;

        final Location lastLocation = getAApplication().getLastLocation();
        if (lastLocation != null) {
            lati = lastLocation.getLatitude();
            longi = lastLocation.getLongitude();
        }

        try {
            Realm realm = Realm.getInstance(this);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Clearing the menu first makes parseCustomMenu in jobDone replace the menu
                    // instead of appending to it.
                    realm.clear(MenuItem.class);
                }
            });
            realm.close();
        } catch (RealmMigrationNeededException ex) {
            Log.d("Realm", "Need migration. Remove old data");
            // When the schema needs migration, the whole database file is deleted, so the stored
            // data is rebuilt from the next responses.
            Realm.deleteRealmFile(this);
        }

        final String bindUrl = "https://api.service.example/bind";

        // Built now on the worker thread, reading the referral row and the registration ID as they
        // stand at this moment.
        String initUrl = buildInitUrl(lati, longi);

        Log.d(TAG, "initUrl buildInitUrl: " + initUrl);

        queue.add(new LongRequest(initUrl, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d(TAG, "checkIsDeviceInit buildInitUrl: " + response.toString());

                                            // The first response is stored before the binding
                                            // check, so the stored InitialResponse is the pre-bind
                                            // response even when a bind follows.
                                            saveInitData(response);

                                            try {
                                                binded = response.getBoolean("isBindingSet");
                                            } catch (JSONException e) {
                                                Log.e(TAG, "Can not parse response", e);
                                            }

                                            Log.d(TAG, ">> offers " + offersUrl);
                                            Log.d(TAG, ">> backgroundUrl " + backgroundImageUrl);
                                            Log.d(TAG, ">> isBindingSet " + binded);

                                            // Not bound: send deviceId, platform and mac to the
                                            // bind endpoint, then query init again.
                                            if (!binded) {
                                                String deviceId = IdUtils.getDeviceId(InitService.this);
                                                Log.d(TAG, "Try bind device " + deviceId);

                                                //  call binding
                                                Map<String, String> deviceInfoParams = new HashMap<String, String>();
                                                deviceInfoParams.put("deviceId", deviceId);
                                                deviceInfoParams.put("platform", "android");
                                                deviceInfoParams.put("mac", mac);

                                                JSONObject request = new JSONObject(deviceInfoParams);

                                                queue.add(new VoidRequest(Request.Method.POST, bindUrl, request,
                                                        new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                Log.d(TAG, ">>> BIND result OK");

                                                                // Recomputes the coordinates from the captured final
                                                                // lastLocation, because the outer locals are
                                                                // reassigned and cannot be used here.
                                                                double lati = 0;
                                                                double longi = 0;

                                                                if (lastLocation != null) {
                                                                    lati = lastLocation.getLatitude();
                                                                    longi = lastLocation.getLongitude();
                                                                }

                                                                // jobDone receives only a second response that
                                                                // reports isBindingSet true; a false, missing or
                                                                // failed answer goes to jobFailed.
                                                                initAfterBind(lati, longi, new BindResult() {
                                                                    @Override
                                                                    public void binded(JSONObject response) {
                                                                        jobDone(response);
                                                                    }

                                                                    @Override
                                                                    public void failed(String reason, String errorMsg) {
                                                                        jobFailed(reason, errorMsg);
                                                                    }
                                                                });

                                                            }
                                                        }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {

                                                        Log.e(TAG, "Can not bind " + error.toString());
                                                        jobFailed(getString(R.string.init_bind_error), DATA_CONNECTION_ERROR_BIND);
                                                    }
                                                }));
                                            } else {
                                                // Already bound: jobDone parses this first response
                                                // directly.
                                                jobDone(response);
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e(TAG, "Can not init", error);
                                            // The user-facing reason comes from resources, while
                                            // the analytics description includes the Volley error
                                            // text.
                                            jobFailed(getString(R.string.init_error),
                                                    String.format(DATA_CONNECTION_ERROR_INIT, error));
                                        }
                                    }));
    }

    /**
     * Follows the same request sequence as checkIsDeviceInit, but does not clear menu items and
     * never calls jobDone. A bound device therefore ends after saveInitData, and a successful bind
     * only logs. Network and bind failures still call jobFailed and send the failed broadcast.
     */
    private void initDeviceBackground(final String mac) {
        Log.d(TAG, ">>> initDeviceBackground <<<<");
        double lati = 0;
        double longi = 0;

        final Location lastLocation = getAApplication().getLastLocation();
        if (lastLocation != null) {
            lati = lastLocation.getLatitude();
            longi = lastLocation.getLongitude();
        }

        final String bindUrl = "https://api.service.example/bind";

        String initUrl = buildInitUrl(lati, longi);
        queue.add(new LongRequest(initUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "initDeviceBackground buildInitUrl: " + response.toString());

                        saveInitData(response);

                        try {
                            binded = response.getBoolean("isBindingSet");
                        } catch (JSONException e) {
                            Log.e(TAG, "Can not parse response", e);
                        }

                        Log.d(TAG, ">> offers " + offersUrl);
                        Log.d(TAG, ">> backgroundUrl " + backgroundImageUrl);
                        Log.d(TAG, ">> isBindingSet " + binded);

                        // There is no else branch: an already bound device finishes here with only
                        // the stored InitialResponse updated.
                        if(!binded) {
                            String deviceId = IdUtils.getDeviceId(InitService.this);
                            Log.d(TAG, "Try bind device " + deviceId);

                            //  call binding
                            Map<String, String> deviceInfoParams = new HashMap<String, String>();
                            deviceInfoParams.put("deviceId", deviceId);
                            deviceInfoParams.put("platform", "android");
                            deviceInfoParams.put("mac", mac);

                            JSONObject request = new JSONObject(deviceInfoParams);

                            queue.add(new VoidRequest(Request.Method.POST, bindUrl, request,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            Log.d(TAG, ">>> BIND result OK");

                                            double lati = 0;
                                            double longi = 0;

                                            if (lastLocation != null) {
                                                lati = lastLocation.getLatitude();
                                                longi = lastLocation.getLongitude();
                                            }

                                            // Both outcomes only log, so menus, pages and URLs are
                                            // not refreshed on this path.
                                            initAfterBind(lati, longi, new BindResult() {
                                                @Override
                                                public void binded(JSONObject response) {
                                                    Log.d(TAG, ">>> Init after binf result OK");
                                                }

                                                @Override
                                                public void failed(String reason, String errorMsg) {
                                                    Log.d(TAG, String.format(">>> Init after bind failed. %s %s", reason, errorMsg));
                                                }
                                            });

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.e(TAG, "Can not bind " + error.toString());
                                    // A bind failure here still broadcasts init failed and clears
                                    // initInProgress.
                                    jobFailed(getString(R.string.init_bind_error), DATA_CONNECTION_ERROR_BIND);
                                }
                            }));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Can not init", error);
                        jobFailed(getString(R.string.init_error),
                                String.format(DATA_CONNECTION_ERROR_INIT, error));
                    }
                }));
    }

    /**
     * Maps the whole response to InitialResponse with Gson, skipping fields declared by
     * RealmObject itself, and then replaces the stored copy. The clear and the copy run in one
     * transaction, so afterwards the table holds only this response.
     */
    private void saveInitData(JSONObject jsonObject) {
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Only fields whose declaring class is RealmObject are skipped; every
                        // field of the entity classes is mapped.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();

        final InitialResponse initialResponse = gson.fromJson(jsonObject.toString(), InitialResponse.class);

        // Each call opens its own Realm instance and closes it after the transaction.
        Realm realm = Realm.getInstance(this);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(InitialResponse.class);

                realm.copyToRealm(initialResponse);
            }
        });

        realm.close();
    }

    /**
     * Fetches init once more after a bind. isBindingSet true calls binded with the response;
     * false, a parse error or a network error all call failed with the bind-error reason. The
     * response is not stored through saveInitData.
     */
    private void initAfterBind(double lati, double longi, final BindResult result) {
        String initUrl = buildInitUrl(lati, longi);
        queue.add(new LongRequest(initUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "initAfterBind buildInitUrl: " + response.toString());

                        try {
                            // The binded field is updated here as well, so it reflects the latest
                            // response seen.
                            binded = response.getBoolean("isBindingSet");

                            if (binded) {
                                result.binded(response);
                            } else {
                                result.failed(getString(R.string.init_bind_error), DATA_CONNECTION_ERROR_BIND);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Can not parse response", e);
                            result.failed(getString(R.string.init_bind_error), DATA_CONNECTION_ERROR_BIND);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.failed(getString(R.string.init_bind_error), DATA_CONNECTION_ERROR_BIND);
            }
        }));
    }

    /**
     * Query order is notificationId, lat, lon, platform, locale, the referral parameters,
     * hardwareId and version. Example: ID abc, lat 1.5, lon 2.0, locale en_US and referral channel
     * "x y" give
     * "...initial?notificationId=abc&lat=1.5&lon=2.0&platform=android&locale=en_US&channel=x%20y&hardwareId=<id>&version=<name>".
     * Only the referral values are Uri-encoded.
     */
    private String buildInitUrl(double lati, double longi) {
        String referral = "";
        Realm dao = Realm.getInstance(getBaseContext());
        try {
            // Only the first stored ReferralBranch row is used.
            ReferralBranch rf = dao.where(ReferralBranch.class).findFirst();
            if (rf != null) {
                referral = getAdditionalQuery(rf);
            }

            // hardwareId is appended even when there is no referral row, so the URL always carries
            // it.
            referral = referral.concat("&hardwareId=").concat(IdUtils.getDeviceId(this));
            // The literal text "null" is sent as the version when the package lookup fails.
            String version = "null";

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            return String.format("https://api.service.example/v3/initial?notificationId=%s&lat=%s&lon=%s&platform=android&locale=%s",
                    PropertyHelper.getRegId(this), lati, longi,
                    Locale.getDefault().toString()).concat(referral)
                                                    .concat("&version=")
                                                    .concat(version);
        } finally {
            // The finally block closes the Realm even when formatting or lookups throw.
            dao.close();
        }
    }

    /**
     * Adds each parameter only when its value is not blank, and also drops offerId when it equals
     * "0". Values are Uri-encoded. The result is empty or starts with "&", so it can be appended
     * directly.
     */
    private String getAdditionalQuery(ReferralBranch rf) {
        StringBuilder additionalQueryPart = new StringBuilder();

        if (StringUtils.isNotBlank(rf.getOfferId()) && !StringUtils.equals(rf.getOfferId(), "0")) {
            additionalQueryPart.append("&offerId=").append(Uri.encode(rf.getOfferId()));
        }
        if (StringUtils.isNotBlank(rf.getChannel())) {
            additionalQueryPart.append("&channel=").append(Uri.encode(rf.getChannel()));
        }

        if (StringUtils.isNotBlank(rf.getToken())) {
            additionalQueryPart.append("&sharingToken=").append(Uri.encode(rf.getToken()));
        }

        return additionalQueryPart.toString();
    }

    /**
     * Broadcasts the user-facing reason and sends an analytics exception hit marked fatal, with
     * the technical errorInfo as its description. The finally block clears initInProgress even if
     * the tracker throws. lastInitTime is not touched, so a retry after a failure is not
     * throttled.
     */
    private void jobFailed(String msg, String errorInfo) {
        try {
            Log.e(TAG, "jobFailed");
            Intent localIntent = new Intent("com.dortelio.init.failed");
            localIntent.putExtra("com.dortelio.extra.failed.reason", msg);

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            getAApplication().getTracker().send(new HitBuilders.ExceptionBuilder()
                    .setDescription(errorInfo)
                    .setFatal(true)
                    .build());
        } finally {
            initInProgress = false;
        }
    }

    /**
     * Reads each field of the response on its own, so most missing fields are only logged and
     * leave the previous value. It then writes URLs to preferences and the application, stores
     * menus and pages, resets the logo cache and broadcasts init done. A JSONException from
     * listUrl, allowInstagram or pages jumps to the outer catch and skips the broadcast. The
     * finally block still clears the flag and stamps lastInitTime.
     */
    private void jobDone(JSONObject response) {
        Log.d(TAG, "jobDone: " + response);
        // One Realm instance is shared by parseCustomMenu and savePage and closed in the finally
        // block.
        Realm realm = Realm.getInstance(getBaseContext());

        try {
            try {
                // A missing "url" keeps the offersUrl from an earlier run of this instance, or the
                // empty default.
                offersUrl = response.getString("url");

            } catch (JSONException e) {
                Log.e(TAG, "Can not parse offersUrl", e);
            }

            // Checked with has, so a missing listUrl is logged and the rest of the parse
            // continues.
            if (response.has("listUrl")) {
                listUrl = response.getString("listUrl");
            } else {
                Log.e(TAG, "Can`t find listUrl");
            }

            try {
                backgroundImageUrl = response.getString("background");

            } catch (JSONException e) {
                Log.e(TAG, "Can not parse background", e);
            }

            String sharingUrl = "";
            String sharingPreviewUrl = "";

            try {
                sharingUrl = response.getString("sharingUrl");
                Log.d(TAG, "sharing URL " + response.getString("sharingUrl"));

            } catch (JSONException e) {
                Log.e(TAG, "Can not parse sharingUrl", e);
            }

            try {
                sharingPreviewUrl = response.getString("sharingPreviewUrl");
                Log.d(TAG, "previewUrl " + response.getString("sharingPreviewUrl"));

            } catch (JSONException e) {
                Log.e(TAG, "Can not parse sharingPreviewUrl", e);
            }

            // Optional; when absent, the application's setting stays unchanged.
            if (response.has("allowInstagram")) {
                getAApplication().setAllowInstagram(response.getBoolean("allowInstagram"));
            }

            JSONArray menus;
            try {
                menus = response.getJSONArray("menu");
                Log.d(TAG, "Receive menu: " + menus);

                // Any exception in menu parsing is logged and reported here. Items saved before
                // the failure stay, because each one is committed in its own transaction.
                parseCustomMenu(menus, realm);
            } catch (Exception e) {
                Log.e(TAG, "Can not parse menu", e);
                Crittercism.logHandledException(e);
            }

            if (response.has("pages")) {
                // A pages value that is not an array, or an element that is not an object, throws
                // to the outer catch and skips the rest of jobDone except the finally block.
                JSONArray pages = response.getJSONArray("pages");

                for (int i = 0; i < pages.length(); i++) {
                    JSONObject page = pages.getJSONObject(i);

                    Log.d(TAG, "Found page " + page.toString());

                    savePage(page, realm);
                }
            }

            PropertyHelper.savePreviewSharingUrl(sharingPreviewUrl, this);
            PropertyHelper.saveSharingUrl(sharingUrl, this);

            getAApplication().setBgImageUrl(backgroundImageUrl);
            getAApplication().setOffersUrl(offersUrl);
            // The offers URL is kept in preferences as well as on the application object.
            PropertyHelper.saveLastOfferUrl(offersUrl, this);

            Log.d(TAG, ">>[jobDone] offers " + offersUrl);
            Log.d(TAG, ">>[jobDone] backgroundUrl " + backgroundImageUrl);
            Log.d(TAG, ">>[jobDone] isBindingSet " + binded);
            Log.d(TAG, ">>[jobDone] sharingPreviewUrl " + sharingPreviewUrl);
            Log.d(TAG, ">>[jobDone] sharingUrl " + sharingUrl);

            try {
                ImageCacheImpl cache = getAApplication().getImageCache();
                // Points the cache at the new background and drops the cached blurred logo made
                // from the old one.
                cache.setLogoUrl(backgroundImageUrl);

                cache.clearBlurLogo();
            } catch (Exception ex) {
                Log.e(TAG, "Can not clear cache", ex);
                // Any cache error turns the disk cache off through a static flag, for the rest of
                // the process.
                ImageCacheImpl.ENABLE_DISK_CACHE = false;
            }

            // The offers.data extra is always true on this broadcast.
            Intent localIntent = new Intent("com.dortelio.init.done")
                    .putExtra("com.dortelio.background.img", backgroundImageUrl)
                    .putExtra("com.dortelio.offers.url", offersUrl)
                    .putExtra("com.dortelio.offers.data", true);

            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } catch (Exception e) {
            Log.e(TAG, "Can not init app", e);
        } finally {
            // Runs on success and on a caught parse error alike, so startInitApp is throttled for
            // nine seconds after any jobDone.
            initInProgress = false;
            lastInitTime = System.currentTimeMillis();
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Casts the application object; a different Application class would throw ClassCastException.
     */
    private DorteLioApplication getAApplication() {
        return (DorteLioApplication) getApplication();
    }

    /**
     * Each page gets its own transaction, so a bad page cancels only itself. createOrUpdate
     * updates a page with the same primary key instead of adding a duplicate.
     */
    private void savePage(JSONObject page, Realm realm) {
        realm.beginTransaction();
        try {
            realm.createOrUpdateObjectFromJson(Page.class, page);
            realm.commitTransaction();
        } catch (Exception ex) {
            Log.e(TAG, "Can not save page : " + page, ex);
            realm.cancelTransaction();
        }
    }

    /**
     * Each item is committed in its own transaction, and copyToRealm adds new rows, so rows
     * accumulate unless the table was cleared first, as checkIsDeviceInit does.
     */
    private void saveToDb(final MenuItem mItem, Realm realm) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(mItem);
            }
        });

    }

    /**
     * Array position becomes each item's order and, for a HOME action, the active menu id.
     * Example: {"menuLabel":"A","action":"HOME"} at index 2 gives an item labelled A with empty
     * description and order 2. Its action is set to HOME, setActiveMenuId(2) is called, and it is
     * saved without extra data. Every item is saved once, whichever branch ends its loop
     * iteration.
     */
    private void parseCustomMenu(JSONArray response, Realm realm) throws JSONException {

        List<MenuItem> menuItems = new ArrayList<MenuItem>();

        for (int i = 0; i < response.length(); i++) {

            // A non-object element throws ClassCastException and ends parsing; jobDone's menu
            // catch handles it.
            JSONObject item = (JSONObject) response.get(i);

            Log.d(TAG, "menu item: " + item.toString());

            MenuItem mItem = new MenuItem(getField(item, "menuLabel"),
                    getField(item, "description"),
                    i,
                    MenuAction.DESCRIPTION);

            menuItems.add(mItem);

            mItem.setIconUrl(getField(item, "iconUrl"));
            mItem.setIconUrlActive(getField(item, "iconUrlActive"));
            mItem.setBackgroundUrl(getField(item, "backgroundUrl"));

            if (!item.has("action")) {
                saveToDb(mItem, realm);
                continue;
            }

            String strAction = item.getString("action");

            MenuAction mAction = MenuAction.DESCRIPTION;
            if (StringUtils.isNotBlank(strAction)) {
                try {
                    // valueOf is case-sensitive; an unknown name throws, which is caught, and the
                    // action stays DESCRIPTION.
                    mAction = MenuAction.valueOf(strAction);
                    if (MenuAction.HOME.equals(mAction)) {
                        getAApplication().setActiveMenuId(i);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Can not parse menu action " + strAction);
                }
            }

            // The action is stored as the enum's name string.
            mItem.setAction(mAction.name());

            try {
                if (!item.has("actionExtraData")) {
                    saveToDb(mItem, realm);
                    continue;
                }

                // If actionExtraData is not an object, this throws; the catch below still lets the
                // item be saved with its action but no extra data.
                JSONObject actionExtraData = item.getJSONObject("actionExtraData");

                if (actionExtraData != null) {

                    String label = "";
                    if (actionExtraData.has("label")) {
                        label = actionExtraData.getString("label");
                    }

                    String data = "";
                    if (actionExtraData.has("data")) {
                        data = actionExtraData.getString("data");
                    }

                    ActionData mActionExtraData = new ActionData(label, data);
                    mItem.setActionExtraData(mActionExtraData);

                    if (actionExtraData.has("emailData")) {
                        JSONObject emailData = actionExtraData.getJSONObject("emailData");
                        EmailData mEmailData = new EmailData();

                        // A missing subject or text throws; the ActionData already attached stays
                        // on the item without email data.
                        mEmailData.setSubject(emailData.getString("subject"));
                        mEmailData.setText(emailData.getString("text"));

                        mActionExtraData.setEmailData(mEmailData);
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Can not parse menu extra action ", ex);
            }

            saveToDb(mItem, realm);
        }
    }

    /**
     * Missing keys give an empty string, so absent menu fields never reach MenuItem as null.
     */
    private String getField(JSONObject item, String name) throws JSONException {

        if (item.has(name)) {
            return item.getString(name);
        } else {
            return "";
        }
    }

    /**
     * Result of initAfterBind: the foreground flow maps it to jobDone or jobFailed, while the
     * background flow only logs it.
     */
    private interface BindResult {
        void binded(JSONObject res);

        void failed(String reason, String msg);
    }
}
