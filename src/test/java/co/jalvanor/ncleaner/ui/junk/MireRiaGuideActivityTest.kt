/*
 * Tests the junk clean guide under Robolectric. The main looper's clock moves only when idle
 * advances it, so the guide's timed intro and its poll for listener access run only inside idle
 * calls. grantAccess is how a test makes the next poll find access. Each test builds its own
 * activity. nextStartedActivity hands out the intents the application started one at a time,
 * removing each, so a test reads them in start order.
 */
package co.jalvanor.ncleaner.ui.junk

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.core.service.NotificationMonitor
import co.jalvanor.ncleaner.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The junk clean guide (Android 13+ under sdk 35): intro, the two-tap access button, the hand-over to MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MireRiaGuideActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Advances the paused main looper by ms and runs every task due by then. For example,
     * idle(600) after a tap runs what was posted for up to 600 ms later, but not a task waiting
     * 700 ms.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The value is one flattened component, the package and the class joined by a slash, which is
     * the form of each entry in enabled_notification_listeners.
     */
    private fun grantAccess() = Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            "${app.packageName}/${NotificationMonitor::class.java.name}")

    @Test
    fun resumePlaysTheIntroAndShowsTheLinkedPrivacyText() {
        // setup takes the activity through create, start and resume, so the button shows its first
        // text before any tap or idle.
        val activity = Robolectric.buildActivity(MireRiaGuideActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.nc_guide_btn_next), activity.binding.actionButton.text.toString())

        // The intro runs to its end: four steps done, result panel, sparkles, the button's own reveal.
        activity.binding.actionButton.setBackgroundResource(0)
        // 5000 ms must cover the whole intro. A longer intro would leave later steps hidden and
        // fail the checks that follow.
        idle(5000)
        assertTrue(activity.introStarted)
        val b = activity.binding
        assertEquals("4", b.stepCountText.text.toString())
        for (view in listOf(b.labelView, b.stepDone4, b.resultPanel, b.sparkle1, b.sparkle6)) {
            assertEquals(View.VISIBLE, view.visibility)
        }
        // The background was cleared before idling, so this resource id can only come from the
        // intro setting nc_guide_btn_bg again.
        assertEquals(R.drawable.nc_guide_btn_bg, shadowOf(b.actionButton.background).createdFromResId)

        val privacy = activity.findViewById<TextView>(R.id.nc_guide_privacy)
        val links = (privacy.text as Spanned).getSpans(0, privacy.text.length, URLSpan::class.java)
        assertEquals(2, links.size)
        assertTrue(privacy.movementMethod is LinkMovementMethod)
        // Both are laid out with a height at the default screen size.
        assertTrue(privacy.height > 0 && b.actionButton.height > 0)
    }

    @Test
    fun buttonCreatesChannelsThenOpensListenerSettingsAndTheGrantLeadsToMainActivity() {
        val controller = Robolectric.buildActivity(MireRiaGuideActivity::class.java).setup()
        val activity = controller.get()
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Deleting every channel first means the set compared after the tap holds only the
        // channels that tap created.
        manager.notificationChannels.forEach { manager.deleteNotificationChannel(it.id) }

        activity.binding.actionButton.performClick()
        assertEquals(app.getString(R.string.nc_guide_btn_grant), activity.binding.actionButton.text.toString())
        assertEquals(setOf("ncleaner_channel_02", "ncleaner_channel_min"), manager.notificationChannels.map { it.id }.toSet())
        assertEquals(listOf(android.Manifest.permission.POST_NOTIFICATIONS),
                shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // The first tap asks for the notification permission only; the listener settings wait for the second.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).nextStartedActivity.action)
        // The previous call removed the permission intent, so null here shows the first tap
        // started nothing else.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        activity.binding.actionButton.performClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS", settings.action)
        assertEquals("${app.packageName}/${NotificationMonitor::class.java.name}",
                settings.getStringExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME"))
        idle(600)
        // The toast is read only after 600 ms of idling, so it may be shown with a delay. Only its
        // containing app_name is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.app_name)))

        // The user switches the app on in settings: the next poll brings the guide back...
        grantAccess()
        idle(1000)
        assertEquals(MireRiaGuideActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // ...and the guide, resumed, hands over to MainActivity.
        controller.pause().resume()
        // Once access is granted, pausing and resuming the guide must start MainActivity and
        // finish the guide.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheGuide() {
        val activity = Robolectric.buildActivity(MireRiaGuideActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
