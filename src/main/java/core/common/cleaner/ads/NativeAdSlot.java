/*
 * Holds the state of one native ad placement: the context it was built with, its config, the live
 * request object and the ad it returned, plus timing and failure counters kept for the caller.
 */
package core.common.cleaner.ads;

import android.content.Context;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;

import core.common.ads.AdConfig;

/** One native ad placement: its request, the ad it loaded, and when it was asked for and answered. */
public class NativeAdSlot {
    public final Context context;
    public AdConfig config;
    public MoPubNative moPubNative;
    public NativeAd nativeAd;
    public long requestTime;
    public long responseTime;
    public int failCount;

    public NativeAdSlot(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        // Ready means an ad has been delivered; a pending request alone does not count, and
        // destroy() turns this back to false.
        return nativeAd != null;
    }

    /** Drops the request and the ad; the next request builds both again. */
    public void destroy() {
        if (moPubNative != null) {
            moPubNative.destroy();
            moPubNative = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
