/*
 * Requests an AdMob interstitial and relays its lifecycle events to an optional listener. loadAd
 * hands the request to InterstitialAd.load together with a new InterstitialLoadCallback. On
 * success, that callback stores the ad in interstitialAd, registers this manager as the ad's
 * full-screen callback and may show it at once. The FullScreenContentCallback overrides then
 * forward clicks, impressions, showing, failure to show and dismissal to the listener; when the
 * listener is null, these events are dropped.
 */
package ads.admob.interstitial

import android.app.Activity
import logging.AppLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
/* First-commit lines kept out of the build (see README):
import com.amazon.admob_adapter.APSAdMobCustomInterstitialSingleEvent
import com.amazon.device.ads.DTBAdUtil
*/

class InterstitialAdManager(
    val activity: Activity,
    val adUnitId: String,
    val amzSlotId: String? = null,
    val listener: InterstitialListener? = null,
    val logTag: String = "AdMob-Mediation"
) : FullScreenContentCallback() {

    /**
     * Stays null until a load succeeds, when InterstitialLoadCallback assigns the loaded ad.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * With isShow true, the ad is shown as soon as it loads; each keyword is added to the request,
     * and an empty set adds none.
     */
    fun loadAd(isShow: Boolean = false, keywords: Set<String> = emptySet()) {
        val adRequest = AdRequest.Builder()
        keywords.forEach { adRequest.addKeyword(it) }
/* First-commit lines kept out of the build (see README):
        // Extra bid bundle is added only for a non-blank slot id.
        if (!amzSlotId.isNullOrBlank()) {
            adRequest.addCustomEventExtrasBundle(
                APSAdMobCustomInterstitialSingleEvent::class.java,
                DTBAdUtil.createAdMobInterstitialRequestBundle(amzSlotId)
            )
        }
*/
        AppLog.tag(logTag).d("Interstitial request ads!!")
        InterstitialAd.load(activity, adUnitId, adRequest.build(), InterstitialLoadCallback(this, isShow))
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissed()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        listener?.onAdFailedToShow(adError)
    }

    override fun onAdImpression() {
        listener?.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        listener?.onAdShown()
    }

    /**
     * Every method has an empty default body, so implementers override only the events they need.
     */
    interface InterstitialListener {
        fun onAdLoaded(adInterstitial: InterstitialAdManager) {
        }

        fun onLoadFailed(loadAdError: LoadAdError) {
        }

        fun onAdClicked() {
        }

        fun onAdDismissed() {
        }

        fun onAdFailedToShow(adError: AdError) {
        }

        fun onAdImpression() {
        }

        fun onAdShown() {
        }
    }
}
