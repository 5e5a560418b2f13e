/*
 * Dialog button listener that only closes things: the dialog is dismissed and host is finished. No
 * list or setting is changed, so the new package is left as it was.
 */
package mireria;

import android.app.Activity;
import android.content.DialogInterface;

/** "Cancel" on the new-app prompt: closes it and its activity. */
public class InstallCancelListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String packageName;
    public final Activity host;

    public InstallCancelListener(Activity activity, String packageName, Activity host) {
        this.activity = activity;
        this.packageName = packageName;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.finish();
    }
}
