/*
 * Routes each LiveData update by a kind code fixed at construction. Kind 0 sends a JunkItem list
 * to the fragment's recycler adapter and shows the empty view only for an empty list. Kind 1
 * toggles the progress view. Kind 2, which the LiveEvent constructor sets, copies each value into
 * that event. The fragment's binding must be non-null whenever a kind 0 or 1 update arrives.
 */
package hider

import android.view.View
import androidx.lifecycle.Observer
import co.jalvanor.ncleaner.ui.hider.SystemHiderAdapter
import co.jalvanor.ncleaner.ui.hider.SystemHiderFragment
import app.storage.JunkItem

class HiderObserver private constructor(
    private val kind: Int,
    private val target: Any
) : Observer<Any> {

    constructor(fragment: SystemHiderFragment, kind: Int) : this(kind, fragment)

    constructor(event: LiveEvent<*>) : this(2, event)

    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as SystemHiderFragment
                val list = o as List<JunkItem>?
                if (list != null) {
                    (fragment.binding!!.recycler.adapter as SystemHiderAdapter).setNewData(list)
                    fragment.binding!!.emptyView.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                }
            }
            1 -> {
                val fragment = target as SystemHiderFragment
                val loading = o as Boolean?
                fragment.binding!!.progress.visibility = if (loading!!) View.VISIBLE else View.GONE
            }
            else -> {
                val event = target as LiveEvent<Any?>
                event.value = o
            }
        }
    }
}
