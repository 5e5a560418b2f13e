/*
 * Running it rebinds only the captured position, which must still point at the same row when it
 * runs.
 */
package hider

import androidx.recyclerview.widget.RecyclerView

/** Redraws one row of the system hider list (posted after a hide/unhide). */
class ItemRefresher(private val adapter: RecyclerView.Adapter<*>, private val position: Int) : Runnable {
    override fun run() {
        adapter.notifyItemChanged(position)
    }
}
