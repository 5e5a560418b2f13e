/*
 * Handles user actions on a junk-notification detail list and its toolbar, passing each one to the
 * owning MireRiaDetailFragment. A tap opens the stored notification intent and removes the row,
 * unless a preference says to keep it. A long press starts selection through a support action
 * mode. The menu opens the system app-details screen or the store page. Handled actions log
 * analytics events under "junk_clean_detail".
 */
package app.mireria

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import analytics.Analytics
import app.compat.openMarketPage
import app.storage.JunkItem
import launcher.JunkItemLauncher
import logging.AppLog
import prefs.PrefsStore
import launcher.IntentLauncher
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment
import com.chad.library.adapter.base.BaseQuickAdapter

class JunkDetailListener(
    private val fragment: MireRiaDetailFragment,
    mode: Int
) :
    Toolbar.OnMenuItemClickListener,
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener,
    MireRiaAdapter.OnEmptyListener {

    override fun onEmptyStateChanged(empty: Boolean) {
        // The fragment gets the negation of the flag, so an empty list passes false to
        // showCleanResult and a non-empty one passes true.
        fragment.showCleanResult(!empty)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val junkAdapter = adapter as MireRiaAdapter
        // A null item at the position ends the click with no event and no removal.
        val item = junkAdapter.getItem(position) as JunkItem? ?: return
        // Everything after the lookup runs inside runCatching, so if opening the intent throws,
        // the event and the removal are skipped and the error is only logged.
        runCatching {
            JunkItemLauncher.open(item.contentIntent, item.packageName)
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "item_clk", null)
            // When the preference is unset, the default of false means the tapped row is removed;
            // only an explicit true keeps it.
            if (!PrefsStore.Holder.INSTANCE.getBoolean("nc_keep_after_click", false)) {
                junkAdapter.remove(position)
                // Removing the last row, for example from a list of one, leaves size 0, and the
                // adapter's listener is then told the list is empty.
                if (junkAdapter.data.size <= 0) {
                    junkAdapter.emptyListener?.onEmptyStateChanged(true)
                }
            }
        }.onFailure { ex ->
            AppLog.e(ex)
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val junkAdapter = fragment.adapter
        // A long press during selection mode, or before the fragment has an adapter, returns false
        // so the press is not consumed.
        if (junkAdapter != null && !junkAdapter.isInSelectionMode) {
            val am = (fragment.requireActivity() as AppCompatActivity)
                .delegate.startSupportActionMode(fragment.actionModeCallback)
            // The new action mode is stored on the adapter, and the press returns true to consume
            // it.
            fragment.adapter?.actionMode = am
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "item_long_clk", null)
            return true
        }
        return false
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Menu ids other than the two handled here return false so other handlers can process
        // them.
        return when (item.itemId) {
            R.id.more_menu_app_info -> {
                val context: Context = fragment.requireContext()
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The package: URI tells the settings screen which app's details to show.
                intent.data = Uri.parse("package:" + fragment.packageName)
                IntentLauncher.launch(context, intent)
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "go_app_info", null)
                true
            }
            R.id.more_menu_play_store -> {
                openMarketPage(fragment.requireContext(), fragment.packageName, null)
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "go_play_store", null)
                true
            }
            else -> false
        }
    }
}
