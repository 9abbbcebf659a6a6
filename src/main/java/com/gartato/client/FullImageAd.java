/*
 * Renders an ad as a single image view that fills the whole ad area. It adds no click handling of
 * its own, because GartaToAd intercepts every touch on the container it passes in as parent.
 */
package com.gartato.client;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An Ad that is only an image and must be clicked on to respond. Cannot be instantiated by user.
 */
class FullImageAd extends Ad {
    
    /**
     * Construct a new FullImage ad. Should only be called from GartaToAd.
     * @param image The image as a Drawable.
     * @param intent The intent to start when the ad is clicked.
     * @param id The ID of the server-side ad.
     */
    public FullImageAd(final Drawable image, final String intent, final String id) {
        super(image, intent, id);
    }

    /** {@inheritDoc} */
    @Override
    public void createAd(final Activity activity, final ViewGroup parent) {
        // Display the Ad
        final ImageView iv = new ImageView(activity);
        iv.setImageDrawable(image);
        
        // Layout will be the size of the entire ad
        final int widthPixels = (int) (GartaToAd.RAW_WIDTH * parent.getResources().getDisplayMetrics().density);
        // Both sizes multiply the dip constants by the screen density and truncate toward zero. At
        // density 1.5 the image is 480 by 75 pixels; at 0.75 it is 240 by 37, since 37.5 is
        // truncated.
        final int heightPixels = (int) (GartaToAd.RAW_HEIGHT * parent.getResources().getDisplayMetrics().density);
        
        // Set the dimensions
        final RelativeLayout.LayoutParams fullAdParams = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
        // RelativeLayout params are used because the parent that GartaToAd passes in is itself a
        // RelativeLayout.
        iv.setLayoutParams(fullAdParams);
        
        // Add the ad view to this view
        parent.addView(iv);
    }
}
