/*
 * Shared stateless Rx error consumer; it only logs the throwable through AppLog with a fixed
 * message.
 */
package startup;

import io.reactivex.functions.Consumer;
import logging.AppLog;

/** Logs a failed policy download; the saved policy stays as it was. */
public final class ErrorConsumer implements Consumer<Throwable> {
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    @Override
    public void accept(Throwable error) {
        AppLog.e(error, "Policy download failed.");
    }
}
