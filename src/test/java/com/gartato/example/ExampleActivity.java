/*
 * Hosts one GartaToAd in a RelativeLayout that fills the content view, for the app id in the
 * intent extra appId, or APP_ID when that extra is absent. The tests read the ad back as the
 * layout's first child.
 */
package com.gartato.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.gartato.client.GartaToAd;

/**
 * What an app does: a RelativeLayout as its content view, with a GartaToAd in it.
 */
public class ExampleActivity extends Activity {

    /** The app id that the stand-in in stubs/ has an app ad for; the intent extra appId may name another. */
    static final String APP_ID = "example-app";

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RelativeLayout layout = new RelativeLayout(this);
        final String appId = getIntent().getStringExtra("appId");
        layout.addView(new GartaToAd(this, appId != null ? appId : APP_ID));
        setContentView(layout);
    }
}
