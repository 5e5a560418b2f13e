/*
 * Logs a method's exit with the class name as the Timber tag, plus the time elapsed since the
 * given start.
 */
package ads;

import logging.Logger;
import timber.log.Timber;

/**
 * Hugo-style method-exit trace: "⇠ method [Nms] = result", written at verbose level only while
 * {@link Logger#debugEnabled} is on.
 */
public final class TraceEnd {
    public static void log(long startMillis, String className, String methodName, Object result) {
        if (Logger.debugEnabled) {
            // Elapsed time is now minus startMillis: a start of 1000 read at 1042 prints [42ms].
            Timber.tag(className).v("\u21E0 %s [%dms] = %s", methodName,
                    System.currentTimeMillis() - startMillis, result);
        }
    }
}
