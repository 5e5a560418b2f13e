/*
 * Robolectric tests of MireRiaFragment inside MainActivity, mostly opened from the junk
 * notification after the five notifications are stored. Each test sets nc_view_type, waits for
 * rows and the view model's loading flag, then acts on rows, popups, swipe callbacks or the clean
 * button. It checks the adapters, the stored history, prefs, the handler registry and the
 * MultiStateView state. After a clean or the last removal, the view sits in ERROR, which holds the
 * result view with the native ad.
 */
package co.jalvanor.ncleaner.ui.junk

import android.text.format.Formatter
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import app.mireria.MireRiaSwipeCallback
import app.mireria.Policy
import app.storage.BlockHistoryCache
import app.storage.JunkItem
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.junk.JunkScreens.ALPHA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.BETA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.app
import co.jalvanor.ncleaner.ui.junk.JunkScreens.current
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import co.jalvanor.ncleaner.ui.junk.JunkScreens.openFromNotification
import co.jalvanor.ncleaner.ui.junk.JunkScreens.stored
import co.jalvanor.ncleaner.ui.junk.JunkScreens.waitForRows
import androidx.navigation.fragment.NavHostFragment
import com.kennyc.view.MultiStateView
import hub.NotificationHandlers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore
import settings.JunkCleanSettings

/** The junk clean list (MireRiaFragment) with junk the engine stored: 3 notifications of ALPHA, 2 of BETA. */
@RunWith(RobolectricTestRunner::class)
class MireRiaFragmentTest {
    /**
     * The same preference store the app reads.
     */
    private val prefs = PrefsStore.Holder.INSTANCE

    @Before
    fun store() = JunkScreens.storeJunk()

    private fun openList(viewType: Int): MireRiaFragment {
        prefs.putInt("nc_view_type", viewType)
        val fragment = current(openFromNotification().get()) as MireRiaFragment
        // 0 means five item rows and any other value means two group rows; the wait also requires
        // loading to be over.
        waitForRows(fragment.binding!!.recyclerView, if (viewType == 0) 5 else 2, fragment.junkViewModel.loading)
        return fragment
    }

    private fun MireRiaFragment.row(i: Int) = binding!!.recyclerView.getChildAt(i)

    @Test
    fun junkNotificationOpensTheGroupsOneRowPerApp() {
        val fragment = openList(1)
        // Each group row's count is keyed by the package its adapter item holds, so row order does
        // not matter.
        val counts = (0..1).associate {
            val group = fragment.groupAdapter!!.getItem(it)!!
            group.item.packageName to fragment.row(it).findViewById<TextView>(R.id.item_count).text.toString()
        }
        assertEquals(mapOf(ALPHA to "3", BETA to "2"), counts)
    }

    @Test
    fun homeCardOpensTheList() {
        // MainActivity opened without an extra shows home; a click on its clean card navigates to
        // the list.
        prefs.putInt("nc_view_type", 0)
        val activity = JunkScreens.open().get()
        current(activity).requireView().findViewById<android.view.View>(R.id.clean_layout).performClick()
        idle()
        val fragment = current(activity) as MireRiaFragment
        waitForRows(fragment.binding!!.recyclerView, 5, fragment.junkViewModel.loading)
        // Reached through the home card, the fragment reports fromHome.
        assertTrue(fragment.fromHome)
    }

    @Test
    fun cleanAllEmptiesListAndHistoryAndShowsTheResultWithTheNativeAd() {
        val fragment = openList(1)
        // MainActivity does not load the native ad (yet): load it as it would.
        if (fragment.nativeAdViewModel.nativeAdData.value == null) fragment.nativeAdViewModel.loadAds(fragment.requireActivity())
        idle()
        // Kept so the headline can be found in the result's ad view after cleaning.
        val headline = fragment.nativeAdViewModel.nativeAdData.value!!.headline
        // The expected size text is formatted from the sum of all stored entry sizes, read before
        // the clean empties the store.
        val size = Formatter.formatFileSize(app, BlockHistoryCache.InstanceHolder.instance.queryEntries(Policy.JUNK_TYPE, null).sumOf { it.size })
        fragment.binding!!.btnClean.performClick()
        JunkScreens.runCleanService()
        idle(6)

        assertEquals(0, stored(null))
        assertEquals(0, fragment.groupAdapter!!.itemCount)
        val state = fragment.binding!!.multiStateView
        // ERROR is the state that shows the clean result.
        assertEquals(MultiStateView.ViewState.ERROR, state.viewState)
        val result = state.getView(MultiStateView.ViewState.ERROR)!!
        assertTrue(result.findViewById<TextView>(R.id.tv_junk_size).text.contains("5"))
        // The count line is built from the same string resource with 5 and the size computed
        // above.
        assertEquals(app.getString(R.string.junk_clean_result_count, 5, size), result.findViewById<TextView>(R.id.tv_junk_count).text.toString())
        assertEquals(5L, prefs.getLong("nc_blocked_count", 0L))
        val texts = ArrayList<String>()
        fun collect(v: android.view.View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        // Collects every TextView text under the ad view recursively, so the headline is found
        // wherever the layout places it.
        collect(result.findViewById(R.id.ad_view))
        assertTrue(texts.toString(), headline in texts)
    }

    @Test
    fun tapOpensTheNotificationAndRemovesItsRow() {
        val fragment = openList(0)
        val item = fragment.adapter!!.getItem(0) as JunkItem
        // Clears earlier starts so the next recorded activity is the tap's.
        while (shadowOf(app).nextStartedActivity != null) continue
        fragment.row(0).performClick()
        idle()

        assertEquals("${item.packageName}.OPEN", shadowOf(app).nextStartedActivity.action)
        assertEquals(4, fragment.adapter!!.itemCount)
        assertEquals(4, stored(null))
    }

    @Test
    fun longPressSelectsAndDeleteRemovesTheSelection() {
        val fragment = openList(0)
        // The long press selects row 0 and starts action mode; the click on row 1 adds it to the
        // selection.
        fragment.row(0).performLongClick()
        fragment.row(1).performClick()
        val mode = fragment.adapter!!.actionMode!!
        assertEquals("2", mode.title.toString())
        fragment.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete))
        idle()

