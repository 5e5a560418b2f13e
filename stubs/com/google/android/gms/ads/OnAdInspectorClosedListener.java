// Stand-in for play-services-ads' com.google.android.gms.ads.OnAdInspectorClosedListener (not served here).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    /**
     * Never gets null from this stub, while the SDK passes null after a normal close.
     */
    void onAdInspectorClosed(AdInspectorError error);
}
