// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (not served here): a loaded native ad with
// placeholder assets, laid out by its renderer.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private final MoPubStaticNativeAdRenderer renderer;
    private boolean destroyed;

    NativeAd(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Fixed text here, where the SDK's ad carries the served ad's assets.
     */
    public String getTitle() {
        return "Test Ad";
    }

    public String getText() {
        return "A placeholder native ad from the MoPub stand-in.";
    }

    public String getCallToAction() {
        return "Open";
    }

    Drawable placeholderImage() {
        return new ColorDrawable(0xFF9E9E9E);
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    /** Puts the assets into a view from createAdView; a destroyed ad leaves it empty. */
    public void renderAdView(View view) {
        if (!destroyed) {
            renderer.renderAdView(view, this);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
