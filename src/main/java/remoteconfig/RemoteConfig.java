/*
 * Singleton over FirebaseRemoteConfig. Each getter reads the library's instance at call time, so
 * values follow whatever the library has activated, and nothing is cached here.
 */
package remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The remote flags and values the app reads, from Firebase Remote Config (its defaults are
 * res/xml/remote_config_defaults.xml).
 */
public final class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }
}
