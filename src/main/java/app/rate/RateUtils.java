/*
 * Tries the store app through IntentLauncher and, when that reports failure, opens the store's web
 * page for this package instead.
 */
package app.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import launcher.IntentLauncher;

/** Opens this app's store page, on the web when no store app is there. */
public final class RateUtils {

    private RateUtils() {
    }

    public static void openStore(Activity activity) {
        // The fallback address is built from getPackageName, so it follows the installed
        // application id.
        if (!IntentLauncher.launchRateIntent(activity)) {
            IntentLauncher.launch(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
