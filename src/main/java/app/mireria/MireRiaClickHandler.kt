/*
 * Routes item taps, long presses, child-view taps, empty-state changes and toolbar menu taps from
 * the junk lists to actions on the hosting MireRiaFragment. Item taps either launch a junk item's
 * stored intent or navigate to a per-package list screen. Long presses either start selection
 * action mode or open a package's notification settings. The view-type menu item toggles a value
 * in the fragment's view model, stores it under nc_view_type and then reloads data. The fragment
 * supplies the binding, adapter, view model, action-mode callback and menu helpers this handler
 * calls into.
 */
package app.mireria

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import analytics.Analytics
import app.compat.openNotificationSettings
import androidx.core.os.bundleOf
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment
import co.jalvanor.ncleaner.ui.junk.MireRiaGroupAdapter
import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import launcher.IntentLauncher
import launcher.JunkItemLauncher
import app.storage.JunkGroup
import app.storage.JunkItem
import prefs.PrefsStore

// One handler type for several listener roles; mode selects which behaviour applies.
class MireRiaClickHandler(
    val fragment: MireRiaFragment,
    val mode: Int
) : 
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener,
    BaseQuickAdapter.OnItemChildClickListener,
    MireRiaAdapter.OnEmptyListener,
    Toolbar.OnMenuItemClickListener {

    /**
     * Mode 0 casts the adapter to MireRiaAdapter and every other mode casts it to
     * MireRiaGroupAdapter, so the adapter this handler is registered on must match its mode or
     * the cast throws.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (mode) {
            0 -> {
                val junkAdapter = adapter as MireRiaAdapter
                // A null item makes the tap do nothing.
                val item = junkAdapter.getItem(position) as JunkItem?
                if (item != null) {
                    JunkItemLauncher.open(item.contentIntent, item.packageName)
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "item_clk", null)
                    // Unless the nc_keep_after_click preference is true (default false), the
                    // tapped item is removed from the list after its intent is launched.
                    if (!PrefsStore.Holder.INSTANCE.getBoolean("nc_keep_after_click", false)) {
                        junkAdapter.remove(position)
                        // Removing the last item reports an empty list to the adapter's listener;
                        // for example, with two items, the second removal leaves size 0 and
                        // triggers the callback.
                        if (junkAdapter.data.size <= 0) junkAdapter.emptyListener?.onEmptyStateChanged(true)
                    }
                }
            }
            else -> {
                val item = (adapter as MireRiaGroupAdapter).getItem(position) as JunkGroup?
                if (item != null) {
                    // The list screen receives the group's package name under key_package.
                    val bundle = bundleOf("key_package" to item.item.packageName)
                    NavHostFragment.findNavController(fragment).navigate(R.id.action_nav_junk_clean_list, bundle)
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "group_item_clk", null)
                }
            }
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        when (mode) {
            1 -> {
                // This local shadows the adapter parameter, so mode 1 acts on the fragment's
                // adapter and starts action mode only when it is not already selecting.
                val adapter = fragment.adapter
                if (adapter != null && !adapter.isInSelectionMode) {
                    val actionMode = (fragment.requireActivity() as AppCompatActivity).delegate
                        .startSupportActionMode(fragment.actionModeCallback)
                    // The adapter keeps the returned action mode.
                    fragment.adapter?.actionMode = actionMode
                    return true
                }
            }
            else -> {
                // A safe cast here, so a non-JunkGroup item falls through to return false.
                val item = adapter.getItem(position) as? JunkGroup
                if (item != null) {
                    openNotificationSettings(fragment.requireContext(), item.item.packageName)
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "group_long_clk", null)
                    return true
                }
            }
        }
        // Returning false leaves the long press unconsumed, for example in mode 1 while selection
        // mode is already active.
        return false
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (mode) {
            2 -> {
                // Mode 2 reacts only to the child view with id more; every other mode opens the
                // item menu for any child view.
                if (view.id == R.id.more) {
                    fragment.showItemMenu(adapter, view, position)
                }
            }
            else -> {
                fragment.showItemMenu(adapter, view, position)
            }
        }
    }

    override fun onEmptyStateChanged(empty: Boolean) {
        when (mode) {
            3 -> {
                // Both branches pass the negated flag, so empty set to true calls
                // showCleanResult(false).
                fragment.showCleanResult(!empty)
            }
            else -> {
                fragment.showCleanResult(!empty)
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuViewType) {
            with(fragment.junkViewModel) {
                // A value of 0 becomes 1, and any other value, including null, becomes 0.
                if (mutableViewType.value == 0) {
                    mutableViewType.value = 1
                } else {
                    mutableViewType.value = 0
                }
                // The non-null assertion holds because a value was just assigned.
                PrefsStore.Holder.INSTANCE.putInt("nc_view_type", mutableViewType.value!!)
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", if (mutableViewType.value == 0) "view_list" else "view_group", null)
                // The reload runs after the new type is stored in preferences.
                loadData(null)
            }
            return true
        } else if (item.itemId == R.id.menuSettings) {
            val context = fragment.requireContext()
            IntentLauncher.launch(context, Intent(context, MireRiaSettingsActivity::class.java))
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "go_settings", null)
            return true
        }
        // Unknown menu ids return false, so the tap is reported as not handled.
        return false
    }
}
