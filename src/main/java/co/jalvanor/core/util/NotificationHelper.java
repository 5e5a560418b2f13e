/*
 * Cancels a notification this app posted, through NCleanerApplication.instance, so callers need no
 * Context; that instance must be set before the first call.
 */
package co.jalvanor.core.util;

import androidx.core.app.NotificationManagerCompat;

import co.jalvanor.ncleaner.main.NCleanerApplication;

/**
 * Notification helpers.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    /** Cancels the app's notification posted under tag and id. */
    public static void cancel(String tag, int id) {
        NotificationManagerCompat.from(NCleanerApplication.instance).cancel(tag, id);
    }
}
