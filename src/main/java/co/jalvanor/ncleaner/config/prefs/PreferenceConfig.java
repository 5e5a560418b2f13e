/*
 * Fills in the XML defaults of the heads_up_settings screen and reads the heads-up timeout back
 * from PrefsStore.
 */
package co.jalvanor.ncleaner.config.prefs;

import android.preference.PreferenceManager;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import prefs.PrefsStore;

/**
 * The heads-up settings as stored by the heads-up settings screen.
 */
public final class PreferenceConfig {
    public static final String KEY_TIMEOUT = "hu_key_timeout";

    private PreferenceConfig() {
    }

    public static final class PreferenceInitializer {
        /** Stores the defaults of heads_up_settings that are not stored yet. */
        public static void initialize() {
            // With readAgain false this does nothing once the defaults have been applied, so
            // values the user changed are kept.
            PreferenceManager.setDefaultValues(NCleanerApplication.instance, R.xml.heads_up_settings, false);
        }
    }

    /** How long a heads-up stays, in ms. */
    public static int getTimeout() {
        // 4000 ms applies while KEY_TIMEOUT is not stored.
        return PrefsStore.Holder.INSTANCE.getInt(KEY_TIMEOUT, 4000);
    }
}
