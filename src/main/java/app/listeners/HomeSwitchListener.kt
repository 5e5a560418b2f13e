/*
 * Saves the home switch's on/off state when the user toggles it, then registers or unregisters the
 * policy manager with the bus and refreshes the fragment's icon. Before Android 10 it also sets
 * the package receiver, and it logs each change.
 */
package app.listeners

import android.widget.CompoundButton
import android.widget.Toast
import analytics.Analytics
import app.policy.PolicyManager
import settings.JunkCleanSettings
import prefs.PrefsStore
import app.util.AppIcons
import app.util.ToastUtils
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.main.NCleanerApplication
import co.jalvanor.ncleaner.ui.home.HomeFragment

class HomeSwitchListener(private val fragment: HomeFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only react to changes made by the user, not programmatic ones
        if (buttonView.isPressed) {
            JunkCleanSettings.setEnabled(isChecked)

            if (isChecked) {
                PolicyManager.SingletonHolder.INSTANCE.registerWithBus()
            } else {
                PolicyManager.SingletonHolder.INSTANCE.unregisterFromBus()
                ToastUtils.showToast(NCleanerApplication.instance, fragment.getString(R.string.nc_in_work_process_warn), Toast.LENGTH_SHORT)
            }
            fragment.updateIconAlpha()

            if (!AppIcons.isAndroid10OrLater()) {
                // Enabled only when the switch is on and "nc_install_monitor" is false, which it
                // is when unset. For example, switch on with the preference unset gives true, but
                // switch off always gives false.
                val enable = !PrefsStore.Holder.INSTANCE.getBoolean("nc_install_monitor", false) && isChecked
                (fragment.activity?.application as NCleanerApplication).setPackageReceiverEnabled(enable)
            }

            // Logs "nc_on" or "nc_off" under "action".
            Analytics.Holder.INSTANCE.tracker.logEvent("action", if (isChecked) "nc_on" else "nc_off", null)
        }
    }

}
