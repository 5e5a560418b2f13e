/*
 * Handles a choice from the popup menu of one row in the junk list. It resolves the row at the
 * captured position to a JunkItem, whether the row holds a JunkItem or a JunkGroup. It then either
 * opens that app's notification settings, or unblocks the app: it adds a list entry, moves the
 * package from the black set to the white set and shows a toast. Each action logs its own
 * analytics event.
 */
package app.mireria;

import android.widget.Toast;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import analytics.Analytics;
import app.compat.AppUtilsKt;
import app.storage.JunkListUtil;
import handler.NotificationHandler;
import hub.NotificationHub;
import settings.JunkCleanSettings;
import app.storage.JunkGroup;
import app.storage.JunkItem;
import app.util.ToastUtils;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// Junk-item popup menu
public final class JunkItemMenuListener
        implements PopupMenu.OnMenuItemClickListener {
    public final BaseQuickAdapter adapter;
    public final int position;
    public final View view;
    public final MireRiaFragment fragment;

    public JunkItemMenuListener(BaseQuickAdapter adapter, int position, View view,
                                MireRiaFragment fragment) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BaseQuickAdapter adapter = this.adapter;
        int position = this.position;
        View view = this.view;
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(adapter, "$adapter");
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        int itemId = menuItem.getItemId();
        // The position was captured when the menu was built. If getItem returns null here, nothing
        // happens and the click is reported as not handled.
        Object item = adapter.getItem(position);
        boolean handled = false;
        if (item != null) {
            // Any item that is not a JunkItem is cast to JunkGroup and its item is used. The
            // adapter must therefore hold only these two types, or the cast throws
            // ClassCastException.
            JunkItem junkItem = item instanceof JunkItem ? (JunkItem) item : ((JunkGroup) item).item;
            String packageName = junkItem.packageName;
            if (itemId == R.id.menu_settings) {
                AppUtilsKt.openNotificationSettings(fragment.requireContext(), packageName);
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "popup_settings_clk", null);
            } else if (itemId == R.id.menu_unblock) {
                // The single package is wrapped in a list so the same list can go to addEntry,
                // addPackages and removePackages.
                List<String> packages = AppUtilsKt.singletonListOf(packageName);
                // The handler is fetched once, with the same id Policy.JUNK_TYPE that is passed to addEntry.
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(Policy.JUNK_TYPE);
                for (String pkg : packages) {
                    JunkListUtil.addEntry(pkg, 1, Policy.JUNK_TYPE, handler);
                }
                // Both set updates use the same list, so the package ends up in the white set and
                // out of the black set.
                JunkCleanSettings.addPackages("nc_junk_white", packages);
                JunkCleanSettings.removePackages("nc_junk_black", packages);
                ToastUtils.showToast(view.getContext().getApplicationContext(), view.getContext().getString(R.string.junk_clean_unblocked, packageName), Toast.LENGTH_SHORT);
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "popup_unblock_clk", null);
            }
            // Once an item was found, any menu id counts as handled, including one matched by
            // neither branch.
            handled = true;
        }
        return handled;
    }
}
