/*
 * Loads and shows one app-open ad at a time, gated by remote config and premium status. loadAd
 * fetches an ad into the shared fields unless a load is running, a fresh ad is held or ads are
 * off. showAdIfAvailable shows the held ad once the configured interval since the last show has
 * passed, and otherwise starts a load. When a shown ad is dismissed or fails to show, the ad is
 * dropped and the next load begins. The loading and showing flags keep loads and shows from
 * overlapping, and the timestamps feed both the logged durations and the interval check.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import config.AppConfig
import logging.AppLog
import analytics.Analytics
import java.util.concurrent.TimeUnit

object AppOpenAdManager {

    private var ad: AppOpenAd? = null
    private var loading: Boolean = false
    private var showing: Boolean = false
    private var loadedTime: Long = 0L
    private var loadStartTime: Long = 0L
    private var lastShownTime: Long = 0L

    // A loaded ad is only used within four hours of loading.
    fun isAdAvailable(): Boolean = ad != null && System.currentTimeMillis() - loadedTime < 4 * 3600 * 1000L

    @JvmStatic
    fun isShowing(): Boolean = showing

    fun loadAd(context: Context) {
        // Returns early while a request is in flight, when ads are off, or when a fresh ad is
        // already held, so at most one request runs at a time.
        if (loading || !shouldLoadAds() || isAdAvailable()) return
        loading = true
        loadStartTime = System.currentTimeMillis()
        Analytics.Holder.INSTANCE.tracker.logEvent("oads_load", null, null)
        // Without an admob id from remote config, the built-in id is used.
        AppOpenAd.load(
            context,
            AdConfigs.getOadConfig()?.admobId ?: "ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder().build(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    loadedTime = System.currentTimeMillis()
                    Analytics.Holder.INSTANCE.logDuration(
                        "oads_loaded",
                        reason = null,
                        error = null,
                        duration = loadedTime - loadStartTime
                    )
                    AppOpenAdManager.ad = ad
                    loading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Analytics.Holder.INSTANCE.logDuration(
                        "oads_failed",
                        reason = "load",
                        error = adError.code.toString(),
                        duration = System.currentTimeMillis() - loadStartTime
                    )
                    loading = false
                }
            }
        )
    }

    private fun shouldLoadAds(): Boolean {
        // Ads need a non-premium user, enable set to true, and enough time in this launch. With
        // freeMinutes 2, the launch must be at least 120 seconds old. A missing config turns ads
        // off, because enable is then not true.
        return !AppConfig.isPremium()
                && AdConfigs.getOadConfig()?.enable == true
                && Analytics.Holder.INSTANCE.getThisLaunchSeconds() >= TimeUnit.MINUTES.toSeconds(AdConfigs.getOadConfig()?.freeMinutes ?: 0)
    }

    @JvmStatic
    fun showAdIfAvailable(activity: Activity) {
        if (showing) return
        val isReadyToShow = if (shouldLoadAds()) {
            // The interval defaults to 10 minutes. Before any show, lastShownTime is 0, so the
            // check passes. After a show at time t, the next show needs the clock past t + 600000
            // ms.
            System.currentTimeMillis() - lastShownTime > (AdConfigs.getOadConfig()?.intervalMinutes ?: 10) * 60 * 1000
        } else false
        if (!isReadyToShow) {
            return
        }
        // With no fresh ad, this call only starts a load. A later call shows the ad once it has
        // arrived.
        if (!isAdAvailable()) {
            loadAd(activity)
            return
        }
        ad?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Analytics.Holder.INSTANCE.tracker.logEvent("oads_close", null, null)
                // Clearing the ad is what lets the following loadAd proceed, since a held fresh ad
                // would stop it.
                this@AppOpenAdManager.ad = null
                showing = false
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                AppLog.d("onAdFailedToShowFullScreenContent, error: %s", adError.message)
                Analytics.Holder.INSTANCE.tracker.logEvent("oads_failed", "imp", adError.code.toString())
                // An ad that failed to show is dropped, so the reload below fetches a new one.
                this@AppOpenAdManager.ad = null
                showing = false
                loadAd(activity)
            }

            override fun onAdShowedFullScreenContent() {
                showing = true
                Analytics.Holder.INSTANCE.tracker.logEvent("oads_imp", null, null)
                lastShownTime = System.currentTimeMillis()
            }

            override fun onAdClicked() {
                Analytics.Holder.INSTANCE.tracker.logEvent("oads_clk", null, null)
            }
        }
        // Set before show() so a repeat call while the ad starts up returns at the first check.
        showing = true
        ad?.show(activity)
    }

}
