/*
 * Static accessors over PrefsStore for the cleaner's settings; every read and write goes to the
 * shared default preferences. Each package list is stored as one string joined with ":". It is
 * read back into an insertion-ordered set, so duplicates collapse and order is kept, and the whole
 * list is written back after each add or remove.
 */
package settings;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import config.AppConfig;
import prefs.PrefsStore;

/**
 * Settings of junk cleaning: the feature switch, the ad-free flag, the stored policy version and
 * the per-app lists ("nc_junk_white", "nc_junk_black", "sh_black"), kept as ":"-joined package
 * names.
 */
public final class JunkCleanSettings {
    /** The feature switch on the home screen. */
    public static final String KEY_ENABLED = "nl_feature_on";
    public static final String KEY_REMOVE_ADS = "remove_ads";
    public static final String KEY_LAST_FETCH_TIME = "nc_last_fetch_time";
    public static final String KEY_POLICY_VERSION = "nc_policy_version";
    public static final String KEY_CLEANED_SIZE = "nc_cleaned_size";

    private static PrefsStore prefs() {
        return PrefsStore.Holder.INSTANCE;
    }

    /** On unless the user turned it off. */
    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        prefs().putBoolean(KEY_ENABLED, enabled);
    }

    /** The premium switch "Stop the install monitor": the package receiver stays off. */
    public static boolean isDisabled() {
        return prefs().getBoolean("nc_install_monitor", false);
    }

    /** Ads are removed only for a premium user who has remove-ads on. */
    public static boolean isAdFree() {
        // A user who is not premium keeps ads even when remove_ads is true.
        return AppConfig.isPremium() && prefs().getBoolean(KEY_REMOVE_ADS, false);
    }

    public static void setRemoveAds(boolean removeAds) {
        prefs().putBoolean(KEY_REMOVE_ADS, removeAds);
    }

    /** Total size of the notifications cleaned, in bytes. */
    public static long getCleanedSize() {
        return prefs().getLong(KEY_CLEANED_SIZE, 0L);
    }

    public static void addCleanedSize(long bytes) {
        // Example: a stored 1500 plus 500 stores 2000; the first call starts from 0.
        prefs().putLong(KEY_CLEANED_SIZE, getCleanedSize() + bytes);
    }

    /** 0 until {@link #initDefaults} ran. */
    public static long getLastFetchTime() {
        return prefs().getLong(KEY_LAST_FETCH_TIME, 0L);
    }

    /** Writes the default settings and stamps the time they were written. */
    public static void initDefaults() {
        // Writing the current value back stores true on first run, so the key exists from then on,
        // and a user's false is kept.
        setEnabled(isEnabled());
        prefs().putLong(KEY_LAST_FETCH_TIME, System.currentTimeMillis());
    }

    /** null until a policy was saved. */
    public static String getSavedPolicyVersion() {
        return prefs().getString(KEY_POLICY_VERSION, null);
    }

    public static void savePolicyVersion(String version) {
        prefs().putString(KEY_POLICY_VERSION, version);
    }

    public static void addPackages(String key, List<String> packages) {
        Set<String> set = readList(key);
        // Adding a name that is already present changes nothing, because the set collapses
        // duplicates.
        set.addAll(packages);
        writeList(key, set);
    }

    public static void removePackages(String key, List<String> packages) {
        Set<String> set = readList(key);
        set.removeAll(packages);
        writeList(key, set);
    }

    private static Set<String> readList(String key) {
        String value = prefs().getString(key, "");
        // An empty stored string splits into one empty element, which is removed next, so it reads
        // as an empty set. Example: "a:b:a" reads as {a, b}.
        Set<String> set = new LinkedHashSet<>(Arrays.asList(value.split(":")));
        set.remove("");
        return set;
    }

    private static void writeList(String key, Set<String> set) {
        // An empty set is written as an empty string.
        prefs().putString(key, TextUtils.join(":", new ArrayList<>(set)));
    }
}
