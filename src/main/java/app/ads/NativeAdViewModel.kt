/*
 * Loads a native ad, holds it in nativeAdHolder for observers of nativeAdData, and schedules
 * reloads on a main-thread handler. The first loadAds sets the three static layouts on
 * NativeAdLoader and creates the loader. Later calls load again only when no load is in flight.
 * The listener publishes each loaded ad and destroys the previous one, backs off after failures,
 * and schedules reloadRunnable after an impression. When that runnable fires, showing becomes true
 * so an observer can call loadAds again. onCleared cancels the pending reload and destroys the
 * held ads.
 */
package app.ads

import analytics.Analytics
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.jalvanor.ncleaner.R
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import logging.AppLog
import app.nativeads.NativeAdLoader
import settings.JunkCleanSettings
import app.util.AppUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min
import kotlin.math.pow

class NativeAdViewModel(application: Application) : AndroidViewModel(application) {

    private var handler = Handler(Looper.getMainLooper())
    @Volatile
    private var destroyed = false

    // Tells the observer to load again once the delay has passed
    private val reloadRunnable = Runnable { if (!destroyed) showing.value = true }

    private val nativeAdListener = object : NativeAdLoader.NativeAdEventListener {

        override fun onAdFailedToLoad(loadError: LoadAdError) {
            loading.set(false)
            Analytics.Holder.INSTANCE.tracker.logEvent("nads_failed", null, null)

            // retryCount resets to 0 on every successful load, so only consecutive failures
            // lengthen the wait.
            val retryTimes = ++retryCount
            val retrySeconds = getRetrySeconds(retryTimes)
            delayReloadAds(retrySeconds)
        }

        override fun onNativeAdLoaded(nativeAd: NativeAd) {
            Analytics.Holder.INSTANCE.tracker.logEvent("nads_loaded", null, null)

            loading.set(false)
            retryCount = 0
            // The old ad is read before the holder changes and destroyed only afterwards, so
            // observers move to the new ad, or to null, before it is released.
            val oldAd = nativeAdHolder.value
            // Gating is checked again because config or the ad-free setting may have changed while
            // the request ran; the new ad is then discarded instead of shown.
            if (!shouldLoadAds()) {
                nativeAd.destroy()
                // The old ad is destroyed below, so it is taken out of the holder too.
                nativeAdHolder.value = null
            } else {
                nativeAdHolder.value = nativeAd
            }
            oldAd?.destroy()
        }

        override fun onAdClosed() {
        }

        override fun onAdOpened() {
        }

        override fun onAdClicked() {
            Analytics.Holder.INSTANCE.tracker.logEvent("nads_clk", null, null)
            // postValue hands the value to the main thread, so this works whichever thread calls
            // the listener.
            clicked.postValue(true)
        }

        override fun onAdImpression() {
            Analytics.Holder.INSTANCE.tracker.logEvent("nads_imp", null, null)
            nativeAdHolder.value?.let {
                // A missing responseInfo or adapter name counts as not custom. Custom-event ads
                // start no refresh timer. Any other ad schedules a reload after reloadSeconds, or
                // 20 s by default.
                val isCustomEvent =
                    it.responseInfo?.mediationAdapterClassName?.contains("AdMobCustomNativeEvent") ?: false
                if (!isCustomEvent) {
                    delayReloadAds(AdConfigs.getNadConfig()?.reloadSeconds ?: 20L)
                }
            }
        }
    }

    /**
     * This class owns the held ad and destroys it when it is replaced or the view model is
     * cleared.
     */
    val nativeAdHolder = MutableLiveData<NativeAd?>()
    @JvmField
    val nativeAdData: LiveData<NativeAd?> = nativeAdHolder

    private val loading = AtomicBoolean(false)
    private val showing = MutableLiveData(false)
    val showingLiveData: LiveData<Boolean> = showing

    var adLoader: NativeAdLoader? = null

    // Set by MainActivity once the ads SDK is initialized (never for a premium user).
    val sdkInitializedLiveData = MutableLiveData(false)

    // Whether the native ad may be on screen: hidden while an interstitial shows.
    private val visible = MutableLiveData(true)
    val visibleLiveData: LiveData<Boolean> = visible

    /**
     * hide and show only flip visible; they neither load nor destroy the ad.
     */
    fun hide() {
        visible.value = false
    }

    fun show() {
        visible.value = true
    }
    private var retryCount = 0L

    val clicked = MutableLiveData(false)
    val clickedLiveData = AppUtils.toMediatorLiveData(clicked)

