/*
 * onPreferenceClick never returns: the exception goes uncaught out of the click callback and ends
 * the app.
 */
package co.jalvanor.ncleaner.ui.debug

import androidx.preference.Preference

/**
 * Debug entry that crashes the app on purpose, to check crash reporting.
 */
object CrashTriggerClickListener : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        throw RuntimeException("Test crash from the debug screen")
    }
}
