/*
 * A Runnable the access guide can post or schedule. Each run checks notification listener access
 * once and does nothing while access is still missing.
 */
package guide;

import app.util.NotificationUtils;
import co.jalvanor.ncleaner.ui.AccessGuideActivity;

/**
 * The access guide's recheck after a resume: once notification access is granted, ticks the
 * switch and closes the guide.
 */
public class AccessCheckTask implements Runnable {
    private final AccessGuideActivity activity;

    public AccessCheckTask(AccessGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (NotificationUtils.isNotificationListenerEnabled(activity, activity.getPackageName())) {
            // These calls touch views and the activity, so run() has to execute on the main
            // thread.
            activity.accessSwitch.setChecked(true);
            activity.finish();
        }
    }
}
