package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.AppLog;

/**
 * Log tree that sends warnings and errors to Crashlytics: messages to its log, throwables as
 * non-fatal reports.
 */
public class CrashlyticsTree extends AppLog.Tree {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (t == null) {
            // log 用作记录
            crashlytics.log(message);
        } else {
            // 如果包含异常对象，则记录下来
            crashlytics.recordException(t);
        }
    }
}
