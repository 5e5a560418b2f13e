package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import java.util.Objects;
import crashcore.BackgroundWorker;
import crashcore.CrashController;
import crashcore.CrashCore;
import crashcore.ExceptionTask;
import crashcore.LogMessageTask;
import crashcore.WorkerTask;
import crashlytics.CrashReporter;
import firebase.AppContainer;
*/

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

/* First-commit lines kept out of the build (see README):
        AppContainer app = AppContainer.getInstance();
        app.checkNotDeleted();

        CrashReporter firebaseCrashlytics = app.components.get(CrashReporter.class);
        if (firebaseCrashlytics == null) {
            // Throws rather than skipping when the reporter component is absent.
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
*/
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        if (t == null) {
            // log 用作记录
/* First-commit lines kept out of the build (see README):
            CrashCore controller = firebaseCrashlytics.core;
            Objects.requireNonNull(controller);

            // Plain messages are stamped with milliseconds since the core's start time. Exceptions
            // below use wall-clock time instead.
            long timestamp = System.currentTimeMillis() - controller.startTime;
            CrashController logger = controller.controller;
            logger.worker.submit(new LogMessageTask(logger, timestamp, message));
*/
            crashlytics.log(message);
        } else {
            // 如果包含异常对象，则记录下来
/* First-commit lines kept out of the build (see README):
            CrashController handler = firebaseCrashlytics.core.controller;
            // Captured on the logging thread before the task is handed to the worker.
            Thread currentThread = Thread.currentThread();
            Objects.requireNonNull(handler);
            long timestamp = System.currentTimeMillis();
            BackgroundWorker dispatcher = handler.worker;
            ExceptionTask handlerABT = new ExceptionTask(handler, timestamp, t, currentThread);
            dispatcher.submit(new WorkerTask(dispatcher, handlerABT));
*/
            crashlytics.recordException(t);
        }
    }
}
