// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubNative (not served here): a native ad request for one
// ad unit. makeRequest answers on the main thread with a placeholder ad laid out by the first registered
// renderer; an empty ad unit id or no renderer fails, and a destroyed request answers nothing.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoPubNative {
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubStaticNativeAdRenderer> renderers = new ArrayList<>();
    /** Kept for the networks' adapters; the stand-in's placeholder ads need none. */
    private Map<String, Object> localExtras;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        renderers.add(renderer);
    }

    /**
     * No network request is made here, unlike the SDK: every successful answer is a placeholder ad
     * built with the first registered renderer.
     */
    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubNativeNetworkListener target = listener;
            if (target == null) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                target.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            } else if (renderers.isEmpty()) {
                target.onNativeFail(NativeErrorCode.NETWORK_INVALID_STATE);
            } else {
                target.onNativeLoad(new NativeAd(renderers.get(0)));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
