/*
 * Runnable posted by MireRiaGuideActivity with a mode. Mode 0 shows a long toast naming the app.
 * Any other mode starts titleAnim on the title view. introStarted is set on the activity before
 * the animation starts, so later posts do nothing.
 */
package junk;

import android.widget.Toast;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaGuideActivity;

/**
 * Delayed steps of the junk clean guide. Mode 0 (posted after the listener settings open on
 * Android 8+) tells the user what to switch on there; mode 1 (posted by onResume) starts the intro
 * animation chain, once.
 */
public class GuideRunnable implements Runnable {
    private final MireRiaGuideActivity activity;
    private final int mode;

    public GuideRunnable(MireRiaGuideActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 0) {
            String hint = activity.getString(R.string.nc_guide_find_hint, activity.getString(R.string.app_name));
            Toast.makeText(activity.getApplicationContext(), hint, Toast.LENGTH_LONG).show();
        } else if (!activity.introStarted) {
            activity.introStarted = true;
            activity.binding.titleView.startAnimation(activity.titleAnim);
        }
    }
}
