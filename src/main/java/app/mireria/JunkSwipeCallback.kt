/*
 * Lets rows of the fragment's junk list be swiped away to either side, with drag reordering off
 * because the drag flags are 0. A swipe removes the row from the fragment's adapter, signals the
 * empty listener when nothing remains, and logs a "swipe_item" event. Swiping is disabled during
 * selection mode.
 */
package app.mireria

import analytics.Analytics
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment

class JunkSwipeCallback(
    private val fragment: MireRiaDetailFragment
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = true

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val adapter = fragment.adapter
        if (adapter != null) {
            // layoutPosition is the row's index in the current layout, and it is used as the
            // adapter index to remove.
            adapter.remove(viewHolder.layoutPosition)
            if (adapter.data.size <= 0) {
                adapter.emptyListener?.onEmptyStateChanged(false)
            }
        }
        // The event is logged even when the fragment has no adapter.
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "swipe_item", null)
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        val adapter = fragment.adapter
        return adapter != null && !adapter.isInSelectionMode
    }
}
