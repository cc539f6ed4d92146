package com.dortelio.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, as a device would: the manifest's
 * permissions granted, an IMEI, a MAC, a GPS fix and Wi-Fi on the device, the offers-service
 * stand-in of stubs/server running, services the app starts run (one instance per service, as
 * Android keeps them), activities it starts launched, loopers idled in step with real time, and
 * each WebView's client told of the pages it loads.
 */
public class Host {
    public static final String IMEI = "356938035643809";
    public static final String MAC = "02:1a:11:f0:5c:3e";
    public static final double LAT = 52.2297;
    public static final double LON = 21.0122;

    private static Process offersService;

    public final Application app = RuntimeEnvironment.getApplication();
    /** Activities launched and not yet destroyed, the top one last. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents for activities outside the app (dialer, chooser, settings), not launched. */
    public final List<Intent> external = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** The last URL each WebView's client was told of. */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private int startId;
    private long lastStep = System.currentTimeMillis();

    public Host() {
        startOffersService();
        // frames come with the clock, as a display's do, so endless animations let loopers idle
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
        // no Play services app on this device: the ad-id service the Facebook SDK binds to is absent
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress(MAC);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    public void setNetwork(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts stubs/server/OffersService.java once for this JVM unless it already listens. */
    static synchronized void startOffersService() {
        if (offersService != null || listening()) {
            return;
        }
        try {
            File log = new File("target/offers-service.log");
            offersService = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/OffersService.java").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
            Runtime.getRuntime().addShutdownHook(new Thread(offersService::destroy));
            long end = System.currentTimeMillis() + 60000;
            while (!listening()) {
                if (System.currentTimeMillis() > end || !offersService.isAlive()) {
                    throw new IllegalStateException("the offers service did not start, see " + log);
                }
                Thread.sleep(200);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        if (!activities.isEmpty()) {
            top().pause();
        }
        controller.setup();
        if (!activities.isEmpty()) {
            top().stop();
        }
        activities.add(controller);
        onLaunch(controller.get(), intent);
        return controller.get();
    }

    /** Called after each launch; the start prints what the screen it leaves showed. */
    protected void onLaunch(Activity activity, Intent intent) {
    }

    public ActivityController<? extends Activity> top() {
        return activities.get(activities.size() - 1);
    }

    public Activity topActivity() {
        return activities.isEmpty() ? null : top().get();
    }

    /**
     * Ends what a run left, as when the app's process goes: network work ended, activities
     * destroyed, services stopped.
     */
    public void shutdown() {
        List<Object> holders = new ArrayList<>();
        holders.add(app);
        for (ServiceController<? extends Service> controller : services.values()) {
            holders.add(controller.get());
        }
        for (Object holder : holders) {
            try {
                Field queue = holder.getClass().getDeclaredField("queue");
                queue.setAccessible(true);
                end((RequestQueue) queue.get(holder));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // TrackingService holds no queue; its one event only logs its result
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                if (i == activities.size() - 1) {
                    activities.get(i).pause().stop();
                }
                activities.get(i).destroy();
            } catch (RuntimeException e) {
                // a test left it in another state; it goes with the process all the same
            }
        }
        activities.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Stops the queue, if one was made, and cancels its requests, so that Volley drops any later
     * response.
     */
    private static void end(RequestQueue queue) {
        if (queue != null) {
            queue.stop();
            queue.cancelAll(request -> true);
        }
    }

    /** One step of the host: time moves on, started services run, started activities launch. */
    @SuppressWarnings("unchecked")
    public void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) load(intent);
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<?> cls = load(intent);
            if (cls == null) {
                external.add(intent);
            } else if (!activities.isEmpty() && topActivity().getClass() == cls && singleTop(intent)) {
                top().newIntent(intent);
            } else {
                launch((Class<? extends Activity>) cls, intent);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                controller.pause().stop().destroy();
                if (i == activities.size() && i > 0) {
                    top().restart().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            reportPageLoads(controller.get().getWindow().getDecorView());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As a device's WebView does, tells its client that the page it was last asked to load started
     * and finished, once for each new URL. The client is called directly: Robolectric's
     * performSuccessfulPageLoadClientCallbacks only arms later loads and would miss the first page.
     */
    private void reportPageLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            WebViewClient client = shadowOf(web).getWebViewClient();
            if (url != null && client != null && !url.equals(pages.put(web, url))) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                reportPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Steps until the condition holds; false when timeoutMillis pass first. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    private boolean singleTop(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != ActivityInfo.LAUNCH_MULTIPLE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Class<?> load(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
