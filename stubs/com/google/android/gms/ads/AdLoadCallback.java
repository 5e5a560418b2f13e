// Stand-in for play-services-ads' com.google.android.gms.ads.AdLoadCallback (not served here): the result of
// loading an app-open or interstitial ad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
