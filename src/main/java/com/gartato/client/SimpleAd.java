/*
 * Builds a banner from an icon on the left, bold description text beside it, and two small label
 * texts at the bottom right, over a gray gradient. GartaToAd creates it from an app-ad response
 * and calls createAd once on the UI thread, passing itself as parent. The layout rules depend on
 * that parent being a RelativeLayout.
 */
package com.gartato.client;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * An Ad that consists of several components and uses mostly built-in Android functions. Cannot be instantiated by
 * the user.
 */
class SimpleAd extends Ad {

    /** The raw (dp) padding to add to the sides of text. */
    private static final int PADDING = 5;
    /** The raw (dp) height and width of the icon associated with this ad. */
    private static final int RAW_ICON_SIZE = 48;
    /** The description of the Ad. */
    private String description;
    
    /**
     * Construct a new simple ad. Should only be called from within GartaToAd.
     * @param icon The icon associated with this ad.
     * @param description The description of the ad.
     * @param intent The intent to start when the ad is clicked on.
     * @param id The server-side ad id.
     */
    public SimpleAd(final Drawable icon, final String description, final String intent, final String id) {
        super(icon, intent, id);
        // The description may contain newlines, because the fetch joins several response lines
        // with '\n'.
        this.description = description;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    /** {@inheritDoc} */
    @Override
    public void createAd(final Activity activity, final ViewGroup parent) {
        // Add the image
        final ImageView iv = new ImageView(activity);
        iv.setImageDrawable(image);
        // PADDING is passed straight to setPadding, which takes pixels, so this padding is not
        // scaled by density.
        iv.setPadding(PADDING, 0, PADDING, 0);
        // The fixed ID lets the description's RIGHT_OF rule refer to this image. Without an ID,
        // that rule could not place the text.
        iv.setId(333);
        
        // Layout for the image (left side)
        final int heightPixels = (int) (RAW_ICON_SIZE * parent.getResources().getDisplayMetrics().density);
        // The icon is square: at density 1.5 it is 72 by 72 pixels, inside the 75-pixel-high strip
        // that GartaToAd sets at that density.
        final int widthPixels = (int) (RAW_ICON_SIZE * parent.getResources().getDisplayMetrics().density);
        
        // Set the dimension of the image
        final RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(widthPixels, heightPixels);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iv.setLayoutParams(imageParams);
        
        // Text for the Ad description
        final TextView textDescription = new TextView(activity);
        textDescription.setText(description);
        textDescription.setTextColor(Color.BLACK);
        textDescription.setTypeface(Typeface.DEFAULT_BOLD);
        textDescription.setPadding(PADDING, 0, PADDING, 0);
        
        // Set the parameters of the text (fill the right side)
        final RelativeLayout.LayoutParams textDescriptionParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textDescriptionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the text to the right of the icon, using the ID set above.
        textDescriptionParams.addRule(RelativeLayout.RIGHT_OF, iv.getId());
        textDescription.setLayoutParams(textDescriptionParams);
        
        // Text for the "horde" part of the logo design
        final TextView textHorde = new TextView(activity);
        textHorde.setText("horde");
        textHorde.setTextColor(Color.RED);
        // Sizes given to setTextSize with a plain float are in scaled pixels.
        textHorde.setTextSize(9.0f);
        // This ID is needed so that the second label can be positioned with LEFT_OF.
        textHorde.setId(334);
        // Loads a font from the app's assets each time createAd runs. The host app must ship this
        // file.
        final Typeface mediumTypeface = Typeface.createFromAsset(activity.getAssets(), "orbitron-medium.ttf");
        textHorde.setTypeface(mediumTypeface);
        
        // Layout for the "horde" text
        final RelativeLayout.LayoutParams textHordeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textHordeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textHordeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The margins are raw pixels: 10 from the right edge and 2 from the bottom.
        textHordeParams.setMargins(0, 0, 10, 2);
        textHorde.setLayoutParams(textHordeParams);
        
        // Text for the "app" part of the logo design
        final TextView textApp = new TextView(activity);
        textApp.setText("app");
        textApp.setTextColor(Color.BLACK);
        final Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "orbitron-bold.ttf");
        textApp.setTypeface(boldTypeface);
        textApp.setTextSize(9.0f);
        
        // Layout for the "app" text
        final RelativeLayout.LayoutParams textAppParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits just left of the red label, so the two read as one word. The same 2-pixel bottom
        // margin keeps their baselines level.
        textAppParams.addRule(RelativeLayout.LEFT_OF, textHorde.getId());
        textAppParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        textAppParams.setMargins(0, 0, 0, 2);
        textApp.setLayoutParams(textAppParams);
        
        // Add the components to this view
        parent.addView(iv);
        parent.addView(textDescription);
        parent.addView(textHorde);
        parent.addView(textApp);
        
        // Set the background
        final GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.WHITE, Color.LTGRAY, Color.LTGRAY, Color.GRAY});
        background.setDither(true);
        // Replaces the parent's background with a top-to-bottom gradient: white, then light gray
        // for the middle stops, then gray.
        parent.setBackgroundDrawable(background);
    }
}
