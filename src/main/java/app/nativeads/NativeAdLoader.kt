/*
 * Loads a native ad for one ad unit through the Google Mobile Ads AdLoader, relays its lifecycle
 * events to an optional listener, and fills a container with a view inflated from a registered
 * layout. Each layout keeps a SparseArray keyed by integer slot, and each entry says which child
 * view gets which ad asset. populateNativeAdView reads the mediation adapter class name to choose
 * among the shared facebook, admob and default layouts. Each binder then finds its view, sets its
 * content and visibility, and registers it with the NativeAdView before the view is added.
 */
package app.nativeads

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.dispatch.CallbackDispatcher
import logging.AppLog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdLoader(
    val adUnitId: String,
    val listener: NativeAdEventListener?,
) {

    /**
     * Reset to null in onAdClosed.
     */
    var nativeAd: NativeAd? = null

    fun loadAd(context: Context) {
        val adRequest: AdRequest =
            AdRequest.Builder().build()
        // Loaded ads are handed to the CallbackDispatcher built with this loader; the AdListener
        // below only relays events to listener and logs them.
        AdLoader.Builder(context, adUnitId)
            .forNativeAd(CallbackDispatcher(this))
            .withAdListener(object : AdListener() {
                override fun onAdClicked() {
                    listener?.onAdClicked()
                    AppLog.tag("AdMob-Mediation").d("onAdClicked")
                }

                override fun onAdClosed() {
                    listener?.onAdClosed()
                    // The field is cleared only after the listener has been told, so the listener
                    // can still read nativeAd during onAdClosed.
                    nativeAd = null
                    AppLog.tag("AdMob-Mediation").d("onAdClosed")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    listener?.onAdFailedToLoad(loadAdError)
                    AppLog.tag("AdMob-Mediation").d("onAdFailedToLoad")
                }

                override fun onAdImpression() {
                    listener?.onAdImpression()
                    AppLog.tag("AdMob-Mediation").d("onAdImpression")
                }

                override fun onAdOpened() {
                    listener?.onAdOpened()
                    AppLog.tag("AdMob-Mediation").d("onAdOpened")
                }
            }).build()
            .loadAd(adRequest)
    }

    interface NativeAdEventListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
        fun onAdFailedToLoad(loadAdError: LoadAdError)
        fun onAdClicked()
        fun onAdClosed()
        fun onAdImpression()
        fun onAdOpened()
    }

    /**
     * layoutId is inflated as a NativeAdView, and viewBinders maps slot keys to a child resource
     * and its bind function. addBinder returns the builder so calls can be chained, and adding the
     * same slot again replaces the earlier binder.
     */
    data class LayoutBuilder(
        val layoutId: Int,
    ) {
        val viewBinders = SparseArray<AdViewBinder>()

        fun addBinder(
            forType: Int,
            resId: Int,
            onBind: ((View, Any) -> Unit)?,
        ): LayoutBuilder {

            viewBinders.put(
                forType,
                AdViewBinder(
                    resId,
                    onBind ?: NoOpOnBind
                )
            )

            return this
        }

        /**
         * Used when addBinder gets a null onBind, so the view is only found and made visible, with
         * no content set.
         */
        private object NoOpOnBind : (View, Any) -> Unit {
            override fun invoke(v: View, o: Any) {
            }
        }
    }

    data class AdViewBinder(
        val resId: Int,
        val onBind: (View, Any) -> Unit,
    ) {
        /**
         * A null asset hides the view but keeps its space; any other value goes through onBind and
         * then shows the view. For example, the headline "Sale" runs onBind(view, "Sale") and then
         * sets VISIBLE. The view is returned so the caller can assign it to the matching
         * NativeAdView slot.
         */
        fun bindView(
            rootView: NativeAdView,
            v: Any?,
        ): View {
            val view = rootView.findViewById<View>(resId)
            if (v == null)
                view.visibility = View.INVISIBLE
            else {
                onBind(view, v)
                view.visibility = View.VISIBLE
            }
            return view
        }
    }

    companion object {

        /**
         * matches needs the whole adapter class name to fit, so any package prefix is accepted but
         * nothing may follow the suffix.
         */
        val facebookAdapterRegex = Regex(".*FacebookMediationAdapter")
        val customNativeEventRegex = Regex(".*AdMobCustomNativeEvent")

        /**
         * Shared by every populateNativeAdView call; a null or unmatched choice falls through to
         * defaultLayout.
         */
        var defaultLayout: LayoutBuilder? = null
        var facebookLayout: LayoutBuilder? = null
        var admobLayout: LayoutBuilder? = null

        fun populateNativeAdView(
            nativeAd: NativeAd,
            activity: Activity,
            adContainer: ViewGroup
        ) {

            // A missing response info or adapter name becomes an empty string, which matches
            // neither regex and so selects the default layout.
            val mediationAdapterClassName =
                nativeAd.responseInfo?.mediationAdapterClassName ?: ""

            AppLog.tag("AdMob-Mediation").i("populateNativeAdView: $mediationAdapterClassName")

            // Pick the layout for the mediation adapter that served the ad; falls back to the default one.
            val layoutBuilder = when {
                facebookAdapterRegex.matches(mediationAdapterClassName) -> {
                    facebookLayout
                }
                customNativeEventRegex.matches(mediationAdapterClassName) -> {
                    admobLayout
                }
                else -> {
                    null
                }
            }

            // The container is cleared before inflating, so an earlier ad view is removed even
            // when no layout is set.
            adContainer.removeAllViews()
            val adView = (layoutBuilder ?: defaultLayout)?.let { layout ->
                (activity.layoutInflater.inflate(layout.layoutId, null) as NativeAdView)
                    .also { newView ->
                        layout.viewBinders[6]?.also { binder ->
                            newView.mediaView = binder
                                .bindView(newView, "") as MediaView
                        }
                        // Text assets fall back to an empty string rather than null, so bindView
                        // always makes these views visible.
                        layout.viewBinders[1]?.also { binder ->
                            newView.headlineView = binder.bindView(newView, nativeAd.headline ?: "")
                        }
                        layout.viewBinders[2]?.also { binder ->
                            newView.bodyView = binder.bindView(newView, nativeAd.body ?: "")
                        }
                        layout.viewBinders[5]?.also { binder ->
                            newView.callToActionView = binder.bindView(newView, nativeAd.callToAction ?: "")
                        }
                        layout.viewBinders[4]?.also { binder ->
                            newView.iconView = binder.bindView(newView, nativeAd.icon?.drawable ?: "")
                        }
                        layout.viewBinders[3]?.also { binder ->
                            newView.advertiserView = binder.bindView(newView, nativeAd.advertiser ?: "")
                        }
                        layout.viewBinders[8]?.also { binder ->
                            newView.priceView = binder.bindView(newView, nativeAd.price ?: "")
                        }
                        // Key 6 must point at a MediaView, or the cast throws ClassCastException; a
                        // key 7 view that is no AdChoicesView leaves adChoicesView unset.
                        layout.viewBinders[7]?.also { binder ->
                            newView.adChoicesView =
                                binder.bindView(newView, nativeAd.adChoicesInfo ?: "") as? AdChoicesView
                        }
                        layout.viewBinders[9]?.also { binder ->
                            newView.storeView = binder.bindView(newView, nativeAd.store ?: "")
                        }
                        // A missing star rating is passed as the Double 0.0, while a present one
                        // is a Float, so onBind must accept either type.
                        layout.viewBinders[10]?.also { binder ->
                            newView.starRatingView =
                                binder.bindView(newView, nativeAd.starRating?.toFloat() ?: 0.0)
                        }
                        // setNativeAd runs after every asset view is assigned, so the NativeAdView
                        // registers the complete set.
                        newView.setNativeAd(nativeAd)
                    }
            }

            adContainer.addView(adView)
        }
    }

}
