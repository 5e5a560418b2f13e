/*
 * Presents the given view as the media of a native ad with fixed text. Both override flags are
 * set, so BannerAdListener reports clicks and impressions through its callback.
 */
package ads.admob.mediation

import android.view.View
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

class NativeAdMapper(adView: View) : UnifiedNativeAdMapper() {

    override fun handleClick(view: View) {
        super.handleClick(view)
    }

    override fun recordImpression() {
        super.recordImpression()
    }

    init {
        this.headline = "Acme Ads"
        this.body = "Native To MRect " + adView.javaClass.name
        this.advertiser = "Acme"
        mediaView = adView
        hasVideoContent = false
        overrideClickHandling = true
        overrideImpressionRecording = true

    }
}
