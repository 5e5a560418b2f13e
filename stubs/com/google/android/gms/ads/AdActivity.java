// Stand-in for play-services-ads' com.google.android.gms.ads.AdActivity (not served here): the screen a
// full-screen ad (app-open, interstitial) shows on: a placeholder image and headline, which report a click, and
// a close button. Finishing it dismisses the ad.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.internal.FullScreenAd;

public class AdActivity extends Activity {
    public static final String EXTRA_AD_ID = "com.google.android.gms.ads.AD_ID";

    private FullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = FullScreenAd.find(getIntent().getIntExtra(EXTRA_AD_ID, 0));
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable image = new GradientDrawable();
        image.setColor(0xFF9E9E9E);
        image.setSize(320, 180);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(image);
        imageView.setOnClickListener(v -> ad.click());
        TextView headline = new TextView(this);
        headline.setText(ad.getHeadline());
        headline.setOnClickListener(v -> ad.click());
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(v -> finish());
        layout.addView(imageView);
        layout.addView(headline);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null && isFinishing()) {
            ad.dismiss();
        }
    }
}
