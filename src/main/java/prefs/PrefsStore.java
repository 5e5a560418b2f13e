/*
 * Single app-wide wrapper over the default SharedPreferences. init must run before any getter or
 * setter, because prefs stays null until then. Every put uses apply, which updates memory at once
 * and writes to disk in the background, so a read just after a put sees the new value.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's default SharedPreferences (the ones the settings screens write), opened once with
 * the application context by {@link #init}.
 */
public class PrefsStore {
    public static final class Holder {
        public static final PrefsStore INSTANCE = new PrefsStore();
    }

    private SharedPreferences prefs;

    public void init(Context context) {
        // The application context keeps the preferences from holding on to an activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
