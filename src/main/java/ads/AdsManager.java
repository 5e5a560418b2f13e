/*
 * Keeps the ad setup as static fields that the setters fill one by one. attach stores the host
 * activity in a WeakReference, but only when a policy is set and allows ads, and getActivity reads
 * it back. setPolicy(null) clears that reference, so getActivity returns null until a later attach
 * succeeds with an allowing policy.
 */
package ads;

import android.app.Activity;

import java.lang.ref.WeakReference;

import logging.AppLog;

/**
 * The app's ad-mediation settings: the policy, app name, ad unit ids and load limits that
 * MainActivity sets, and the activity ads are shown on (kept weakly, and only while the policy
 * allows ads).
 */
public final class AdsManager {
    private static AdPolicy policy;
    private static String appName;
    private static boolean debug;
    private static String adUnitId;
    private static String admobAppId;
    private static String bannerUnitId;
    private static String interstitialUnitId;
    private static int maxRetry;
    private static double timeoutSeconds;
    /**
     * Starts as an empty reference so getActivity returns null before any attach instead of
     * throwing.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    /** null detaches the manager from its activity. */
    public static void setPolicy(AdPolicy newPolicy) {
        policy = newPolicy;
        // Clearing the current reference object is enough, because getActivity reads this same
        // object.
        if (newPolicy == null) {
            activity.clear();
        }
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void setAdUnitId(String id) {
        adUnitId = id;
    }

    public static void setAdmobAppId(String id) {
        admobAppId = id;
    }

    public static void setBannerUnitId(String id) {
        bannerUnitId = id;
    }

    public static void setInterstitialUnitId(String id) {
        interstitialUnitId = id;
    }

    public static void setMaxRetry(int retries) {
        maxRetry = retries;
    }

    public static void setTimeoutSeconds(double seconds) {
        timeoutSeconds = seconds;
    }

    public static void attach(Activity host) {
        // A refused attach leaves any earlier activity in place; only setPolicy(null) or garbage
        // collection of the activity removes it.
        if (policy == null || !policy.allowsAds()) {
            return;
        }
        activity = new WeakReference<>(host);
        // The timeout prints with one decimal, so 2.5 shows as 2.5s and 3 as 3.0s.
        if (debug) {
            AppLog.d("AdsManager attached to %s: app %s, unit %s, %d retries, %.1fs timeout",
                    host, appName, adUnitId, maxRetry, timeoutSeconds);
        }
    }

    /** The activity ads are shown on, or null. */
    public static Activity getActivity() {
        return activity.get();
    }

    private AdsManager() {
    }
}
