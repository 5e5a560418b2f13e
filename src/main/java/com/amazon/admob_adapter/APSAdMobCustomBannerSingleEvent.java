/*
 * Acts as a single-price custom banner event for Google Mobile Ads mediation and serves the banner
 * from the DTB SDK. requestBannerAd first looks up a bid cached under the request id. An earlier
 * failed bid reports no fill, a cached response is rendered at once through b, and any other case
 * falls to a, which starts a fresh bid and calls b when it succeeds. b checks the bid against the
 * mediation label, stores the listener and size in fields a and b, and fetches the ad into a
 * DTBAdView whose callbacks return to this object. Load results go to the stored listener, while
 * clicks, opens, closes and impressions go to the enclosing AdView's own AdListener.
 */
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.DTBCacheData;
import com.amazon.device.ads.DTBExpectedSizeProvider;
import com.amazon.device.ads.DTBLoadException;
import com.amazon.device.ads.DtbCommonUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import logging.Logger;

public class APSAdMobCustomBannerSingleEvent implements CustomEventBanner, DTBAdBannerListener, DTBExpectedSizeProvider {
    /**
     * Set only in b once a bid passes validation. onAdLoaded and onAdFailed report through it, so
     * while it is null they report nothing.
     */
    public CustomEventBannerListener a;
    /**
     * The requested banner size, stored in b and read by onAdLoaded when it sizes the wrapper
     * view.
     */
    public AdSize b;
    /**
     * Expected width, written only by setExpectedWidth and 0 until then. It is returned by
     * getExpectedWidth and passed to the wrapper in onAdLoaded.
     */
    public int c = 0;
    /**
     * Expected height, written only by setExpectedHeight and 0 until then. It pairs with the width
     * field c.
     */
    public int d = 0;

