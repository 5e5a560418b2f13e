/*
 * Serves a 300x250 AdMob banner as a native ad inside a mediation adapter. The constructor
 * inflates a container, creates an AdView and builds one AdRequest, adding a bid bundle when the
 * slot id is not blank. loadAd then sizes the view, places it in the container and starts the
 * load. loadState moves from 0 (waiting) to 1 (loaded) or 3 (failed), and from 1 to 2
 * (impression). Each move happens only once, so loadCallback hears exactly one success or failure.
 * Clicks and opens are forwarded only in state 2.
 */
package ads.admob.mediation

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import logging.AppLog
import com.amazon.admob_adapter.APSAdMobCustomBannerSingleEvent
import com.amazon.device.ads.DTBAdUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import jalvanor.ads.admob.adapter.AdMobParams
import java.util.concurrent.atomic.AtomicInteger

class BannerAdListener(
    context: Context,
    val serverParams: AdMobParams,
    val loadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>
) : AdListener() {

    val adView: AdView
    val adContainer: FrameLayout
    val adRequest: AdRequest

    /**
     * compareAndSet only moves the state forward, so an onAdLoaded from a later reload never calls
     * onSuccess again.
     */
    val loadState = AtomicInteger(0)

    /**
     * Returned by onSuccess; it stays null until the first load succeeds, and events reported
     * before then are dropped.
     */
    var nativeAdCallback: MediationNativeAdCallback? = null

    init {
        adContainer =
            LayoutInflater.from(context).inflate(R.layout.admob_mediation_ad_layout, null, false) as FrameLayout
        adView = AdView(context)

        val builder = AdRequest.Builder()
        val amzSlotId = serverParams.amzSlotId
        if (!amzSlotId.isNullOrBlank()) {
            builder.addCustomEventExtrasBundle(
                APSAdMobCustomBannerSingleEvent::class.java,
                DTBAdUtil.createAdMobBannerRequestBundle(amzSlotId, 300, 250)
            )
        }

        adRequest = builder.build()
    }

    fun loadAd() {
        // A null unit id becomes an empty string.
        adView.adUnitId = serverParams.admobUnitId ?: ""
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        adContainer.addView(adView)
        adView.adListener = this
        adView.loadAd(adRequest)
    }

    override fun onAdClicked() {
        if (loadState.get() == 2) {
            AppLog.forTag("AdMob-Mediation").log("onAdClicked")
            nativeAdCallback?.reportAdClicked()
            // After a click, the view reloads the same request unless a load is already running.
            if (!adView.isLoading) {
                adView.loadAd(adRequest)
            }
        }
    }

    override fun onAdClosed() {
        nativeAdCallback?.onAdClosed()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        if (loadState.compareAndSet(0, 3)) {
            AppLog.forTag("AdMob-Mediation").log("onAdFailedToLoad(${adError.responseInfo?.mediationAdapterClassName}): ${adError.responseInfo?.adapterResponses}")
            loadCallback.onFailure(adError)
        }
    }

    override fun onAdImpression() {
        if (loadState.compareAndSet(1, 2)) {
            AppLog.forTag("AdMob-Mediation").log("onAdImpression")
            nativeAdCallback?.reportAdImpression()
        }
    }

    override fun onAdLoaded() {
        if (loadState.compareAndSet(0, 1)) {
            AppLog.forTag("AdMob-Mediation").log("onAdLoaded")
            nativeAdCallback = loadCallback.onSuccess(NativeAdMapper(adContainer))
        }
    }

    override fun onAdOpened() {
        if (loadState.get() == 2) {
            AppLog.forTag("AdMob-Mediation").log("onAdOpened")
            nativeAdCallback?.onAdOpened()
        }
    }
}
