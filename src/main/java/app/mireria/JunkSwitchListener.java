/*
 * Applies the junk-clean switch. The new state is stored, PolicyManager is registered with or
 * unregistered from the bus, the activity refreshes its list's enabled state, and an nc_on or
 * nc_off event is logged.
 */
package app.mireria;

import android.widget.CompoundButton;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;

import settings.JunkCleanSettings;
import app.policy.PolicyManager;
import analytics.Analytics;

public class JunkSwitchListener implements CompoundButton.OnCheckedChangeListener {
        public final MireRiaSettingsActivity activity;

        public JunkSwitchListener(MireRiaSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // A change that matches the stored setting does nothing, which avoids re-registering
            // and logging a duplicate analytics event.
            if (JunkCleanSettings.isEnabled() == isChecked)
                return;

            JunkCleanSettings.setEnabled(isChecked);

            if (isChecked) {
                PolicyManager.SingletonHolder.INSTANCE.registerWithBus();
            } else {
                PolicyManager.SingletonHolder.INSTANCE.unregisterFromBus();
            }

            activity.updateListEnabled();

            Analytics
                    .Holder.INSTANCE
                    .tracker
                    .logEvent("junk_clean_settings", isChecked ? "nc_on" : "nc_off", null);
        }
}
