/*
 * Tests ImageCacheImpl's key rules, its blurred copies and the size of its memory store, using
 * solid-colour bitmaps. Keys are a url plus #W, #H, #S and #T suffixes, and disk presence is
 * checked through the md5 of the key as the cache rewrites it. The tests show that fit-center keys
 * lose their sizes, that center-crop and fit-xy keys shrink to the bare url, and that
 * center-inside keys keep their sizes. They also show that a logo or NEED_BLUR entry yields a
 * blurred copy that a new cache instance can read from disk, and that memory keeps 30 of 31 images
 * read back.
 */
package com.dortelio.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dortelio.DorteLioApplication;
import com.dortelio.Hosted;
import com.dortelio.utils.Utils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.IntStream;

public class ImageCacheTest extends Hosted {

    private static Bitmap image(int color) {
        // A fixed 50 by 40 size lets the blurred size be checked, and one solid colour makes every
        // blurred pixel keep that colour.
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void blursLogoAndNeedBlurEntryAndKeepsThemOnDisk() {
        ImageCacheImpl cache = ((DorteLioApplication) host.app).getImageCache();
        String logo = "http://static.offers-service.example/logos/main.png";
        cache.setLogoUrl(logo);
        // Stored with 300 by 300 sizes but read back below with W0 and H0, which shows that
        // fit-center keys drop their sizes.
        cache.putBitmap(logo + "#W300#H300#SFIT_CENTER", image(Color.RED));
        assertTrue(cache.hasBitmap("main-logo-blur"));
        // After this only the derived main-logo-blur entry is checked; the logo itself is still
        // read from disk below.
        cache.clearBlurLogo();
        assertFalse(cache.hasBitmap("main-logo-blur"));

        String background = "http://static-mods.example/campaigns/101.png#W0#H0#SCENTER_INSIDE#T";
        cache.putBitmap(background + "NEED_BLUR", image(Color.BLUE));
        // Blurring finishes in the background, so the BLUR entry is awaited on disk.
        await(() -> cache.hasBitmap(Utils.md5(background + "BLUR")));

        // a new cache has nothing in memory: both come from disk
        ImageCacheImpl fresh = new ImageCacheImpl(host.app);
        assertNotNull(fresh.getBitmap(logo + "#W0#H0#SFIT_CENTER"));
        Bitmap blurred = fresh.getBitmap(background + "BLUR");
        // The blurred copy comes back smaller: 20 pixels wide from a 50-wide source, with the same
        // colour at (10, 8).
        assertEquals(20, blurred.getWidth());
        assertEquals(Color.BLUE, blurred.getPixel(10, 8));
    }

    @Test
    public void keysDropSizesOfFitCenterCenterCropAndFitXy() {
        ImageCacheImpl cache = ((DorteLioApplication) host.app).getImageCache();
        cache.putBitmap("http://a.example/1.png#W120#H80#SFIT_CENTER", image(Color.RED));
        cache.putBitmap("http://a.example/2.png#W120#H80#CENTER_CROP", image(Color.RED));
        cache.putBitmap("http://a.example/3.png#W120#H80#SFIT_XY", image(Color.RED));
        cache.putBitmap("http://a.example/4.png#W120#H80#SCENTER_INSIDE", image(Color.RED));
        // Expected disk keys: 1 keeps its scale but has zero sizes, 2 and 3 become the bare url,
        // and 4 is unchanged.
        await(() -> cache.hasBitmap(Utils.md5("http://a.example/1.png#W0#H0#SFIT_CENTER"))
                && cache.hasBitmap(Utils.md5("http://a.example/2.png"))
                && cache.hasBitmap(Utils.md5("http://a.example/3.png"))
                && cache.hasBitmap(Utils.md5("http://a.example/4.png#W120#H80#SCENTER_INSIDE")));
        // Any fit-center size maps to the same entry, so 640 by 480 finds the image stored as 120
        // by 80.
        assertNotNull(cache.getBitmap("http://a.example/1.png#W640#H480#SFIT_CENTER"));
        // Center-inside keeps its sizes, so asking with zero sizes misses.
        assertNull(cache.getBitmap("http://a.example/4.png#W0#H0#SCENTER_INSIDE"));
        // No logo url was set in this test, so no blurred logo is made.
        assertFalse(cache.hasBitmap("main-logo-blur"));
    }

    @Test
    public void memoryHoldsAtMostThirtyImagesReadFromDisk() throws Exception {
        ImageCacheImpl cache = ((DorteLioApplication) host.app).getImageCache();
        // 31 images is one more than memory can hold.
        for (int i = 0; i < 31; i++) {
            cache.putBitmap("http://a.example/m" + i + ".png", image(Color.RED));
        }
        await(() -> IntStream.range(0, 31).allMatch(i -> cache.hasBitmap(Utils.md5("http://a.example/m" + i + ".png"))));
        // Each read pulls the image from disk into memory, filling the store past its limit.
        for (int i = 0; i < 31; i++) {
            assertNotNull(cache.getBitmap("http://a.example/m" + i + ".png"));
        }
        // The memory map is private, so it is read by reflection; a size of 30 after 31 reads
        // means one entry was dropped.
        Field memory = ImageCacheImpl.class.getDeclaredField("memCache");
        memory.setAccessible(true);
        assertEquals(30, ((Map<?, ?>) memory.get(cache)).size());
    }
}
