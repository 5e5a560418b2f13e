/*
 * Shows one long toast: the nc_guide_find_hint text with the app's name filled in, built from
 * NCleanerApplication.instance.
 */
package tasks

import android.widget.Toast
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.main.NCleanerApplication

/**
 * Before Android 8 the listener settings list every app: tells the user which entry to switch on.
 */
object ListenerTask : Runnable {
    override fun run() {
        val app = NCleanerApplication.instance
        Toast.makeText(app, app.getString(R.string.nc_guide_find_hint, app.getString(R.string.app_name)), Toast.LENGTH_LONG).show()
    }
}
