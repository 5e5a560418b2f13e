// Stand-in for play-services-ads' com.google.android.gms.ads.nativead.NativeAd (not served here): a loaded
// native ad with placeholder assets (headline, body, call to action, advertiser, icon and media image). Once
// NativeAdView shows it, it reports an impression, and clicks on its asset views, to the loader's AdListener;
// a destroyed ad reports nothing.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    private final AdListener listener;
    private final ResponseInfo responseInfo = new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    private final Image icon = new Image(placeholder(96, 96));
    /**
     * The SDK's NativeAd exposes its main image through getMediaContent(), which this stub has no
     * equivalent of.
     */
    final Drawable mediaImage = placeholder(320, 180);
    private boolean impressionRecorded;
    private boolean destroyed;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public abstract static class AdChoicesInfo {
    }

    /** Made by AdLoader; listener (may be null) gets this ad's events. */
    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    private static Drawable placeholder(int width, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF9E9E9E);
        drawable.setSize(width, height);
        return drawable;
    }

    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "A placeholder native ad from the AdMob stand-in.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Test advertiser";
    }

    public Image getIcon() {
        return icon;
    }

    /** Placeholder ads sell no app, so they have no price, store or rating. */
    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public AdChoicesInfo getAdChoicesInfo() {
        return null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * Stub-only and package-private; the SDK's recordImpression(Bundle) is public and meant for
     * custom-rendered ads.
     */
    void recordImpression() {
        if (!impressionRecorded && !destroyed && listener != null) {
            impressionRecorded = true;
            listener.onAdImpression();
        }
    }

    /**
     * The SDK's performClick(Bundle) is public; here NativeAdView's click listeners call this
     * no-argument form.
     */
    void performClick() {
        if (!destroyed && listener != null) {
            listener.onAdClicked();
            listener.onAdOpened();
        }
    }
}
