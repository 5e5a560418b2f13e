/*
 * Keeps one process-wide manager that creates a single NativeAdCache on first use and puts a
 * slot's loaded native ad on screen. getCache is synchronized, so two threads calling it for the
 * first time still end up with one cache. showAd is static and needs a slot whose nativeAd has
 * already been delivered.
 */
package core.common.cleaner.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.NativeAd;

/** Holds the native ad slots ({@code cache} stays null until the first slot is made) and shows their ads. */
public class NativeAdManager {
    private static final NativeAdManager INSTANCE = new NativeAdManager();

    public NativeAdCache cache;

    public static NativeAdManager getInstance() {
        return INSTANCE;
    }

    public synchronized NativeAdCache getCache() {
        if (cache == null) {
            cache = new NativeAdCache();
        }
        return cache;
    }

    /** Lays the slot's loaded ad out in the container, in place of what it held. */
    public static void showAd(ViewGroup container, NativeAdSlot slot, Activity activity) {
        NativeAd ad = slot.nativeAd;
        View adView = ad.createAdView(activity, container);
        ad.renderAdView(adView);
        // The ad view is created and rendered before the container is cleared, so the old content
        // stays until the new view exists.
        container.removeAllViews();
        container.addView(adView);
    }
}
