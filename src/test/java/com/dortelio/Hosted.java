package com.dortelio;

import com.dortelio.entity.InitialResponse;
import com.dortelio.start.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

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
        logStart = SERVICE_LOG.length();
    }

    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the app's own device init against the stand-in until the InitialResponse is stored. */
    protected void initialise() {
        InitService.startInitializeDevice(host.app);
        await(() -> stored(InitialResponse.class) && !PropertyHelper.getLastOfferUrl(host.app).isEmpty());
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
}
