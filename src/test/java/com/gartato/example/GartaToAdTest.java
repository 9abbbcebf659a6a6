/*
 * Runs the example Activity under Robolectric against an AdServer on loopback, and checks what
 * GartaToAd shows, what a touch starts and which click it reports. One server serves the whole
 * class, and its address goes into the system property gartato.server. Each test starts the
 * activity for an app id, waits for the threads that the start or a touch spawned, then drains the
 * main looper before reading the views. Exceptions that escape any thread are collected and fail
 * the next wait.
 */
package com.gartato.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

/**
 * The jobs of GartaToAd, through the example Activity, against the stand-in ad server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GartaToAdTest {

    /**
     * All tests share this server, and its clicks list keeps growing across them, so tests that
     * count clicks clear it first.
     */
    private static AdServer server;
    /** What a thread threw and didn't catch: on a device, a crash of the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    /**
     * This runs once before any test, so the property already holds the server's address when the
     * first activity, and with it the first GartaToAd, is built. Port 0 lets the system pick a
     * free port. The default handler receives whatever a background thread throws without a
     * handler of its own, which JUnit would not otherwise see.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new AdServer(0);
        System.setProperty("gartato.server", server.getAddress());
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    /** Start the example for an app id, then wait for its ad (see awaitThreads). */
    private static ExampleActivity start(final String appId) throws InterruptedException {
        // The thread set is taken before the build so that awaitThreads joins only the threads the
        // build started; setup() runs onCreate, which creates the GartaToAd.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class,
                new Intent().putExtra("appId", appId)).setup().get();
        awaitThreads(before);
        return activity;
    }

    /**
     * Wait, bounded, for the threads started since before, check that none crashed, then run what they posted to
     * the main looper.
     */
    private static void awaitThreads(final Set<Thread> before) throws InterruptedException {
        // Only new threads in the test thread's group are joined, each for at most 10 seconds. A
        // join that times out returns without failing, so a stuck thread shows up as a later
        // assertion failure rather than here.
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getThreadGroup() == Thread.currentThread().getThreadGroup()) {
                thread.join(10000);
            }
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        // Idling comes last because the joined threads have finished posting their work only once
        // they have ended; idling earlier could leave the views unchanged.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup adOf(final ExampleActivity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content frame is the RelativeLayout from setContentView, and its child 0
        // is the GartaToAd, because ExampleActivity adds the ad first.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Touch the view, then wait for what the touch started (see awaitThreads). */
    private static void touch(final ViewGroup view) throws InterruptedException {
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Only ACTION_DOWN at (10, 10) is sent, with no ACTION_UP, so the tests rely on the ad
        // acting on the down event itself.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        awaitThreads(before);
    }

    @Test
    public void appAdShowsIconDescriptionLogoAndGradient() throws Exception {
        final ViewGroup ad = adOf(start(ExampleActivity.APP_ID));
        final float density = ad.getResources().getDisplayMetrics().density;
        assertEquals(4, ad.getChildCount());
        final ImageView icon = (ImageView) ad.getChildAt(0);
        assertEquals(48, icon.getDrawable().getIntrinsicWidth());
        // The layout width is the image's 48 pixels scaled by density and truncated, for example
        // 48 at density 1.0 and 72 at 1.5.
        assertEquals((int) (48 * density), icon.getLayoutParams().width);
        final TextView description = (TextView) ad.getChildAt(1);
        assertEquals("Try Quiz Night, free today", description.getText().toString());
        assertEquals(Typeface.DEFAULT_BOLD, description.getTypeface());
        final TextView horde = (TextView) ad.getChildAt(2);
        final TextView app = (TextView) ad.getChildAt(3);
        // The last two children are the two logo words, which must carry different typefaces.
        assertEquals("horde", horde.getText().toString());
        assertEquals("app", app.getText().toString());
        assertNotNull(horde.getTypeface());
        assertTrue(app.getTypeface() != horde.getTypeface());
        assertTrue(ad.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void fullImageAdFillsTheView() throws Exception {
        final ViewGroup ad = adOf(start("example-banner"));
        final float density = ad.getResources().getDisplayMetrics().density;
        assertEquals(1, ad.getChildCount());
        final ImageView image = (ImageView) ad.getChildAt(0);
        assertEquals(320, image.getDrawable().getIntrinsicWidth());
        assertEquals((int) (320 * density), image.getLayoutParams().width);
        // The ad is 320 by 50 in density-scaled units, and the image takes the ad's full width.
        assertEquals((int) (50 * density), image.getLayoutParams().height);
        assertEquals(ad.getLayoutParams().width, image.getLayoutParams().width);
    }

    @Test
    public void noAdLeavesTheViewEmptyAndATouchDoesNothing() throws Exception {
        // The list is cleared first because it holds every click since the server started.
        server.clicks.clear();
        // The inventory has no ad for no-such-app, so the server answers with its no-ad line.
        final ExampleActivity activity = start("no-such-app");
        final ViewGroup ad = adOf(activity);
        assertEquals(0, ad.getChildCount());
        touch(ad);
        // With no ad, the touch opens nothing and reports nothing to the server.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.clicks.isEmpty());
        // An empty reply is no ad either
        assertEquals(0, adOf(start("example-empty")).getChildCount());
    }

    @Test
    public void touchOpensTheTargetAndReportsTheClick() throws Exception {
        server.clicks.clear();
        final ExampleActivity activity = start("example-banner");
        // The click is expected in clicks once touch returns, because touch waits for the threads
        // the touch started.
        touch(adOf(activity));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://www.example.com/offers/banner"), intent.getData());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The target must open in a new task, as a browsable VIEW of the ad's link.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Arrays.asList("1002"), server.clicks);
    }
}
