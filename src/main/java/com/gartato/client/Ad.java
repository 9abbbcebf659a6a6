/*
 * Holds the data every ad shares (an image, a target URI string and a server ID) and leaves
 * subclasses to turn it into views. GartaToAd builds one subclass instance after fetching and
 * calls createAd once on the UI thread. On a touch it reads getIntent and getId.
 */
package com.gartato.client;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/**
 * Base class. Ad objects are created only within GartaToAd. Cannot be instantiated by user.
 *
 */
abstract class Ad {
    /**
     * Protected so that subclasses can read it directly in createAd. The shown code sets it once
     * in the constructor and never reassigns it.
     */
    protected Drawable image;
    /**
     * GartaToAd passes this to Uri.parse when the ad is touched, so it holds a URI string rather
     * than an Android Intent.
     */
    protected String intent;
    protected String id;
    
    /**
     * Construct new Ad. Only to be called from subclasses.
     * @param image The main image associated with this Ad.
     * @param intent Intent to start when the user clicks on the Ad.
     * @param id The server-side ID of this Ad.
     */
    public Ad(final Drawable image, final String intent, final String id) {
        this.image = image;
        this.intent = intent;
        this.id = id;
    }
    
    /**
     * Method to get the image associated with this Ad.
     * @return The image.
     */
    public Drawable getImage() {
        return image;
    }
    
    /**
     * Method to get the intent to start when the user touches this Ad.
     * @return The intent.
     */
    public String getIntent() {
        return intent;
    }
    
    /**
     * Method to get the server-side ID of this Ad.
     * @return The ID.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Logic to populate the parent view with correctly formatted Ad.
     * @param activity The activity used to construct Android views.
     * @param parent The parent view within which the ad should be placed.
     */
    public abstract void createAd(Activity activity, ViewGroup parent);
}
