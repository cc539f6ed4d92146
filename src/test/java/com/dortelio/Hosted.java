package com.dortelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;
import com.dortelio.entity.InitialResponse;
import com.dortelio.start.Host;
import com.dortelio.ui.BaseActivity;
import com.dortelio.ui.OffersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import io.realm.Realm;

/**
 * Base of the tests that run the app as the start does: {@link Host} plays the device, the
 * offers-service stand-in answers. The app's static init guard outlives one test, so it is reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    private static final File SERVICE_LOG = new File("target/offers-service.log");

    protected Host host;
    private long logStart;

    @Before
    public void setUpHost() throws Exception {
        host = new Host();
        setStatic(InitService.class, "initInProgress", false);
        setStatic(InitService.class, "lastInitTime", 0L);
        setStatic(BaseActivity.class, "internetState", 0);
        logStart = SERVICE_LOG.length();
    }

    @After
    public void tearDownHost() {
        host.shutdown();
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Gives the device an IMEI the stand-in has not bound yet (it keeps bindings for the JVM). */
    protected String unboundDevice() {
        String imei = String.valueOf(350000000000000L + System.nanoTime() % 10000000000000L);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        return imei;
    }

    /** Runs the app's own device init against the stand-in until the InitialResponse is stored. */
    protected void initialise() {
        InitService.startInitializeDevice(host.app);
        await(() -> stored(InitialResponse.class) && !PropertyHelper.getLastOfferUrl(host.app).isEmpty());
    }

    /** Initialises, opens the offers screen and waits until it loaded the offers at the device's fix. */
    protected OffersActivity openOffers() {
        initialise();
        OffersActivity offers = host.launch(OffersActivity.class, new Intent());
        WebView web = (WebView) offers.findViewById(R.id.offers_view);
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("&lat=" + Host.LAT + "&lon=" + Host.LON));
        return offers;
    }

    /** Volley's network threads: each queue started adds its own. */
    protected static Set<Thread> networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    protected boolean stored(Class<? extends io.realm.RealmObject> type) {
        Realm realm = Realm.getInstance(host.app);
        try {
            return realm.where(type).findFirst() != null;
        } finally {
            realm.close();
        }
    }

    protected void await(BooleanSupplier condition) {
        if (!host.runUntil(condition, 30000)) {
            throw new AssertionError("not reached in 30 s");
        }
    }

    /** The lines the offers-service stand-in logged since this test began. */
    protected List<String> serviceLog() throws IOException {
        String all = new String(Files.readAllBytes(SERVICE_LOG.toPath()));
        return List.of(all.substring((int) Math.min(logStart, all.length())).split("\n"));
    }

    /** Whether the stand-in logged a line that matches since this test began. */
    protected boolean logged(Predicate<String> line) {
        try {
            return serviceLog().stream().anyMatch(line);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
