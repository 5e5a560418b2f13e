// Stand-in for MoPub's Google Play services adapter renderer, com.mopub.nativeads.GooglePlayServicesAdRenderer (MoPub is not served here): renders like the static renderer.
package com.mopub.nativeads;

/**
 * Draws placeholders only; no AdMob media view.
 */
public class GooglePlayServicesAdRenderer extends MoPubStaticNativeAdRenderer {
    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
