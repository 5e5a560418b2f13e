/*
 * Builds a mailto SENDTO intent to the feedback address, with the app name and version in the
 * subject and device details in the body, then hands it to IntentLauncher.
 */
package app.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import co.jalvanor.ncleaner.R;
import launcher.IntentLauncher;

/** Starts a feedback e-mail with the app version and the device in it. */
public final class FeedbackUtils {

    private FeedbackUtils() {
    }

    public static void send(Activity activity) {
        String version = IntentLauncher.getVersionName(activity);
        // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.feedback_subject, activity.getString(R.string.app_name), version));
        // The body starts with two blank lines, then one line shaped like "<maker> <model>,
        // Android <release> (<sdk>), <version>".
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL
                + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + "), " + version);
        IntentLauncher.launch(activity, intent);
    }
}
