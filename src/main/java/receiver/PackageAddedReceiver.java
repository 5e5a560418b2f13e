/*
 * Broadcast receiver that starts AppInstallActivity with the new package name in the extra _pkg.
 * Updates (EXTRA_REPLACING true), other actions and intents without a package are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.jalvanor.ncleaner.ui.junk.AppInstallActivity;

/**
 * On a newly installed package (not an update) asks, through AppInstallActivity, whether its
 * notifications are to be cleaned.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        Uri data = intent.getData();
        // The data URI has the form package:name, so the scheme-specific part is the package name.
        String pkg = data != null ? data.getSchemeSpecificPart() : null;
        if (pkg == null) {
            return;
        }
        Intent dialog = new Intent(context, AppInstallActivity.class);
        dialog.putExtra("_pkg", pkg);
        // A receiver's context is not an Activity, so starting one needs this flag.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}
