// Stand-in for play-services-ads' com.google.android.gms.ads.AdListener (not served here): events of a native
// ad loaded by AdLoader; every method does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Has no onAdLoaded, which the SDK's AdListener declares.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }
}
