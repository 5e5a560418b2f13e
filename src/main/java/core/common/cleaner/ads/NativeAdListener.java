/*
 * Updates one NativeAdSlot from MoPub callbacks and logs each outcome: a load resets the failure
 * count and swaps the ad in, a failure only counts up.
 */
package core.common.cleaner.ads;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import analytics.Analytics;

/** Keeps what a slot's request answered: the ad, or one more failure. */
public class NativeAdListener implements MoPubNative.MoPubNativeNetworkListener {
    public final NativeAdSlot slot;

    public NativeAdListener(NativeAdSlot slot) {
        this.slot = slot;
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        // responseTime is set on both outcomes, so it dates the last answer, not the last success.
        slot.responseTime = System.currentTimeMillis();
        slot.failCount = 0;
        // The replaced ad is destroyed so its resources are released before the slot drops its
        // reference.
        if (slot.nativeAd != null) {
            slot.nativeAd.destroy();
        }
        slot.nativeAd = nativeAd;
        Analytics.Holder.INSTANCE.tracker.logEvent("ads_loaded", slot.config.getName(), slot.config.getPlacement());
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        slot.responseTime = System.currentTimeMillis();
        slot.failCount++;
        Analytics.Holder.INSTANCE.tracker.logEvent("ads_failed", errorCode.name(), slot.config.getPlacement());
    }
}
