/*
 * Static hook called with the application; it only calls createNotificationChannels on that
 * instance.
 */
package sdk;

import co.jalvanor.ncleaner.main.NCleanerApplication;

/** Start-up work of the app's notification layer: the channels its notifications are posted to. */
public final class Initializer {
    public static void initialize(NCleanerApplication application) {
        application.createNotificationChannels();
    }

    private Initializer() {
    }
}
