package app.util;

import android.util.Log;

import java.util.Objects;

import crashcore.BackgroundWorker;
import crashcore.CrashController;
import crashcore.CrashCore;
import crashcore.ExceptionTask;
import crashcore.LogMessageTask;
import crashcore.WorkerTask;
import crashlytics.CrashReporter;
import firebase.AppContainer;
import logging.AppLog;

/**
 * Log handler that queues messages and throwables on the crash reporter's worker.
 */
public class CrashlyticsTree extends AppLog.LogHandler {
    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }

        AppContainer app = AppContainer.getInstance();
        app.checkNotDeleted();

        CrashReporter firebaseCrashlytics = app.components.get(CrashReporter.class);
        if (firebaseCrashlytics == null) {
            // Throws rather than skipping when the reporter component is absent.
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }

        if (t == null) {
            // log 用作记录
            CrashCore controller = firebaseCrashlytics.core;
            Objects.requireNonNull(controller);

            // Plain messages are stamped with milliseconds since the core's start time. Exceptions
            // below use wall-clock time instead.
            long timestamp = System.currentTimeMillis() - controller.startTime;
            CrashController logger = controller.controller;
            logger.worker.submit(new LogMessageTask(logger, timestamp, message));
        } else {
            // 如果包含异常对象，则记录下来
            CrashController handler = firebaseCrashlytics.core.controller;
            // Captured on the logging thread before the task is handed to the worker.
            Thread currentThread = Thread.currentThread();
            Objects.requireNonNull(handler);
            long timestamp = System.currentTimeMillis();
            BackgroundWorker dispatcher = handler.worker;
            ExceptionTask handlerABT = new ExceptionTask(handler, timestamp, t, currentThread);
            dispatcher.submit(new WorkerTask(dispatcher, handlerABT));
        }
    }
}
