// Stand-in for MoPub's AdMob adapter renderer, com.mopub.nativeads.GoogleAdRenderer (MoPub is not served here): renders like the static renderer.
package com.mopub.nativeads;

public class GoogleAdRenderer extends MoPubStaticNativeAdRenderer {
    public GoogleAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