        assertEquals(3, fragment.adapter!!.itemCount)
        assertEquals(3, stored(null))
        // The two deleted entries add two to the blocked count.
        assertEquals(2L, prefs.getLong("nc_blocked_count", 0L))
    }

    @Test
    fun popupUnblockTakesTheAppOffTheBlackListAndLetsItsNotificationsThrough() {
        // Both packages start on the black list, so unblocking ALPHA has to leave BETA there.
        JunkCleanSettings.addPackages("nc_junk_black", listOf(BETA, ALPHA))
        val fragment = openList(0)
        val position = (0..2).first { (fragment.adapter!!.getItem(it) as JunkItem).packageName == ALPHA }
        fragment.row(position).findViewById<android.view.View>(R.id.more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.menu_unblock))

        assertEquals(BETA, prefs.getString("nc_junk_black", ""))
        assertEquals(ALPHA, prefs.getString("nc_junk_white", ""))
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.content)
        assertEquals("$ALPHA unblocked", toast.text.toString())
        // The junk handler registered for ALPHA now carries action 1 after the unblock.
        assertEquals(1, NotificationHandlers.handlers.get(Policy.JUNK_TYPE).find(ALPHA).action)
    }

    @Test
    fun swipingAGroupDismissesItsItemsAndTheLastShowsTheResult() {
        val fragment = openList(1)
        val list = fragment.binding!!.recyclerView
        val alpha = (0..1).first { fragment.groupAdapter!!.getItem(it)!!.item.packageName == ALPHA }
        // START on ALPHA's group removes its three entries and leaves BETA's group.
        MireRiaSwipeCallback(fragment).onSwiped(list.findViewHolderForAdapterPosition(alpha)!!, ItemTouchHelper.START)
        waitForRows(list, 1)
        assertEquals(0, stored(ALPHA))
        assertEquals(2, stored(BETA))

        // The last group swiped with END empties the store and switches the view to the result.
        MireRiaSwipeCallback(fragment).onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.END)
        idle()
        assertEquals(0, stored(null))
        assertEquals(MultiStateView.ViewState.ERROR, fragment.binding!!.multiStateView.viewState)
    }

    @Test
    fun viewTypeToggleSwitchesBetweenGroupsAndItems() {
        val fragment = openList(1)
        val toolbar = fragment.binding!!.toolbarLayout.toolbar
        // The first toggle goes to item mode (five rows) and stores 0. The second goes back to two
        // group rows.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.menuViewType, 0))
        waitForRows(fragment.binding!!.recyclerView, 5, fragment.junkViewModel.loading)
        assertEquals(0, prefs.getInt("nc_view_type", 1))
        assertTrue(fragment.binding!!.recyclerView.adapter is MireRiaAdapter)

        assertTrue(toolbar.menu.performIdentifierAction(R.id.menuViewType, 0))
        waitForRows(fragment.binding!!.recyclerView, 2, fragment.junkViewModel.loading)
        assertFalse(fragment.binding!!.recyclerView.adapter is MireRiaAdapter)
    }

    @Test
    fun recreatedScreenFromTheNotificationIsNotOpenedTwice() {
        val controller = openFromNotification()
        // Recreating the activity re-delivers the notification intent; the back stack must still
        // hold the list only once.
        controller.recreate()
        idle()
        val nav = NavHostFragment.findNavController(current(controller.get()))
        // A single pop leads back to home, which shows the list was not pushed twice.
        assertTrue(nav.popBackStack())
        assertEquals(R.id.fragment_home, nav.currentDestination!!.id)
    }
}
