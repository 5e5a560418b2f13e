/*
 * Robolectric test of MireRiaDetailFragment reached the way a user reaches it: MainActivity opened
 * from the junk notification shows MireRiaFragment in group mode, and a tap on ALPHA's group
 * navigates to the detail. It then removes one row by swipe and one by action-mode delete, and
 * cleans the rest, checking after each step that only ALPHA's history shrinks and BETA's two stay.
 */
package co.jalvanor.ncleaner.ui.junk

import androidx.recyclerview.widget.ItemTouchHelper
import app.mireria.JunkSwipeCallback
import app.storage.JunkItem
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.junk.JunkScreens.ALPHA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.BETA
import co.jalvanor.ncleaner.ui.junk.JunkScreens.current
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import co.jalvanor.ncleaner.ui.junk.JunkScreens.stored
import co.jalvanor.ncleaner.ui.junk.JunkScreens.waitForRows
import com.kennyc.view.MultiStateView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.PrefsStore

/** The junk detail (MireRiaDetailFragment) of ALPHA (3 notifications) next to BETA (2). */
@RunWith(RobolectricTestRunner::class)
class MireRiaDetailFragmentTest {

    @Test
    fun detailShowsOneAppAndRemovesAndCleansOnlyItsItems() {
        JunkScreens.storeJunk()
        // Group mode gives the list two rows, one per app.
        PrefsStore.Holder.INSTANCE.putInt("nc_view_type", 1)
        val controller = JunkScreens.openFromNotification()
        val list = current(controller.get()) as MireRiaFragment
        waitForRows(list.binding!!.recyclerView, 2)
        // Group order is not assumed; the ALPHA row is looked up by package.
        val alpha = (0..1).first { list.groupAdapter!!.getItem(it)!!.item.packageName == ALPHA }
        list.binding!!.recyclerView.getChildAt(alpha).performClick()
        idle()

        val detail = current(controller.get()) as MireRiaDetailFragment
        val rows = detail.binding!!.recyclerView
        // Waits on the view model's loading flag too, because a finished count alone could belong
        // to a load still replacing the data.
        waitForRows(rows, 3, detail.cleanViewModel.loading)
        // A pause and resume must not duplicate or drop rows; there are still three afterwards.
        controller.pause().resume()
        waitForRows(rows, 3, detail.cleanViewModel.loading)
        assertEquals(listOf(ALPHA, ALPHA, ALPHA), detail.adapter!!.data.map { (it as JunkItem).packageName })

        // One row swiped away leaves two.
        JunkSwipeCallback(detail).onSwiped(rows.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.START)
        waitForRows(rows, 2)
        rows.getChildAt(0).performLongClick()
        val mode = detail.adapter!!.actionMode!!
        // Deleting the one selected row leaves one, so one ALPHA entry is still stored.
        detail.actionModeCallback.onActionItemClicked(mode, mode.menu.findItem(R.id.action_delete))
        waitForRows(rows, 1)
        assertEquals(1, stored(ALPHA))

        detail.binding!!.btnClean.performClick()
        JunkScreens.runCleanService()
        idle(6)
        // Once cleaned, the state view switches to ERROR, which holds the result view.
        assertEquals(MultiStateView.ViewState.ERROR, detail.binding!!.multiStateView.viewState)
        assertEquals(0, stored(ALPHA))
        assertEquals(2, stored(BETA))
    }
}
