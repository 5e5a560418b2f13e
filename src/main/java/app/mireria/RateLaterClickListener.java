package app.mireria;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import analytics.Analytics;
import prefs.PrefsStore;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;

// "rate later" button: dismiss and bump the not-now count
public final class RateLaterClickListener
        implements View.OnClickListener {
    public final AlertDialog dialog;
    /**
     * This is the count read when the dialog was built, not reread from prefs.
     */
    public final int notNowCount;

    public RateLaterClickListener(AlertDialog dialog, int notNowCount) {
        this.dialog = dialog;
        this.notNowCount = notNowCount;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog dialog = this.dialog;
        int notNowCount = this.notNowCount;
        dialog.dismiss();
        // Storing count + 1 doubles the next rate threshold in MireRiaRunnable; for example, 1
        // becomes 2, so the threshold goes from 100 to 200.
        PrefsStore.Holder.INSTANCE.putInt("nc_rate_not_now_count", notNowCount + 1);
        Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_later_clk", null, null);
    }
}
