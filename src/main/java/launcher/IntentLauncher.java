package launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts activities without crashing when nothing handles the intent, and tells whether Google
 * Play (store, billing, ads) is on the device.
 */
public final class IntentLauncher {
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";
    /** Added when the context is not an activity. */
    public static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK;

    /** false when no activity handles the intent. */
    public static boolean launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // An activity started from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object.
            intent.addFlags(FLAGS);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** Google Play is installed. */
    public static boolean isSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's page in the store. */
    public static boolean launchRateIntent(Context context) {
        return launch(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
