// Stand-in for the app's MoPub video renderer (its VideoNative plug-in stays out of the build), com.mopub.nativeads.VideoAdRenderer (MoPub is not served here): renders like the static renderer.
package com.mopub.nativeads;

public class VideoAdRenderer extends MoPubStaticNativeAdRenderer {
    public VideoAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
