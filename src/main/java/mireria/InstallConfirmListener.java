/*
 * Dialog button listener for the install prompt. It passes a one-element list holding the package
 * to JUNK_BLACKLIST_UPDATER, then dismisses the dialog and finishes activity. The update comes
 * first, so the package is listed before the screen goes away.
 */
package mireria;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.Collections;

import app.storage.MultiFunction;

/** "Block" on the new-app prompt: the package goes on the black list, then the prompt closes. */
public class InstallConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String packageName;

    public InstallConfirmListener(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MultiFunction.JUNK_BLACKLIST_UPDATER.apply(Collections.singletonList(packageName));
        dialog.dismiss();
        activity.finish();
    }
}
