/*
 * Opens what a cleaned notification pointed to, using only the application context. The
 * PendingIntent is sent first. If it is null or cancelled, the package's launch intent is started
 * through IntentLauncher.launch.
 */
package launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.jalvanor.ncleaner.main.NCleanerApplication;
import logging.AppLog;

/**
 * Opens what a blocked notification pointed to: its content intent, else the app itself.
 */
public final class JunkItemLauncher {

    private JunkItemLauncher() {
    }

    /** false when neither the content intent nor the app could be opened. */
    public static boolean open(PendingIntent contentIntent, String packageName) {
        if (contentIntent != null) {
            try {
                contentIntent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
                AppLog.e(e, "content intent of %s cancelled", packageName);
            }
        }
        Context context = NCleanerApplication.instance;
        // A null package, or one with no launch activity, gives a null intent and so false.
        Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launch != null && IntentLauncher.launch(context, launch);
    }
}
