/*
 * Builds a mail intent from string resources and starts it through IntentLauncher.
 */
package email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.jalvanor.ncleaner.R;
import launcher.IntentLauncher;

/**
 * Opens the mail composer addressed to the support address, with the app name and version as the
 * subject.
 */
public final class EmailHelper {
    private EmailHelper() {
    }

    public static void compose(Activity activity) {
        // A mailto: URI with ACTION_SENDTO limits the handlers to mail apps, unlike ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getString(R.string.about_version, activity.getString(R.string.app_name), IntentLauncher.getVersionName(activity)));
        IntentLauncher.launch(activity, intent);
    }
}
