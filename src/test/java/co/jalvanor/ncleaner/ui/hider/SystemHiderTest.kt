/*
 * Tests the hider that hides other apps' ongoing notifications by snoozing them. A shadow of
 * NotificationListenerService keeps snoozed notifications itself: a snooze moves one out of the
 * active list, and a short snooze of a snoozed one restores it. Before each test, the shared hide
 * rules are cleared and a NotificationMonitor is created with two ongoing notifications. The tests
 * open the hider from the home screen or as its own activity and check the rows, switches, toasts,
 * rule and stored key for hiding and showing. JunkScreens supplies the app, the screen opening and
 * the waiting for rows.
 */
package co.jalvanor.ncleaner.ui.hider

import android.app.Notification
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.core.service.NotificationMonitor
import co.jalvanor.ncleaner.ui.junk.JunkScreens
import co.jalvanor.ncleaner.ui.junk.JunkScreens.app
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import co.jalvanor.ncleaner.ui.junk.JunkScreens.waitForRows
import hub.NotificationHandlers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNotificationListenerService
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore

/** The system hider with two ongoing notifications of other apps showing in the shade. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemHiderTest.SnoozingListener::class])
class SystemHiderTest {

    /** The listener as the system serves it: a snoozed notification leaves the shade; a short snooze of a snoozed one posts it again. */
    @Implements(NotificationListenerService::class)
    class SnoozingListener : ShadowNotificationListenerService() {
        /**
         * Kept per shadow instance, so each created monitor starts with nothing snoozed.
         */
        private val snoozed = mutableListOf<StatusBarNotification>()

        /**
         * A key already snoozed with a duration of at most 1000 ms is moved back to the active
         * list. Otherwise an active notification with the key is cancelled and kept as snoozed. An
         * unknown key is ignored.
         */
        @Implementation
        fun snoozeNotification(key: String, durationMs: Long) {
            val again = snoozed.firstOrNull { it.key == key }
            if (again != null && durationMs <= 1000) {
                snoozed.remove(again)
                addActiveNotification(again)
                return
            }
            val active = getActiveNotifications(null, 0).firstOrNull { it.key == key } ?: return
            cancelNotification(key)
            snoozed.add(active)
        }

        @Implementation
        fun getSnoozedNotifications(): Array<StatusBarNotification> = snoozed.toTypedArray()
    }

    private lateinit var monitor: NotificationMonitor
    /**
     * Package names of the monitor's active notifications, in order.
     */
    private val shade get() = monitor.activeNotifications.map { it.packageName }

    /**
     * Builds an ongoing notification on channel "c" with id 1, no tag, uid 10001 and post time
     * 1000. The key is built from the user, package, id, tag and uid, not from the notification
     * object, so calling this again with the same package gives the same key.
     */
    private fun ongoing(pkg: String, title: String): StatusBarNotification {
        val n = Notification.Builder(app, "c").setContentTitle(title).setContentText("$title text").setOngoing(true).build()
        return StatusBarNotification(pkg, pkg, 1, null, 10001, 0, n, Process.myUserHandle(), null, 1000L)
    }

    @Before
    fun post() {
        // Clears the shared rule list first, so a rule left by another test cannot mark a row as
        // hidden.
        NotificationHandlers.handlers.get(65532).clear()
        monitor = Robolectric.buildService(NotificationMonitor::class.java).create().get()
        // The monitor's shadow is the SnoozingListener installed by @Config, so notifications
        // added here are what the monitor reports as active.
        val listener = Shadow.extract<SnoozingListener>(monitor)
        listener.addActiveNotification(ongoing("com.example.music", "Music"))
        listener.addActiveNotification(ongoing("com.example.vpn", "VPN"))
    }

    /**
     * Rows are read by child index, which holds only while all rows are laid out on screen.
     */
    private fun RecyclerView.row(i: Int): View = getChildAt(i)
    private fun RecyclerView.title(i: Int) = row(i).findViewById<TextView>(R.id.title).text.toString()
    private fun RecyclerView.shown(i: Int) = row(i).findViewById<CompoundButton>(R.id.access_switch).isChecked

    /** ToastUtils shows the text in its own view. */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.content).text.toString()

    @Test
    fun homeOpensTheHiderAndARowTapHidesAndShowsTheNotification() {
        val activity = JunkScreens.open().get()
        activity.findViewById<View>(R.id.apps_layout).performClick()
        idle()
        val fragment = JunkScreens.current(activity) as SystemHiderFragment
        val list = fragment.binding!!.recycler
        waitForRows(list, 2)
        assertEquals(listOf("Music", "VPN"), listOf(list.title(0), list.title(1)))
        assertTrue(list.shown(0) && list.shown(1))

        // Hiding moves Music out of the shade. It also stores a rule for its key with action 3 and
        // adds the key to sh_black.
        list.row(0).performClick()
        // Rebuilt only to get the same key the app used.
        val key = ongoing("com.example.music", "Music").key
        assertEquals(listOf("com.example.vpn"), shade)
        val rule = NotificationHandlers.handlers.get(65532).find(key)
        assertNotNull(rule)
        assertEquals(3, rule!!.action)
        assertTrue(PrefsStore.Holder.INSTANCE.getString("sh_black", "").contains(key))
        assertEquals(app.getString(R.string.sh_system_noti_hidden, "Music"), toastText())
        // Idles one more step so the row's switch reflects the hidden state.
        idle(1)
        assertFalse(list.shown(0))

        // A second tap reverses each effect: Music returns to the shade, the rule and the sh_black
        // entry go, and the unhidden toast shows.
        list.row(0).performClick()
        assertTrue(shade.contains("com.example.music"))
        assertNull(NotificationHandlers.handlers.get(65532).find(key))
        assertFalse(PrefsStore.Holder.INSTANCE.getString("sh_black", "").contains(key))
        assertEquals(app.getString(R.string.sh_unhidden), toastText())
        idle(1)
        assertTrue(list.shown(0))
    }

    @Test
    fun withNothingOngoingTheHiderSaysSo() {
        // Empties the shade before the hider loads, so it finds no rows.
        monitor.cancelAllNotifications()
        val activity = JunkScreens.open().get()
        activity.findViewById<View>(R.id.apps_layout).performClick()
        idle()
        val fragment = JunkScreens.current(activity) as SystemHiderFragment
        val binding = fragment.binding!!
        // Passes the loading state so the wait ends when loading is done, not only when rows
        // appear.
        waitForRows(binding.recycler, 0, fragment.getHiderViewModel().loading)
        assertTrue(binding.text2.isShown)
        assertEquals(app.getString(R.string.sh_empty), binding.text2.text.toString())
    }

    @Test
    fun activityVersionShowsTheSameRows() {
        // The standalone activity must list the same two rows and hide its progress bar once
        // loaded.
        val activity = Robolectric.buildActivity(SystemHiderActivity::class.java).setup().get()
        waitForRows(activity.binding.recycler, 2)
        val list = activity.binding.recycler
        assertEquals(listOf("Music", "VPN"), listOf(list.title(0), list.title(1)))
        assertEquals(View.GONE, activity.binding.progress.visibility)
    }
}
