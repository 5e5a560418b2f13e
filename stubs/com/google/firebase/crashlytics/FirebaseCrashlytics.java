/*
 * No setCustomKey or setUserId, unlike the SDK's FirebaseCrashlytics.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for firebase-crashlytics' FirebaseCrashlytics (Firebase is not served): there is no
 * crash-report backend, so the custom log lines and non-fatal exceptions go to logcat.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception", throwable);
    }
}
