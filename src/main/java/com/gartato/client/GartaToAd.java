/*
 * Fetches one ad from a server and shows it in a fixed-size strip. The constructor sizes the
 * layout and starts a background thread. That thread downloads a line-based response and the
 * image, builds a SimpleAd or FullImageAd, and posts it through a Handler to the UI thread. On the
 * UI thread, displayAd lets the ad add its child views and stores it in the ad field. Touches
 * check that field: once an ad is stored, a touch sends a click notification on another thread and
 * opens the ad's URI.
 */
package com.gartato.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Provides an GartaTo ad for Android apps.
 */
public class GartaToAd extends RelativeLayout {

    /** The raw (dip) height of the ad. */
    static final int RAW_HEIGHT = 50;
    /** The raw width of the ad, assuming portrait mode. */
    static final int RAW_WIDTH = 320;
    
    /*** PRIVATE ***/
    
    /** The GartaTo server address, set by the system property gartato.server. */
    private static final String SERVER = System.getProperty("gartato.server", "https://www.ads-server.example/");
    /** Where to fetch the ad from. */
    private static final String GET_URL = SERVER + "getad?appid=";
    /** Where this class should send click notifications. */
    private static final String CLICK_URL = SERVER + "click?appid=";
    /** The response text when the ad matches an App pattern (includes icon). */
    private static final String APP_AD_CODE = "OK APP";
    /** The response text when the ad matches a Full Image pattern (no icon). */
    private static final String FULL_AD_CODE = "OK FULL";
    /** Used to prefix log messages. */
    private static final String TAG = "GARTATO";
    
    /** Reference to the activity this ad is being placed in. */
    private final WeakReference<Activity> activityRef;
    /** Ad ID used to obtain an ad from the server and display it correctly. Provided by constructor. */
    private final String appId;
    /** The current ad being displayed. Filled in by provided ID. May be null. */
    private Ad ad;
    /** The handler associated with the main UI thread, used to make UI modifications from the networking thread. */
    private final Handler handler = new Handler();

