/*
 * Keeps one interstitial ad ready and shows it on request, but only while ads are enabled, the
 * user is not ad-free and the launch has run long enough. The first loadAds builds an
 * InterstitialAdManager; later calls reload only when the held ad has expired and no load is in
 * flight. After a failure or a dismissal, the listener schedules reloadRunnable on the main-thread
 * handler. When it fires, showing becomes true so an observer can call loadAds again.
 */
package app.ads

import analytics.Analytics
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import ads.admob.interstitial.InterstitialAdManager
import logging.AppLog
import settings.JunkCleanSettings
import app.util.AppUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.pow

class InterstitialAdViewModel(application: Application) : AndroidViewModel(application) {

    private var handler = Handler(Looper.getMainLooper())
    var scene: String? = null
    /**
     * Set by onCleared; a reload that fires afterwards then leaves showing untouched.
     */
    @Volatile
    var destroyed = false

    // Tells the observer to load again once the delay has passed
    private val reloadRunnable = Runnable { if (!destroyed) showing.value = true }
    private val adListener = object : InterstitialAdManager.InterstitialListener {
        override fun onLoadFailed(error: LoadAdError) {
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_failed", null, null)

            loading.set(false)
            // retryCount grows by one per consecutive failure and onAdLoaded resets it to 0, so
            // the waits grow 3, 9, 27 seconds and so on.
            val retryTimes = ++retryCount
            val retrySeconds = getRetrySeconds(retryTimes)
            delayReloadAds(retrySeconds)
        }

        override fun onAdDismissed() {
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_close", null, null)

            val config = AdConfigs.getIadConfig()
            // The shown ad is gone after a dismissal, so the next load waits reloadSeconds, or 60
            // seconds without a config.
            delayReloadAds(config?.reloadSeconds ?: 60L)
        }

        override fun onAdLoaded(ad: InterstitialAdManager) {
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_loaded", null, null)
            loading.set(false)
            lastLoadTime = System.currentTimeMillis()
            retryCount = 0L
        }

        override fun onAdShown() {
        }

        override fun onAdFailedToShow(error: AdError) {
        }

        override fun onAdClicked() {
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_clk", null, null)
        }

        override fun onAdImpression() {
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_imp", scene, null)
        }
    }

    private var lastLoadTime = 0L
    private var retryCount = 0L
    private var adLoader: InterstitialAdManager? = null

    private val loading = AtomicBoolean(false)
    private val showing = MutableLiveData(false)
    val showingLiveData = AppUtils.toMediatorLiveData(showing)

    override fun onCleared() {
        destroyed = true
        handler.removeCallbacks(reloadRunnable)

        adLoader?.interstitialAd?.fullScreenContentCallback = null
        adLoader?.interstitialAd = null
        adLoader = null
    }

    /**
     * 3^retryTimes capped at 600: retry 2 waits 9 s, retry 5 waits 243 s, and from retry 6 (729)
     * on it waits 600 s.
     */
    private fun getRetrySeconds(retryTimes: Long): Long =
        min(3.0.pow(retryTimes.toDouble()).toLong(), 600L)

    private fun delayReloadAds(seconds: Long) {
        // With lastLoadTime at 0, isAdAvailable reports false, so the next loadAds requests a
        // fresh ad.
        lastLoadTime = 0L
        // Removing first leaves at most one reload pending; each new failure or dismissal restarts
        // the timer.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
    }

    fun loadAds(activity: Activity) {
        if (!shouldLoadAds()) return

        val adUnitId = AdConfigs.getIadConfig()?.admobId ?: "YOUR_INTERSTITIAL_AD_UNIT_ID"

        // 没有预加载
        if (adLoader == null) {
            loading.set(true)

            val loader = InterstitialAdManager(activity, adUnitId, null, adListener)
            if (loader.interstitialAd == null) {
                AppLog.tag(loader.logTag).d("Interstitial requestLoad")
                loader.loadAd()
            } else {
                AppLog.tag(loader.logTag).d("Interstitial already loaded! ignore")
            }
            // Stored while the request is still pending, so later calls take the expiry branch
            // instead of building a second manager.
            adLoader = loader
            Analytics.Holder.INSTANCE.tracker.logEvent("iads_load", null, null)
        }
        // 已预加载，判断是否过期
        else {
            val expireSeconds = AdConfigs.getIadConfig()?.expireSeconds ?: 1800L
            val available = isAdAvailable(expireSeconds)
            // getAndSet(true) tests and claims the flag in one step, so overlapping calls start
            // one request. Example: expireSeconds 1800 and an ad loaded 31 minutes ago gives
            // available false, so a reload starts.
            if (!available && !loading.getAndSet(true)) {
                adLoader?.loadAd()
                Analytics.Holder.INSTANCE.tracker.logEvent("iads_load", null, null)
            }
        }
    }

    private fun shouldLoadAds(): Boolean {
        // With freeMinutes 2, the first 120 seconds of a launch load and show nothing; a missing
        // freeMinutes counts as 0.
        return AdConfigs.getIadConfig()?.enable == true && !JunkCleanSettings.isAdFree() &&
                Analytics.Holder.INSTANCE.getThisLaunchSeconds() >= TimeUnit.MINUTES.toSeconds(
            AdConfigs.getIadConfig()?.freeMinutes ?: 0L
        )
    }

    private fun isAdAvailable(expireSeconds: Long): Boolean {
        return adLoader?.interstitialAd != null &&
                System.currentTimeMillis() - lastLoadTime < TimeUnit.SECONDS.toMillis(expireSeconds)
    }

    fun showAds(scene: String): Boolean {
        // Returns false with no manager, when gating fails, with no loaded ad, or when show
        // throws; the exception is only logged.
        val loader = adLoader ?: return false
        runCatching {
            if (shouldLoadAds()) {
                val interstitialAd = loader.interstitialAd
                if (interstitialAd != null) {
                    this.scene = scene
                    AppLog.tag(loader.logTag).d("Interstitial show!!")
                    interstitialAd.show(loader.activity)
                    // The ad is dropped after one show, so showAds returns false until loadAds
                    // gets a new one.
                    loader.interstitialAd = null
                    return true
                }
            }
        }.exceptionOrNull()?.let { AppLog.e(it) }
        return false
    }
}
