/*
 * Handles button presses in two dialogs, with the stored target's type tied to the mode. The
 * Activity constructor serves the rate dialog built by MireRiaRunnable. Mode 0 dismisses it and
 * opens the store, and mode 1 dismisses it and sends feedback; both record that the user has rated
 * and log an event. The HomeFragment constructor always uses mode 2, which shows a refresh info
 * toast.
 */
package app.mireria;

import android.app.Activity;
import android.content.DialogInterface;

import analytics.Analytics;
import app.feedback.FeedbackUtils;
import prefs.PrefsStore;
import app.rate.RateUtils;
import app.util.ToastUtils;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.home.HomeFragment;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog button clicks.
 *
 * mode 0: rate dialog, rate button
 * mode 1: rate dialog, feedback button
 * mode 2: home screen refresh info
 */
public final class RateDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds an Activity for modes 0 and 1 and a HomeFragment for mode 2. onClick casts it
     * according to the mode, so the pairing set by the constructors must hold.
     */
    public final Object target;

    /**
     * Only 0 or 1 fit here. Any other value reaches the default branch, where the cast to
     * HomeFragment throws ClassCastException.
     */
    public RateDialogClickListener(Activity target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public RateDialogClickListener(HomeFragment target) {
        this.mode = 2;
        this.target = target;
    }
    public final int mode;
    @Override public final void onClick(DialogInterface dialog, int it) {
        switch (mode) {
            case 0: {
        Activity activity = (Activity) this.target;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        dialog.dismiss();
        RateUtils.openStore(activity);
        // Rating and feedback both set "nc_rated". MireRiaRunnable checks this flag and never
        // shows the rate dialog again once it is set.
        PrefsStore.Holder.INSTANCE.putBoolean("nc_rated", true);
        Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_pos_clk", null, null);
                break;
            }
            case 1: {
        Activity activity = (Activity) this.target;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        dialog.dismiss();
        // Feedback also sets nc_rated below, so the rate dialog stops appearing whichever of the
        // two buttons is pressed.
        FeedbackUtils.send(activity);
        PrefsStore.Holder.INSTANCE.putBoolean("nc_rated", true);
        Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_neg_clk", null, null);
                break;
            }
            default: {
        HomeFragment fragment = (HomeFragment) this.target;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // In this mode the dialog and the button index are not used; only the toast is shown,
        // using the fragment's activity.
        ToastUtils.showCustomToast(fragment.getActivity(), fragment.getString(R.string.info_refresh), false, false, 0, 0, 0);
                break;
            }
        }
    }
}
