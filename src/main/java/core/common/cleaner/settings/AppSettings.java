/*
 * Static accessors over the app's preference store, each reading or writing one fixed key with a
 * fixed default, plus two values passed through from JunkCleanSettings. Nothing is cached here, so
 * each call sees the store's current value.
 */
package core.common.cleaner.settings;

import prefs.PrefsStore;
import settings.JunkCleanSettings;

/** The junk screens' settings, under the keys the rest of the app reads and writes. */
public final class AppSettings {

    private AppSettings() {
    }

    private static PrefsStore prefs() {
        return PrefsStore.Holder.INSTANCE;
    }

    /** Set once either rate-dialog answer was given; the dialog is not offered again. */
    public static boolean isRated() {
        return prefs().getBoolean("nc_rated", false);
    }

    public static void setRated() {
        // Only ever writes true; nothing in this class clears the flag.
        prefs().putBoolean("nc_rated", true);
    }

    /** How often the rate dialog got "later"; each one doubles the blocked count it waits for. */
    public static void setRateNotNowCount(int count) {
        prefs().putInt("nc_rate_not_now_count", count);
    }

    /** 0: one row per notification, 1 (the default): one row per app. */
    public static int getViewMode() {
        // A missing key reads as 1, so a fresh install starts grouped by app.
        return prefs().getInt("nc_view_type", 1);
    }

    public static void setViewMode(int viewMode) {
        prefs().putInt("nc_view_type", viewMode);
    }

    /** True when the clean animation (the button slides away, the rows shake) is switched off. */
    public static boolean isCleanAnimationDisabled() {
        return prefs().getBoolean("nc_disable_clean_animation", false);
    }

    /** Notifications blocked so far. */
    public static long getBlockedCount() {
        // Read as a long with default 0; nothing in this class increments it.
        return prefs().getLong("nc_blocked_count", 0L);
    }

    /** Bytes of the notifications cleaned so far. */
    public static long getBlockedSize() {
        // Unlike the other values, this one comes from JunkCleanSettings and not from a key of
        // this store.
        return JunkCleanSettings.getCleanedSize();
    }

    public static boolean isAdRemoved() {
        return JunkCleanSettings.isAdFree();
    }

    /** The screen closes itself 3 s after a clean. */
    public static boolean isAutoExit() {
        return prefs().getBoolean("nc_auto_close_app", false);
    }

    /** A tapped notification stays in the list. */
    public static boolean isKeepItemOnOpen() {
        return prefs().getBoolean("nc_keep_after_click", false);
    }
}
