/*
 * Static getters over two sources: PrefsStore for the premium flag and RemoteConfig for the policy
 * values, plus constant ad ids. Remote values are read from RemoteConfig on every call, never
 * cached here.
 */
package config;

import android.text.TextUtils;

import prefs.PrefsStore;
import remoteconfig.RemoteConfig;

/**
 * App configuration: the premium flag (from the purchases the billing flow stored), the remote
 * policy settings and the AdMob ids.
 */
public final class AppConfig {
    /** Comma-joined product ids owned, written by the billing flow. */
    public static final String KEY_DONATIONS = "donations";

    /** Premium once any product has been bought. */
    public static boolean isPremium() {
        // TextUtils.isEmpty is also true for null, so a missing key and a stored null both mean
        // not premium.
        return !TextUtils.isEmpty(PrefsStore.Holder.INSTANCE.getString(KEY_DONATIONS, ""));
    }

    public static String getRemotePolicyVersion() {
        return RemoteConfig.getInstance().getString("policy_version");
    }

    /** Where the policy is downloaded from; empty for none. */
    public static String getPolicyUrl() {
        return RemoteConfig.getInstance().getString("policy_url");
    }

    /** In hours. */
    public static long getRefreshInterval() {
        // Read as a long; a value of 12, for example, means 12 hours.
        return RemoteConfig.getInstance().getLong("refresh_interval");
    }

    // Google's published AdMob test ids.
    public static String admobAppId() {
        return "ca-app-pub-3940256099942544~3347511713";
    }

    /** The native ad unit. */
    public static String adUnitId() {
        return "ca-app-pub-3940256099942544/2247696110";
    }

    public static String bannerUnitId() {
        return "ca-app-pub-3940256099942544/6300978111";
    }

    public static String interstitialUnitId() {
        return "ca-app-pub-3940256099942544/1033173712";
    }
}
