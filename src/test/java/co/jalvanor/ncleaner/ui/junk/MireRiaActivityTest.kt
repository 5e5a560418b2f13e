/*
 * Robolectric tests of MireRiaActivity. Each test starts from the five stored notifications, opens
 * the activity in item mode (nc_view_type 0, five rows) or group mode (1, two rows), and waits for
 * the rows. It then acts through clicks, menu items, action mode or swipe callbacks. Finally it
 * checks the adapters, the stored history, prefs, and the intents, dialogs and toasts Robolectric
 * recorded. Cleaning goes through MireRiaService requests that runCleanService executes, followed
 * by idle(6) so delayed UI steps run. The controller is kept in a field so close can tear down
 * whatever activity a test left open.
 */
package co.jalvanor.ncleaner.ui.junk

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.mireria.Policy
import app.storage.BlockHistoryCache
import app.storage.JunkItem
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.core.service.MireRiaService
import co.jalvanor.ncleaner.main.NCleanerApplication
import co.jalvanor.ncleaner.ui.donation.DonationActivity
import co.jalvanor.ncleaner.ui.junk.JunkScreens.ALPHA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.BETA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.app
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import co.jalvanor.ncleaner.ui.junk.JunkScreens.stored
import co.jalvanor.ncleaner.ui.junk.JunkScreens.waitForRows
import com.google.android.gms.ads.AdActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import core.common.cleaner.ads.NativeAdManager
import core.common.cleaner.event.JunkReloadEvent
import core.common.cleaner.ui.helper.SwipeCallback
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore

/** The old junk clean screen (MireRiaActivity) with junk the engine stored: 3 notifications of ALPHA, 2 of BETA. */
@RunWith(RobolectricTestRunner::class)
class MireRiaActivityTest {
    /**
     * The same preference store the app reads, so values written here steer the screens.
     */
    private val prefs = PrefsStore.Holder.INSTANCE
    /**
     * Set back to null by a test that destroys its own activity, so close does not destroy it a
     * second time.
     */
    private var controller: ActivityController<MireRiaActivity>? = null

    @Before
    fun store() {
        // Drops any native ad cached by an earlier test so each test starts from the same ad
        // state.
        NativeAdManager.getInstance().cache = null
        JunkScreens.storeJunk()
    }

    @After
    fun close() {
        // The safe calls skip teardown when no activity is open.
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(viewType: Int, intent: Intent = Intent(app, MireRiaActivity::class.java)): MireRiaActivity {
        // Written before setup so the activity opens in that mode. 0 means five item rows; any
        // other value means two group rows.
        prefs.putInt("nc_view_type", viewType)
        controller = Robolectric.buildActivity(MireRiaActivity::class.java, intent).setup()
        val activity = controller!!.get()
        waitForRows(activity.binding.recyclerView, if (viewType == 0) 5 else 2)
        return activity
    }

    /**
     * Index among the views on screen, not an adapter position.
     */
    private fun MireRiaActivity.row(i: Int) = binding.recyclerView.getChildAt(i)

    private fun drainStarted() {
        // Empties Robolectric's record of started activities so the next assertion sees only what
        // the following action starts.
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    @Test
    fun opensTheGroupsNewestAppFirstAndRegistersWithTheApp() {
        val activity = open(1)
        // ALPHA comes first because its newest notification (posted at 3000) is newer than BETA's
        // newest (2000).
        assertEquals(listOf(ALPHA, BETA), activity.groupAdapter.data.map { it.item.packageName })
        assertEquals("3", activity.row(0).findViewById<TextView>(R.id.item_count).text.toString())
        // Opened without a "from" extra, the activity registers as cleanActivity, and destroying
        // it clears the registration.
        assertSame(activity, NCleanerApplication.cleanActivity)
        controller!!.pause().stop().destroy()
        controller = null
        assertNull(NCleanerApplication.cleanActivity)

        // Opened with "from" = "home", it does not register.
        open(1, Intent(app, MireRiaActivity::class.java).putExtra("from", "home"))
        assertNull(NCleanerApplication.cleanActivity)
    }

    @Test
    fun viewToggleSwitchesToItemsAndStoresTheMode() {
        val activity = open(1)
        // The toggle switches group mode (1) to item mode (0), and the new mode is stored.
        shadowOf(activity).clickMenuItem(R.id.menuViewType)
        waitForRows(activity.binding.recyclerView, 5)
        assertTrue(activity.binding.recyclerView.adapter is MireRiaAdapter)
        assertEquals(0, prefs.getInt("nc_view_type", 1))

        shadowOf(activity).clickMenuItem(R.id.menuSettings)
        assertEquals(MireRiaSettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapOpensTheNotificationAndRemovesItsRow() {
        val activity = open(0)
        val item = activity.junkAdapter.getItem(0)!!
        drainStarted()
        // The check passes once the adapter holds fewer than five rows, that is, after the first
        // tap's removal.
        val opened = JunkScreens.doubleTap(activity.row(0)) { activity.junkAdapter.itemCount < 5 }

        assertEquals("${item.packageName}.OPEN", opened[0].action)
        // Two taps remove only one row, so both the adapter and the history go from 5 to 4.
        assertEquals(4, activity.junkAdapter.itemCount)
        assertEquals(4, stored(null))
    }

    @Test
    fun multiSelectAllAndDeleteEmptiesTheListAndTheHistory() {
        val activity = open(0)
        // The long press starts action mode with row 0 selected. The next click adds row 1 instead
        // of opening its notification.
        activity.row(0).performLongClick()
        val mode = activity.junkAdapter.actionMode!!
        drainStarted()
        activity.row(1).performClick()
        assertEquals("2", mode.title.toString())
        assertNull(shadowOf(app).nextStartedActivity)
        // The callback is invoked directly rather than through the action bar's menu view.
        activity.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_select_all))
        assertEquals("5", mode.title.toString())
        activity.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete))
        idle()

        assertEquals(0, activity.junkAdapter.itemCount)
        assertEquals(0, stored(null))
        // Deleting five junk entries adds five to the blocked count.
        assertEquals(5L, prefs.getLong("nc_blocked_count", 0L))
        assertNull(activity.actionMode)
    }