    /**
     * Construct a new GartaTo ad and place it into context. The ad is placed at the bottom center of the parent view.
     * If an ad has already been added to the parent view, the results may be unexpected. Additionally, the parent
     * view needs to be a relative layout.
     * @param context The context in which to add the ad.
     * @param appId The ID of the app used to pull correct ad from GartaTo server.
     */
    public GartaToAd(final Context context, final String appId) {
        // The context must be an Activity, because the cast below throws ClassCastException
        // otherwise. The handler field is created during construction and binds to the current
        // thread's looper, so construction has to happen on the UI thread for posted work to run
        // there.
        super(context);

        // Keep a weak reference to the activity (used to start activities when user clicks on ad)
        activityRef = new WeakReference<Activity>((Activity) context);
        
        // Store provided id
        this.appId = appId;
        
        // Fill in display dimensions but make sure to take the display density into account
        final float density = getResources().getDisplayMetrics().density;
        // Sizes are truncated after scaling by density; for example, at density 2.0 the strip is
        // 640 by 100 pixels, and at 1.33 it is 425 by 66.
        final int heightPixels = (int) (RAW_HEIGHT * density);
        final int widthPixels = (int) (RAW_WIDTH * density);
        
        // Set dimensions of this layout and align to bottom center of window. Assumes it is inside of a relative layout
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
        // These rules only take effect when the view is added to a RelativeLayout; in any other
        // parent, the bottom-center placement is ignored.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(params);
        
        // Start a thread to retrieve the ad
        new Thread(new RetrieveAd()).start();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Open the target of the ad when touched (not when no ad was loaded)
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ad != null) {
            // Start click alert in a different thread
            new Thread(new ClickAlert()).start();
            
            // Ready the intent
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getIntent()));
            // A browsable category, no explicit component and a new-task flag let the system
            // resolve any app that can view the URI and start it in its own task.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Start the activity based on the ad intent
            Activity activity = activityRef.get();
            // The activity is held weakly, so it may already have been collected; in that case the
            // touch sends the click notification but opens nothing.
            if (activity != null) {
                try {
                    activity.startActivity(intent);
                } catch (final ActivityNotFoundException ex) {
                    Log.e(TAG, "Error on click, activity not found.");
                }
            }
        }
        
        // This indicates that the event was consumed
        return true;
    }
    
    /**
     * Display the Ad specified. Should be called from the main UI thread.
     * @param ad An Ad object already populated with the required data (e.g. the image).
     */
    private void displayAd(final Ad ad) {
        // The ad is stored only when the activity is still alive. If it is gone, the ad stays null
        // and later touches are ignored.
        Activity activity = activityRef.get();
        if (activity != null) {
            // Use the Ad class to create the Ad
            ad.createAd(activity, this);
            
            // Force redraw
            invalidate();
            
            // Store the reference to this ad
            this.ad = ad;
        }
    }
    
    /**
     * Notify GartaTo server that the displayed ad was clicked. 
     */
    private class ClickAlert implements Runnable {

        /** {@inheritDoc} */
        @Override
        public void run() {
            // Ready the connection
            final HttpClient httpClient = new DefaultHttpClient();
            // Runs only after a touch found ad non-null, so the ID comes from the ad that is
            // currently displayed. The response body is never read.
            final HttpGet httpGet = new HttpGet(CLICK_URL + ad.getId());
            
            // Get the response
            try {
                httpClient.execute(httpGet);
            } catch (final ClientProtocolException e) {
                Log.e(TAG, "ClientProtocolException occurred when sending click event.");
            } catch (final IOException e) {
                Log.e(TAG, "IOException occurred when sending click event.");
            } finally {
                // Shutting down the connection manager in finally releases the connection even
                // after a logged failure.
                httpClient.getConnectionManager().shutdown();
            }
        }

    }
    
    /**
     * Retrieve an ad from the GartaTo server.
     */
    private class RetrieveAd implements Runnable {
        
        /** {@inheritDoc} */
        @Override
        public void run() {
            // Retrieve an ad
            final Ad ad = getAd();
            
            // Add ad to the parent view on the main UI thread
            if (ad != null) {
                // View changes must happen on the UI thread, so the finished ad is posted to the
                // handler. A null ad posts nothing and leaves the strip empty.
                handler.post(new Runnable() {

                    /** {@inheritDoc} */
                    @Override
                    public void run() {
                        displayAd(ad);
                    }
        
                });
            }
        }
        
        /**
         * Retrieve and format an ad.
         * @return The Ad object, or null if no ad was available.
         */
        private Ad getAd() {
            // Initialize return value
            Ad ad = null;
            
            // Ready an HTTP client
            final HttpClient httpClient = new DefaultHttpClient();
            // The app ID is appended to the query string exactly as given.
            final HttpGet httpGet = new HttpGet(GET_URL + appId);
            
            // Get the result
            HttpResponse httpResponse;
            try {
                // A single client serves both the ad request and the image request that follows,
                // and the finally block shuts it down afterwards.
                httpResponse = httpClient.execute(httpGet);
                final String result = EntityUtils.toString(httpResponse.getEntity());
                // Parse the response
                Scanner scan = new Scanner(result);
                // The expected body is: a status line, then the image URL, the ad ID and the
                // target URI, one per line. For an app ad, the remaining lines are its
                // description. Any other status line leaves ad null.
                final String response = scan.nextLine();
                if (response.equals(APP_AD_CODE)) {
                    
                    // Retrieve the image
                    final HttpGet imageGet = new HttpGet(scan.nextLine());
                    // The image download blocks this background thread. TAG is passed only as the
                    // source name for the drawable.
                    final Drawable img = Drawable.createFromStream(httpClient.execute(imageGet).getEntity().getContent(),
                            TAG);
                    // Get the ID and intent
                    final String id = scan.nextLine();
                    final String textIntent = scan.nextLine();
                    // Get the description (may contain multiple lines!)
                    final StringBuilder sb = new StringBuilder();
                    // Joins the remaining lines with newlines and adds none at the end. Lines "a"
                    // and "b" give "a\nb"; no remaining lines give an empty description.
                    while (scan.hasNextLine()) {
                        sb.append(scan.nextLine());
                        if (scan.hasNextLine()) {
                            sb.append('\n');
                        }
                    }
                    
                    // Save to object
                    ad = new SimpleAd(img, sb.toString(), textIntent, id);
                }
                else if (response.equals(FULL_AD_CODE)) {
                    
                    // Retrieve the image
                    final HttpGet imageGet = new HttpGet(scan.nextLine());
                    final Drawable img = Drawable.createFromStream(httpClient.execute(imageGet).getEntity().getContent(),
                            TAG);
                    // Get the ID and intent
                    final String id = scan.nextLine();
                    final String textIntent = scan.nextLine();

                    // Save to object
                    ad = new FullImageAd(img, textIntent, id);
                }
                
            } catch (final ClientProtocolException e) {
                // Each failure is logged and swallowed, so the caller sees null. A response that
                // ends early throws NoSuchElementException from nextLine and lands here. No
                // partial ad is returned, because ad is assigned only after every line has been
                // read.
                Log.e(TAG, "Caught ClientProtocolException when fetching ad");
            } catch (final IOException e) {
                Log.e(TAG, "Caught IOException when fetching ad");
            } catch (final NoSuchElementException e) {
                Log.e(TAG, "Caught NoSuchElementException when fetching ad");
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            
            
            // Null when the status line is unknown or any step failed.
            return ad;
        }
    
    }

}
