/*
 * Click listener for the heads-up tip in the settings header. It stores the shown flag, hides the
 * tip layout at once, logs an analytics event and then opens HeadsUpSettingsActivity.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import analytics.Analytics;
import co.jalvanor.ncleaner.ui.headsup.HeadsUpSettingsActivity;
import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;
import prefs.PrefsStore;

/**
 * The heads-up tip's button on the junk clean settings: opens the heads-up blocker's settings and
 * marks the tip shown, so it does not come back.
 */
public class HeaderClickListener implements View.OnClickListener {
    public final MireRiaSettingsActivity activity;

    public HeaderClickListener(MireRiaSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Written first, so the flag is stored whatever the later steps do.
        PrefsStore.Holder.INSTANCE.putBoolean("nc_block_heads_up_tip_shown", true);
        activity.headerBinding.tipLayout.setVisibility(View.GONE);
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "hu_tip_click", null);
        activity.startActivity(new Intent(activity, HeadsUpSettingsActivity.class));
    }
}
