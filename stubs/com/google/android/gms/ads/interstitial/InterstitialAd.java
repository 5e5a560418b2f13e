// Stand-in for play-services-ads' com.google.android.gms.ads.interstitial.InterstitialAd (not served here):
// loads a placeholder interstitial; see FullScreenAd for load and show.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Ignores context and request, which the SDK uses to fetch the ad.
        deliver(adUnitId, new InterstitialAd(), loadCallback);
    }

    @Override
    public String getHeadline() {
        return "Test interstitial ad";
    }
}