    /**
     * Starts a new bid. A slot group takes precedence and loads a smart banner. Without one, a
     * slot UUID with positive width and height loads a sized ad. Any other combination reports no
     * fill. Both load paths register a cache entry under the request id before loading, so
     * requestBannerAd can later find the bid's response or its failure.
     */
    public final void a(final Context context, final CustomEventBannerListener listener, final AdSize adSize, final Bundle serverParameters, final String label) {
        final String slotGroup = serverParameters.getString("amazon_custom_event_slot_group");
        final String slotUUID = serverParameters.getString("amazon_custom_event_slot_uuid");
        final int width = serverParameters.getInt("amazon_custom_event_width");
        final int height = serverParameters.getInt("amazon_custom_event_height");
        final String requestId = serverParameters.getString("amazon_custom_event_request_id");

        // Reads the same key as requestId. If the id is null or empty, the call fails here before
        // any cache entry is created.
        if (DtbCommonUtils.isNullOrEmpty(serverParameters.getString("amazon_custom_event_request_id"))) {
            listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class because no request id found",
                    "com.amazon.device.ads"));
            return;
        }

        // Because this branch is checked first, a request with both a slot group and a slot UUID
        // loads a smart banner and ignores the UUID and size.
        if (!DtbCommonUtils.isNullOrEmpty(slotGroup)) {
            final DTBAdRequest loader = new DTBAdRequest();
            loader.setSlotGroup(slotGroup);
            final DTBCacheData cacheData = new DTBCacheData(requestId, loader);
            // The entry is registered before loading starts, so it exists by the time either
            // callback updates it.
            AdRegistration.addAdMobCache(requestId, cacheData);

            try {
                loader.loadSmartBanner(new DTBAdCallback() {
                    @Override
                    public void onFailure(com.amazon.device.ads.AdError error) {
                        error.getMessage();
                        // Marks the cached bid as failed, so a later requestBannerAd with the same
                        // id reports no fill at once instead of bidding again.
                        cacheData.setBidRequestFailed(true);
                        listener.onAdFailedToLoad(
                                new AdError(AdRequest.ERROR_CODE_NO_FILL,
                                        "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                                        "com.amazon.device.ads"));
                    }

                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        cacheData.addResponse(response);
                        // Passes true for the slot-group request, the same value requestBannerAd
                        // computes as isDisplay when a slot group is present.
                        Bundle renderingBundle = response.getRenderingBundle(true);
                        APSAdMobCustomBannerSingleEvent.this.b(context, listener, adSize, label, renderingBundle, requestId);
                    }
                });
            } catch (DTBLoadException ex) {
                // A DTBLoadException thrown by loadSmartBanner is reported as no fill. The cache
                // entry stays registered without being flagged as failed.
                listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                        "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                        "com.amazon.device.ads"));
            }

        } else if (!DtbCommonUtils.isNullOrEmpty(slotUUID) && width > 0 && height > 0) {

            final DTBAdRequest loader = new DTBAdRequest();

            loader.setSizes(new DTBAdSize(width, height, slotUUID));

            final DTBCacheData cacheData = new DTBCacheData(requestId, loader);
            AdRegistration.addAdMobCache(requestId, cacheData);
            loader.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(com.amazon.device.ads.AdError error) {
                    error.getMessage();
                    cacheData.setBidRequestFailed(true);
                    listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                            "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                            "com.amazon.device.ads"));
                }

                @Override
                public void onSuccess(DTBAdResponse response) {
                    cacheData.addResponse(response);
                    // Passes false because this is the sized, non-slot-group request.
                    Bundle renderingBundle = response.getRenderingBundle(false);
                    APSAdMobCustomBannerSingleEvent.this.b(context, listener, adSize, label, renderingBundle, requestId);
                }
            });

        } else {
            // Reached when there is no slot group and no UUID with a positive size.
            listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                    "com.amazon.device.ads"));
        }
    }

    /**
     * Renders a bid response. If the response fails label validation, the call reports no fill,
     * leaves fields a and b untouched and keeps the cache entry.
     */
    public final void b(Context context, CustomEventBannerListener listener, AdSize adSize, String label, Bundle renderingBundle, String requestId) {

        if (DTBAdUtil.validateSinglePriceAdMobCustomEvent(label, renderingBundle) == true) {
            // The listener and size are stored before fetchAd, so the load callbacks can use them.
            this.a = listener;
            this.b = adSize;
            DTBAdView dtbAdView = new DTBAdView(context, this);
            dtbAdView.fetchAd(renderingBundle);
            // Removes the cache entry once fetching has begun, so the same response cannot be
            // rendered again for this request id.
            AdRegistration.removeAdMobCache(requestId);
        } else {
            listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                    "com.amazon.device.ads"));
        }
    }

    @Override
    public int getExpectedHeight() {
        return this.d;
    }

    @Override
    public int getExpectedWidth() {
        return this.c;
    }

    @Override
    public void onAdClicked(View view) {
        try {
            // Climbs from the DTB view to the enclosing AdView and forwards to that AdView's
            // listener. If there is no AdView or no listener, nothing happens.
            View adView = DTBAdUtil.findAncestorOfType(view, AdView.class);
            if (adView != null) {
                AdListener listener = ((AdView) adView).getAdListener();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        } catch (RuntimeException e) {
            // Logs the exception instead of rethrowing it, so an error in a forwarded listener
            // does not propagate into the SDK callback.
            Logger.log(2, 1, "Fail to execute onAdClicked method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    @Deprecated
    public void onAdLeftApplication(View view) {

    }

    @Override
    public void onAdClosed(View view) {
        try {
            View adView = DTBAdUtil.findAncestorOfType(view, AdView.class);
            if (adView != null) {
                AdListener listener = ((AdView) adView).getAdListener();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        } catch (RuntimeException e) {
            Logger.log(2, 1, "Fail to execute onAdClosed method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    public void onAdFailed(View view) {
        try {
            // a is null unless b started a fetch, and in that case the failure goes unreported.
            if (a != null) {
                AdError adError = new AdError(AdRequest.ERROR_CODE_NO_FILL,
                                "Custom banner ad failed to load for single price custom event",
                        "com.amazon.device.ads");
                a.onAdFailedToLoad(adError);
            }
        } catch (RuntimeException e) {
            Logger.log(2, 1, "Fail to execute onAdFailed method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    public void onAdLoaded(View view) {
        try {
            // Wraps the loaded view using both the requested AdSize and the expected width and
            // height from fields c and d.
            ViewGroup wrapper = DTBAdUtil.getAdViewWrapper(view, b.getWidth(), b.getHeight(), this.c, this.d);
            if (this.a != null) {
                this.a.onAdLoaded(wrapper);
            }
        } catch (RuntimeException e) {
            Logger.log(2, 1, "Fail to execute requestBannerAd method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    @Deprecated
    public void onDestroy() {
    }

    @Override
    public void onAdOpen(View view) {
        try {
            View adView = DTBAdUtil.findAncestorOfType(view, AdView.class);
            if (adView != null) {
                AdListener listener = ((AdView) adView).getAdListener();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        } catch (RuntimeException e) {
            Logger.log(2, 1, "Fail to execute onAdOpen method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    @Deprecated
    public void onPause() {
    }

    @Override
    public void onImpressionFired(View view) {
        try {
            View adView = DTBAdUtil.findAncestorOfType(view, AdView.class);
            if (adView != null) {
                AdListener listener = ((AdView) adView).getAdListener();
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        } catch (RuntimeException e) {
            Logger.log(2, 1, "Fail to execute onImpressionFired method during runtime in APSAdMobCustomBannerSingleEvent", e);
        }
    }

    @Override
    @Deprecated
    public void onResume() {
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String label, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle serverParameters) {
        try {
            String requestId = serverParameters.getString("amazon_custom_event_request_id");
            // The cache is keyed by the mediation request id. A missing entry, or one with no
            // response yet, leads to a new bid through a.
            DTBCacheData cacheData = AdRegistration.getAdMobCache(requestId);

            if (cacheData != null) {
                DTBAdResponse response = cacheData.getAdResponse();
                // The failure flag is checked before the response, so a failed bid reports no fill
                // even if it has a response.
                if (cacheData.isBidRequestFailed()) {
                    listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                            "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class because previous bid requests failure",
                            "com.amazon.device.ads"));
                    return;
                }
                if (response != null) {
                    // Chooses the rendering form the same way a does: true when a slot group is
                    // given, false otherwise.
                    boolean isDisplay = !DtbCommonUtils.isNullOrEmpty(serverParameters.getString("amazon_custom_event_slot_group"));
                    Bundle renderingBundle = response.getRenderingBundle(isDisplay);
                    b(context, listener, adSize, label, renderingBundle, requestId);
                }else{
                    a(context, listener, adSize, serverParameters, label);
                }
            }else {
                a(context, listener, adSize, serverParameters, label);
            }
        } catch (RuntimeException e) {
            Logger.log(1, 1, "Fail to execute requestBannerAd method during runtime in APSAdMobCustomBannerSingleEvent", e);
            // Any runtime failure along the way is reported as no fill, so mediation still gets an
            // answer.
            listener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL,
                    "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                    "com.amazon.device.ads"));
        }
    }

    @Override
    public void setExpectedHeight(int height) {
        // Stores the height that getExpectedHeight returns and onAdLoaded uses when sizing.
        this.d = height;
    }

    @Override
    public void setExpectedWidth(int width) {
        // Stores the width that getExpectedWidth returns and onAdLoaded uses when sizing.
        this.c = width;
    }
}
