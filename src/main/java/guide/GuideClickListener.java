/*
 * A click listener that holds the guide activity and uses it as the context for starting the
 * settings intent through IntentLauncher.
 */
package guide;

import android.content.Intent;
import android.view.View;

import co.jalvanor.ncleaner.ui.AccessGuideActivity;
import launcher.IntentLauncher;

/**
 * The access guide's deploy button: opens the system list where notification access is granted.
 */
public class GuideClickListener implements View.OnClickListener {
    private final AccessGuideActivity activity;

    public GuideClickListener(AccessGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The literal is the same action string as Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        IntentLauncher.launch(activity, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }
}
