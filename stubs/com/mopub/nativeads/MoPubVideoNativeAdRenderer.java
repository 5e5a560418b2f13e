// Stand-in for the MoPub SDK's video renderer, com.mopub.nativeads.MoPubVideoNativeAdRenderer (MoPub is not served here): renders like the static renderer.
package com.mopub.nativeads;

/**
 * Plays no video here.
 */
public class MoPubVideoNativeAdRenderer extends MoPubStaticNativeAdRenderer {
    public MoPubVideoNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