    @Test
    fun rowsReadIntoAnEmptyListAreReportedAsInserted() {
        val activity = open(1)
        // Records which change notifications the adapter sends while read runs.
        fun reports(adapter: RecyclerView.Adapter<*>, read: () -> Unit): List<String> {
            val seen = ArrayList<String>()
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(start: Int, count: Int) { seen += "inserted $start+$count" }
                override fun onItemRangeChanged(start: Int, count: Int) { seen += "changed $start+$count" }
            })
            read()
            return seen
        }
        val groups = MireRiaGroupAdapter()
        // A fresh adapter that gets data sends one insert per row (0+1, then 1+1), never a change.
        assertEquals(listOf("inserted 0+1", "inserted 1+1"), reports(groups) { groups.replaceData(activity.groupAdapter.data) })
        val items = MireRiaAdapter()
        // BETA's two stored entries, read straight from the cache.
        val junk = BlockHistoryCache.InstanceHolder.instance.queryEntries(Policy.JUNK_TYPE, BETA).toList()
        assertEquals(listOf("inserted 0+1", "inserted 1+1"), reports(items) { items.replaceData(junk) })
    }

    @Test
    fun longPressOnAGroupOrAnIconOpensTheAppsNotificationSettings() {
        val activity = open(1)
        drainStarted()
        // In group mode row 1 is BETA, because ALPHA is first.
        activity.row(1).performLongClick()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(BETA, settings.getStringExtra("app_package"))

        shadowOf(activity).clickMenuItem(R.id.menuViewType)
        waitForRows(activity.binding.recyclerView, 5)
        // In item mode, long-pressing a row's icon leads to the same settings screen.
        activity.row(0).findViewById<View>(R.id.noti_icon).performLongClick()
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).nextStartedActivity.action)

        // In list mode a row's "more" button opens the row popup.
        activity.row(0).findViewById<View>(R.id.more).performClick()
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.menu_unblock))
    }

    @Test
    fun groupPopupUnblockWhiteListsTheApp() {
        val activity = open(1)
        // A click on a group's icon opens the popup; its listener is then called directly through
        // the shadow.
        activity.row(0).findViewById<View>(R.id.noti_icon).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_unblock))

        // Unblocking writes the package to the white list preference.
        assertEquals(ALPHA, prefs.getString("nc_junk_white", ""))
        // The toast uses a custom view, so its text is read from the view's content TextView.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.content)
        assertEquals("$ALPHA unblocked", toast.text.toString())
    }

    @Test
    fun swipeRemovesTheGroupAndItsHistory() {
        val activity = open(1)
        val list = activity.binding.recyclerView
        // A START swipe on group 0 (ALPHA) removes all three of its entries, and BETA's two
        // remain.
        SwipeCallback(activity).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.START)
        waitForRows(list, 1)
        assertEquals(0, stored(ALPHA))
        assertEquals(2, stored(BETA))
    }

    @Test
    fun cleanAllShowsTheInterstitialAndTheResultCardWithTheNativeAd() {
        val activity = open(1)
        drainStarted()
        // The button only queues a clean request. runCleanService does the cleaning, and idle(6)
        // lets the delayed interstitial and result card appear.
        activity.binding.cleanButton.performClick()
        JunkScreens.runCleanService()
        idle(6)

        assertEquals(0, stored(null))
        assertEquals(0, activity.groupAdapter.itemCount)
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
        assertEquals(View.VISIBLE, activity.adCardView.visibility)
        assertEquals("5 notifications cleaned", activity.summaryText.text.toString())
        assertTrue(activity.sizeText.text.startsWith("5 notifications blocked in all"))
        assertEquals("Test Ad", activity.adContainer.findViewById<TextView>(R.id.native_title).text.toString())
        // When the interstitial is shown, it starts AdActivity, and no rate dialog follows.
        assertEquals(AdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun listCleanWithoutInterstitialOffersTheRateDialogAndLaterRaisesTheBar() {
        // Remote config defaults turn the interstitial off, which lets the rate dialog path run.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("iad_config" to "{\"enable\":false}"))
        // 100 already blocked plus the 5 cleaned gives the 105 the dialog message shows.
        prefs.putLong("nc_blocked_count", 100L)
        val activity = open(0)
        activity.binding.cleanButton.performClick()
        JunkScreens.runCleanService()
        idle(6)

        assertEquals(0, activity.junkAdapter.itemCount)
        assertEquals(0, stored(null))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(R.id.tv_message)!!.text.contains("105"))
        // "Later" closes the dialog, counts one decline and leaves the app unrated.
        dialog.findViewById<View>(R.id.tv_rate_later)!!.performClick()
        assertEquals(false, dialog.isShowing)
        assertEquals(1, prefs.getInt("nc_rate_not_now_count", 0))
        assertEquals(false, prefs.getBoolean("nc_rated", false))
    }

    @Test
    fun eachLaterDoublesTheBlockedCountTheRateDialogWaitsFor() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("iad_config" to "{\"enable\":false}"))
        // After one earlier "Later", 90 + 5 = 95 blocked does not bring the dialog, even though
        // 105 did with no declines. The result card shows instead.
        prefs.putInt("nc_rate_not_now_count", 1)
        prefs.putLong("nc_blocked_count", 90L)
        val activity = open(1)
        activity.binding.cleanButton.performClick()
        JunkScreens.runCleanService()
        idle(6)
        assertEquals(95L, prefs.getLong("nc_blocked_count", 0L))
        assertEquals(View.VISIBLE, activity.adCardView.visibility)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun autoExitCountsDownInTheTitleAndClosesTheScreen() {
        // With auto-close on, a clean ends with a countdown that finishes the activity.
        prefs.putBoolean("nc_auto_close_app", true)
        val activity = open(1)
        activity.binding.cleanButton.performClick()
        idle(6)
        val titles = HashSet<String>()
        // Up to 300 rounds of about 20 ms each, recording every title the countdown sets.
        for (i in 0 until 300) {
            idle()
            titles.add(activity.supportActionBar!!.title.toString())
            if (activity.isFinishing) break
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
        assertTrue(titles.toString(), titles.containsAll(listOf("Notification cleaner (2)", "Notification cleaner (0)")))
    }

    @Test
    fun rateAnswerOpensTheStoreAndMarksTheAppRated() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("iad_config" to "{\"enable\":false}"))
        prefs.putLong("nc_blocked_count", 100L)
        val activity = open(1)
        activity.binding.cleanButton.performClick()
        idle(6)
        // Clears starts from the clean so that the store intent is the next one recorded.
        drainStarted()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        // The positive answer opens the app's own store page and marks it rated.
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(prefs.getBoolean("nc_rated", false))
    }

    @Test
    fun cleanFromTheNotificationShowsTheCardAndItsRemoveAdsOpensDonation() {
        val activity = open(1)
        // The clean request goes straight to the service, not through the screen's button. The
        // screen still has to show the result.
        val clean = Intent("co.jalvanor.ncleaner.core.service.action.CLEAN").setClass(app, MireRiaService::class.java)
        Robolectric.buildService(MireRiaService::class.java, clean).create().get().onHandleIntent(clean)
        idle()

        assertEquals(0, stored(null))
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
        assertEquals(View.VISIBLE, activity.adCardView.visibility)
        drainStarted()
        // Remove ads opens the donation screen with "_from" = "remove_ads" and hides the ad
        // container.
        activity.adCardView.findViewById<View>(R.id.native_ad_remove).performClick()
        val donation = shadowOf(app).nextStartedActivity
        assertEquals(DonationActivity::class.java.name, donation.component!!.className)
        assertEquals("remove_ads", donation.getStringExtra("_from"))
        assertEquals(View.GONE, activity.adViewContainer.visibility)
    }

    @Test
    fun reloadEventReadsTheNewJunk() {
        val activity = open(1)
        // A third package's notification is stored after the screen has loaded. The reload event
        // makes the screen read it, which gives three groups.
        val monitor = Robolectric.buildService(co.jalvanor.ncleaner.core.service.NotificationMonitor::class.java).create().get()
        monitor.onNotificationPosted(JunkScreens.sbn("com.example.gamma", 1))
        EventBus.getDefault().post(JunkReloadEvent(false))
        waitForRows(activity.binding.recyclerView, 3)
        assertTrue(activity.groupAdapter.data.any { it.item.packageName == "com.example.gamma" })
    }
}