    override fun onCleared() {
        destroyed = true
        handler.removeCallbacks(reloadRunnable)
        // Nulling the holder after destroy lets observers see null rather than keep a destroyed
        // ad.
        nativeAdHolder.value?.let {
            it.destroy()
            nativeAdHolder.value = null
        }

        adLoader?.let {
            AppLog.tag("AdMob-Mediation")
                .i("AdMobNativeAd Destroy: ${it.nativeAd?.responseInfo?.mediationAdapterClassName ?: ""}")
            // The loader keeps its own nativeAd reference, which is released separately from the
            // holder.
            it.nativeAd?.destroy()
            it.nativeAd = null
        }
        adLoader = null
    }

    /**
     * 3^retryTimes capped at 60: waits of 3, 9 and 27 seconds, then 60 seconds from the fourth
     * consecutive failure (81) on.
     */
    private fun getRetrySeconds(retryTimes: Long): Long =
        min(3.0.pow(retryTimes.toDouble()).toLong(), 60L)

    /**
     * Cancelling first means only the most recent delay decides when the reload fires.
     */
    private fun delayReloadAds(seconds: Long) {
        handler.removeCallbacks(reloadRunnable)

        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
    }

    fun loadAds(activity: Activity) {
        if (!shouldLoadAds()) return

        val adUnitId = AdConfigs.getNadConfig()?.admobId ?: "YOUR_NATIVE_AD_UNIT_ID"

        // 没有预加载
        if (adLoader == null) {
            // Claimed before the loader exists, so a repeat call reaches the else branch with the
            // flag already set and starts no parallel request.
            loading.set(true)
            // addBinder(asset type, view id, binder)
            val defaultLayout = NativeAdLoader.LayoutBuilder(R.layout.ad_native_view).apply {
                addBinder(6, R.id.ad_media_content, null)
                addBinder(1, R.id.ad_title, HeadlineBinder)
                addBinder(4, R.id.ad_app_icon, IconBinder)
                addBinder(2, R.id.ad_body, BodyBinder)
                addBinder(5, R.id.ad_call_to_action, CallToActionBinder)
                addBinder(3, R.id.ad_advertiser, AdvertiserBinder)
                addBinder(7, R.id.ad_advertiser_1, AdChoicesBinder)
            }

            val facebookLayout = NativeAdLoader.LayoutBuilder(R.layout.ad_native_l_view).apply {
                addBinder(6, R.id.native_media, null)
                addBinder(1, R.id.ad_title, FacebookHeadlineBinder)
                addBinder(4, R.id.ad_app_icon, FacebookIconBinder)
                addBinder(2, R.id.ad_body, FacebookBodyBinder)
                addBinder(3, R.id.ad_advertiser, FacebookAdvertiserBinder)
                addBinder(7, R.id.ad_advertiser_1, FacebookAdChoicesBinder)
            }

            val admobLayout = NativeAdLoader.LayoutBuilder(R.layout.ad_native_s_view).apply {
                addBinder(6, R.id.native_media_view, null)
            }

            // The layouts go into static fields on NativeAdLoader, not into the instance, and are
            // set before the first load starts.
            NativeAdLoader.defaultLayout = defaultLayout
            NativeAdLoader.facebookLayout = facebookLayout
            NativeAdLoader.admobLayout = admobLayout
            adLoader = NativeAdLoader(
                adUnitId,
                nativeAdListener
            ).also {
                it.loadAd(activity)
            }
            AppLog.d { "AdmobNative - build and request native Ad nc_nad_clean, ad unit = $adUnitId" }
            Analytics.Holder.INSTANCE.tracker.logEvent("nads_load", null, null)
        }
        // 已预加载
        else {
            // There is no expiry check here: a new load starts whenever none is in flight, and
            // onNativeAdLoaded swaps the result in for the held ad.
            if (!loading.getAndSet(true)) {
                adLoader?.loadAd(activity)
                AppLog.d { "AdmobNative - request native Ad nc_nad_clean, ad unit = $adUnitId" }
                Analytics.Holder.INSTANCE.tracker.logEvent("nads_load", null, null)
            }
        }
    }

    private fun shouldLoadAds(): Boolean {
        // Same gating as the interstitial model, read from the native config; freeMinutes 3 skips
        // the first 180 seconds of a launch.
        return AdConfigs.getNadConfig()?.enable == true && !JunkCleanSettings.isAdFree() &&
                Analytics.Holder.INSTANCE.getThisLaunchSeconds() >= TimeUnit.MINUTES.toSeconds(
            AdConfigs.getNadConfig()?.freeMinutes ?: 0L
        )
    }
}
