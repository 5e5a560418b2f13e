// Stand-in for play-services-ads' com.google.android.gms.ads.MobileAds (not served here): keeps the settings
// the app gives and reports initialization complete on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Has no getRequestConfiguration, so settings given here cannot be read back as they can in the
 * SDK.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean appMuted;
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    /**
     * Starts no SDK and no mediation adapters; a listener only hears completion, posted to the
     * main thread.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
        }
    }

    /** This stand-in's own version, not an SDK release. */
    public static String getVersionString() {
        return "0.0.0-standin";
    }

    /**
     * The inspector opens only in test mode (a test device id is set) and its UI is loaded from the
     * network, which this stand-in has not: the listener hears NOT_IN_TEST_MODE or FAILED_TO_LOAD.
     */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        AdInspectorError error = requestConfiguration.getTestDeviceIds().isEmpty()
                ? new AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE,
                        "Ad inspector cannot be opened because the device is not in test mode.", AdError.DOMAIN)
                : new AdInspectorError(AdInspectorError.ERROR_CODE_FAILED_TO_LOAD,
                        "Ad inspector failed to load.", AdError.DOMAIN);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(error));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
