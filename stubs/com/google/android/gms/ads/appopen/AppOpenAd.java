// Stand-in for play-services-ads' com.google.android.gms.ads.appopen.AppOpenAd (not served here, API of the
// 20-22.x SDKs that take an orientation): loads a placeholder app-open ad; see FullScreenAd for load and show.
package com.google.android.gms.ads.appopen;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAd;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // Context, request and orientation are ignored here; the SDK fetches its ad with them.
        deliver(adUnitId, new AppOpenAd(), loadCallback);
    }

    @Override
    public String getHeadline() {
        return "Test app open ad";
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
