/*
 * Robolectric tests of MireRiaDetailActivity opened on ALPHA, with BETA's two entries stored
 * alongside. Each test opens the activity with a "pkg" extra, waits for ALPHA's three rows, and
 * acts through taps, swipes, action mode, menu items or the clean button. It checks that only
 * ALPHA's history changes, by comparing the stored counts of both packages. Cleaning runs through
 * runCleanService and idle(6), as in the list tests.
 */
package co.jalvanor.ncleaner.ui.junk

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.donation.DonationActivity
import co.jalvanor.ncleaner.ui.junk.JunkScreens.ALPHA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.BETA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.app
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import co.jalvanor.ncleaner.ui.junk.JunkScreens.stored
import co.jalvanor.ncleaner.ui.junk.JunkScreens.waitForRows
import core.common.cleaner.ads.NativeAdManager
import core.common.cleaner.ui.helper.SwipeCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import prefs.PrefsStore

/** The old junk detail (MireRiaDetailActivity) of ALPHA (3 notifications) next to BETA (2). */
@RunWith(RobolectricTestRunner::class)
class MireRiaDetailActivityTest {
    /**
     * Kept for close; stays null if open failed before setup.
     */
    private var controller: ActivityController<MireRiaDetailActivity>? = null

    @Before
    fun store() {
        // Drops any cached native ad from an earlier test.
        NativeAdManager.getInstance().cache = null
        JunkScreens.storeJunk()
    }

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun open(): MireRiaDetailActivity {
        // The "pkg" extra picks which app's junk the detail lists.
        controller = Robolectric.buildActivity(MireRiaDetailActivity::class.java,
            Intent(app, MireRiaDetailActivity::class.java).putExtra("pkg", ALPHA)).setup()
        val activity = controller!!.get()
        waitForRows(activity.binding.recyclerView, 3)
        return activity
    }

    @Test
    fun showsTheAppsRowsUnderItsName() {
        // Installs ALPHA with the label "Alpha", which the action bar then uses as its title.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = ALPHA
            applicationInfo = ApplicationInfo().apply { packageName = ALPHA; nonLocalizedLabel = "Alpha" }
        })
        val activity = open()
        assertEquals(listOf(ALPHA, ALPHA, ALPHA), activity.adapter.data.map { it.packageName })
        assertEquals("Alpha", activity.supportActionBar!!.title.toString())
    }

    @Test
    fun tapOpensTheNotificationAndSwipeRemovesARow() {
        val activity = open()
        val list = activity.binding.recyclerView
        // Clears earlier starts so doubleTap collects only the taps' intents.
        while (shadowOf(app).nextStartedActivity != null) continue
        // A double tap: the row leaves once, the one below it stays.
        val opened = JunkScreens.doubleTap(list.getChildAt(0)) { activity.adapter.itemCount < 3 }
        assertEquals("${ALPHA}.OPEN", opened[0].action)
        assertEquals(2, activity.adapter.itemCount)
        assertEquals(2, stored(ALPHA))

        // An END swipe removes one more ALPHA row, leaving one, and BETA keeps both.
        SwipeCallback(activity).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.END)
        waitForRows(list, 1)
        assertEquals(1, stored(ALPHA))
        assertEquals(2, stored(BETA))
    }

    @Test
    fun selectAllAndDeleteEmptiesOnlyThisApp() {
        val activity = open()
        activity.binding.recyclerView.getChildAt(0).performLongClick()
        val mode = activity.adapter.actionMode!!
        // Select all counts only this app's three rows, not BETA's.
        activity.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_select_all))
        assertEquals("3", mode.title.toString())
        activity.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete))
        idle()

        assertEquals(0, activity.adapter.itemCount)
        assertEquals(0, stored(ALPHA))
        assertEquals(2, stored(BETA))
    }

    @Test
    fun menuOpensAppInfoAndTheStorePage() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.more_menu_app_info)
        val info = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.action)
        assertEquals("package:$ALPHA", info.dataString)

        shadowOf(activity).clickMenuItem(R.id.more_menu_play_store)
        assertEquals("market://details?id=$ALPHA", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun cleanAllShowsTheResultAndItsRemoveAdsOpensDonation() {
        val activity = open()
        // Clean all here removes only ALPHA's three entries.
        activity.binding.cleanButton.performClick()
        JunkScreens.runCleanService()
        idle(6)

        assertEquals(0, stored(ALPHA))
        assertEquals(2, stored(BETA))
        assertEquals(View.GONE, activity.binding.recyclerView.visibility)
        assertEquals("3 notifications cleaned", activity.countText.text.toString())
        assertEquals(View.VISIBLE, activity.adView.visibility)
        while (shadowOf(app).nextStartedActivity != null) continue
        activity.adView.findViewById<View>(R.id.native_ad_remove).performClick()
        val donation = shadowOf(app).nextStartedActivity
        assertEquals(DonationActivity::class.java.name, donation.component!!.className)
        assertEquals(View.GONE, activity.adLayout.visibility)
        // The blocked count grows by ALPHA's three only.
        assertEquals(3L, PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L))
    }
}
