/*
 * Static debug log. The tag is the caller object's simple class name, so the caller must not be
 * null.
 */
package logging;

import timber.log.Timber;

/**
 * Debug logger: messages tagged with the caller's class name, written only while debugging is on.
 */
public final class Logger {
    /** Off in a release build; turns on the debug log and the debug menu items. */
    public static boolean debugEnabled = false;

    public static void log(Object caller, String format, Object... args) {
        if (debugEnabled) {
            Timber.tag(caller.getClass().getSimpleName()).d(format, args);
        }
    }
}
