/*
 * Writes the entry line as prefix, method name, open and close joined with no separators.
 */
package ads;

import logging.Logger;
import timber.log.Timber;

/**
 * Hugo-style method-entry trace; returns the start time that {@link TraceEnd#log} measures from.
 */
public final class TraceEnter {
    public static long enter(String prefix, String methodName, String open, String close) {
        if (Logger.debugEnabled) {
            Timber.v("%s%s%s%s", prefix, methodName, open, close);
        }
        // The start time is returned even when logging is off, so callers can always pass it to
        // TraceEnd.log.
        return System.currentTimeMillis();
    }
}
