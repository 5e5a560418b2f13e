/*
 * Checks the guide that leads the user to grant notification listener access. It verifies the
 * guide's texts and that the deploy button opens the listener settings. It also checks a recheck
 * that runs one second after resume, which ticks the access switch and finishes the guide once
 * access shows as granted. The second test checks that the system's close-dialogs broadcast ends
 * the guide.
 */
package co.jalvanor.ncleaner.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.CompoundButton
import android.widget.TextView
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.core.service.NotificationMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccessGuideActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun deployOpensListenerSettingsAndTheRecheckClosesOnceGranted() {
        val controller = Robolectric.buildActivity(AccessGuideActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(app.getString(R.string.title_access_service_requirements),
                activity.findViewById<TextView>(R.id.title_text).text.toString())
        assertEquals(app.getString(R.string.desc_settings_location_android11),
                activity.findViewById<TextView>(R.id.desc_accessibility_icon).text.toString())

        activity.findViewById<android.view.View>(R.id.button_guide_deploy).performClick()
        // Compares the raw action string the settings intent must carry.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).nextStartedActivity.action)

        // Not granted yet: the recheck a second after resume leaves the guide open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.findViewById<CompoundButton>(R.id.access_switch).isChecked)
        assertFalse(activity.isFinishing)

        // Grants access the way the system records it: the secure setting lists listener
        // components as package/class, here the app's NotificationMonitor.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                "${app.packageName}/${NotificationMonitor::class.java.name}")
        // Pausing and resuming schedules a fresh recheck, which now finds the granted entry;
        // without the resume the setting change alone is not expected to be seen.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.findViewById<CompoundButton>(R.id.access_switch).isChecked)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun homeOrRecentsClosesTheGuide() {
        val activity = Robolectric.buildActivity(AccessGuideActivity::class.java).setup().get()
        // ACTION_CLOSE_SYSTEM_DIALOGS is what the system broadcasts on home or recents; the idle
        // delivers it to the activity's receiver on the main looper.
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
