/*
 * Lets the junk list's rows be swiped away sideways. getMovementFlags enables horizontal swipes
 * only, and isItemViewSwipeEnabled gates them. onSwiped removes the row from whichever adapter
 * matches the view model's current view type and logs an analytics event.
 */
package app.mireria

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import analytics.Analytics
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment

/**
 * Adapters and the view type are read from the fragment at each call, so they are looked up fresh
 * on every swipe.
 */
class MireRiaSwipeCallback(val fragment: MireRiaFragment) : ItemTouchHelper.Callback() {

    /**
     * Drag flags are 0, so no drag starts and this result is not used.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // swipe horizontally in either direction
        return makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
        // The position is read before removal, while it still matches the adapter's data.
        val position = viewHolder.layoutPosition
        // Any view type other than 0, including null, is handled by the group adapter.
        if (fragment.junkViewModel.viewType.value != 0) {
            val adapter = fragment.groupAdapter
            if (adapter != null) {
                adapter.remove(position)
                // When the removal empties the adapter, its empty listener, if one is set, is
                // called with false.
                if (adapter.data.size <= 0) adapter.emptyListener?.onEmptyStateChanged(false)
            }
            // The event is logged even when the adapter is null and nothing was removed.
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "swipe_group_item", null)
        } else {
            val adapter = fragment.adapter
            if (adapter != null) {
                adapter.remove(position)
                if (adapter.data.size <= 0) adapter.emptyListener?.onEmptyStateChanged(false)
            }
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "swipe_item", null)
        }
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        // In list view, swiping is off while selection mode is active or there is no adapter.
        return if (fragment.junkViewModel.viewType.value != 0) {
            // The base callback's default allows swipes, so group view always accepts them.
            super.isItemViewSwipeEnabled()
        } else {
            val adapter = fragment.adapter
            adapter != null && !adapter.isInSelectionMode
        }
    }
}
