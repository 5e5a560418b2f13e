/*
 * Handles the result of one load started by InterstitialAdManager.loadAd: stores the ad and
 * notifies the listener on success, and passes the error on failure.
 */
package ads.admob.interstitial

import logging.AppLog
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialLoadCallback(val manager: InterstitialAdManager, val showOnLoad :Boolean) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        AppLog.tag(manager.logTag).d("Interstitial onAdLoaded isShow:" + showOnLoad)
        // Set before show so that full-screen events reach the manager.
        ad.fullScreenContentCallback = manager
        manager.interstitialAd = ad
        manager.listener?.onAdLoaded(manager)
        if (showOnLoad) ad.show(manager.activity)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        manager.listener?.onLoadFailed(adError)
    }
}
