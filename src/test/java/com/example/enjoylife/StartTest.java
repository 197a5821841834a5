/*
 * Starts the app from its launcher intent, follows every screen it opens on its own, and checks
 * where a fresh install and a logged-in user end up. launch builds each started activity with
 * Robolectric. It then pumps the main looper and clock until the app starts another activity or a
 * time limit passes, and records each screen with show. Screens are named by the caller's prefix
 * plus a running index, so one run's files list in the order the screens appeared.
 */
package com.example.enjoylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.example.enjoylife.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The app's start, as a phone's launcher starts it: the launcher intent, then every screen the app opens by
 * itself. Prints each screen's class and visible text and writes a PNG of it to target/screens/.
 * Run alone with: mvn -B test -Dtest=StartTest
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnLogin() {
        // A first launch must end on the login screen, after the device is registered with the
        // server and the config file is written.
        Activity last = launch("fresh");
        assertEquals(LoginActivity.class, last.getClass());
        assertTrue(Constant.infodata.getDevice_id() > 0);
        assertTrue(Constant.configFile.exists());
        assertTrue(String.join("\n", StubServer.requests()).contains("/DeviceAppService.asmx/registerDevice"));
    }

    @Test
    public void savedUserLandsOnHomeWithTheHallFilled() throws Exception {
        // The first launch registers the device so that login can run. The second launch starts
        // from the saved user and must end on home, whose hall content arrives asynchronously.
        launch("device");
        login("13800000001");
        Activity last = launch("user");
        assertEquals(HomeActivity.class, last.getClass());
        waitFor(() -> textOf(last.getWindow().getDecorView()).contains("视频会员"));
    }

    /** Follows the screens from the launcher intent until the app opens no more; returns the last one. */
    private Activity launch(String name) {
        // This is null if the package has no launcher activity; then the loop never runs and null
        // is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most six screens are followed, so an app that keeps opening screens still lets the
        // test end.
        for (int i = 1; intent != null && i <= 6; i++) {
            try {
                // The started intent names its class, which is loaded and checked to be an
                // Activity before being built.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup drives the activity through create, start, resume and visible.
                activity = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            intent = null;
            // Waits up to 100 ticks of 50 ms, about five real seconds, for the next started
            // activity. The clock moves one second on every tenth tick, so timers of up to about
            // ten seconds can fire.
            for (int tick = 0; tick < 100 && intent == null; tick++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(50);
                if (tick % 10 == 9) idleFor(1); // the screens' timers
                // getNextStartedActivity takes the intent off Robolectric's queue, so each start
                // is followed once.
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Each screen is recorded after its wait, so its loads and timers have had a chance to
            // run first.
            show(activity, name + "-" + i);
        }
        return activity;
    }

    private static void show(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + name + ": " + activity.getClass().getSimpleName() + "\n" + textOf(root));
        // A view that has not been measured has zero size, and createBitmap rejects zero, so each
        // side is kept at least one pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns the checked InterruptedException into a test failure, so launch can sleep without
     * declaring it.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
