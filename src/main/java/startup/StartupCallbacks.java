/*
 * Holds two shared Rx callbacks. Each is built once when the class loads, so every subscriber gets
 * the same instance. The private constructor keeps the class from being instantiated.
 */
package startup;

import co.jalvanor.ncleaner.main.NCleanerApplication;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import logging.AppLog;

/** Rx callbacks of the application start: the global error handler and the end of the background init. */
public final class StartupCallbacks {
    /** Errors no subscriber could take. */
    public static final Consumer<Throwable> ON_ERROR = NCleanerApplication::handleRxError;

    public static final Action ON_SUCCESS = () -> AppLog.d("Async init done.");

    private StartupCallbacks() {
    }
}
