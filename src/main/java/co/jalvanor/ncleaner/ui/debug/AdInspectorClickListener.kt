/*
 * Opens the Mobile Ads ad inspector from a debug preference with the fragment's context, and
 * toasts the message of any error it reports.
 */
package co.jalvanor.ncleaner.ui.debug

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import com.google.android.gms.ads.MobileAds

/**
 * Debug entry that opens the AdMob ad inspector; an error closing it is shown as a toast.
 */
class AdInspectorClickListener(private val fragment: Fragment) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // requireContext throws if the fragment is not attached.
        val context = fragment.requireContext()
        MobileAds.openAdInspector(context) { error ->
            if (error != null) Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        }
        // true marks the click as handled.
        return true
    }
}
