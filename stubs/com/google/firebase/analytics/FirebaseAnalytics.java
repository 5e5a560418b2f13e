/*
 * Logs no events: the SDK's logEvent and user properties are absent, and only the stored instance
 * id is served.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for firebase-analytics' FirebaseAnalytics (Firebase is not served): the app instance
 * id, made once per install and kept in the app's private storage.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final SharedPreferences store;

    private FirebaseAnalytics(Context context) {
        store = context.getApplicationContext().getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context);
        }
        return instance;
    }

    public Task<String> getAppInstanceId() {
        String id = store.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
