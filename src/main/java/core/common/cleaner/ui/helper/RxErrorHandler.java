/*
 * Enum singleton that can be passed as the onError Consumer of any subscribe call; it only logs
 * and does not rethrow.
 */
package core.common.cleaner.ui.helper;

import io.reactivex.functions.Consumer;
import logging.AppLog;

/** The error end of the junk screens' Rx chains: logs the error. */
public enum RxErrorHandler implements Consumer<Throwable> {
    INSTANCE;

    @Override
    public void accept(Throwable throwable) {
        AppLog.e(throwable);
    }
}
