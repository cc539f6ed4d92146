/*
 * Runs the app once from its manifest's launcher activity and reports what it reaches. The saved
 * data directory in target/device is copied into the app's data directory before launch and copied
 * back at the end. A Host subclass prints the screen each launch leaves. The host is then stepped
 * in 3 s passes until the top activity settles or 90 s pass, clicking at most once the view the
 * tap property names. show walks the view tree through collect and writes one numbered PNG per
 * call.
 */
package com.dortelio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches the app from its manifest's launcher activity as Android would,
 * with {@link Host} doing the host's part, prints each activity reached with its visible text and
 * saves a PNG of each screen under target/. The app's data directory is kept in target/device
 * between runs, as a device keeps it, so a later run is no longer a first run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Kept between runs and copied in only if it already exists as a directory, so the first run
     * starts with the data directory Robolectric creates.
     */
    private static final File DEVICE = new File("target/device");
    /**
     * Numbers the PNGs in the order shown; it is pre-incremented, so the first file is screen-1.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        Host host = new Host() {
            @Override
            protected void onLaunch(Activity activity, Intent intent) {
                // Called after the new activity was added, so the one before last is the screen
                // just left; on the first launch there is none to show.
                if (activities.size() > 1) {
                    show(activities.get(activities.size() - 2).get());
                }
                System.out.println("== reached " + activity.getClass().getSimpleName() + " by " + intent);
            }
        };
        // Resource id name of one view to click, or null for none; cleared after the click so it
        // fires once.
        String tap = System.getProperty("tap");
        File data = host.app.getDataDir();
        if (DEVICE.isDirectory()) {
            copy(DEVICE.toPath(), data.toPath());
        }
        Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        Activity top = null;
        int quiet = 0;
        long end = System.currentTimeMillis() + 90000;
        // the screen counts as reached once no other activity comes for 12 s
        while (quiet < 4 && System.currentTimeMillis() < end) {
            // A change of top activity resets the count to 0, and four unchanged passes later the
            // loop ends.
            quiet = top == host.topActivity() ? quiet + 1 : 0;
            top = host.topActivity();
            host.run(3000);
            // Looked up in the current top activity on each pass, so the click waits until a
            // screen holding that id is shown.
            View view = tap == null ? null : top.findViewById(top.getResources().getIdentifier(tap, "id", top.getPackageName()));
            if (view != null && view.isShown()) {
                System.out.println("== tapped " + tap);
                view.performClick();
                tap = null;
            }
        }
        // The last screen has no later launch to print it, so it is shown here.
        show(host.topActivity());
        // Saves what the run wrote for the next run; files the app deleted stay in target/device,
        // since copy never removes any.
        copy(data.toPath(), DEVICE.toPath());
    }

    /**
     * Mirrors the tree under from into to: Files.walk gives each directory before its entries, so
     * the directory exists before its files are copied, and existing files are replaced.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (var paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void show(Activity activity) {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        // The latest toast of the whole run, so the same text may be listed again on later
        // screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add("toast: " + ShadowToast.getTextOfLatestToast());
        }
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + " shows: " + String.join(" | ", texts));
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + (++screens) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== saved " + png);
    }

    /**
     * Gathers visible text depth-first: a hidden view drops its whole subtree, a TextView with
     * text gives that text, and a WebView gives its last loaded URL.
     */
    private void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            texts.add("web page " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
