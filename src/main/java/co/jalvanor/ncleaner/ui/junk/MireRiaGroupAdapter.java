/*
 * Lists junk grouped per app, each row showing the group's representative item (icon, title,
 * subtitle, size) and the group's count. Removing a row looks up the cached entries of the junk
 * type for that package, dismisses them through NotificationHub, adds their number to the stored
 * blocked counter, then drops the row. Empty lists are filled with one insert notification per
 * row.
 */
package co.jalvanor.ncleaner.ui.junk;

import app.mireria.Policy;
import android.text.format.Formatter;
import android.util.SparseArray;

import co.jalvanor.ncleaner.R;
import handler.NotificationHandler;
import app.mireria.GroupOrEntryComparator;
import app.storage.BlockHistoryCache;
import hub.NotificationHandlers;
import hub.NotificationHub;
import app.storage.JunkGroup;
import app.storage.JunkItem;
import prefs.PrefsStore;
import app.policy.PolicyManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class MireRiaGroupAdapter extends BaseQuickAdapter<JunkGroup, BaseViewHolder> {

    /** The old junk screens' order: newest app first. */
    @SuppressWarnings("unchecked")
    public static final Comparator<JunkGroup> COMPARATOR = new GroupOrEntryComparator(0);

    public MireRiaAdapter.OnEmptyListener emptyListener;

    public MireRiaGroupAdapter() {
        super(R.layout.item_gl_blocklist);
    }

    @Override
    public void convert(BaseViewHolder helper, JunkGroup item) {
        // Only the icon is registered as a clickable child view; the size shown is the
        // representative item's size, not a total for the group.
        helper.setImageBitmap(R.id.noti_icon, item.item.loadIcon())
                .addOnClickListener(R.id.noti_icon)
                .setText(R.id.item_count, String.valueOf(item.count))
                .setText(R.id.item_title, item.item.title)
                .setText(R.id.item_text, item.item.subtitle)
                .setText(R.id.item_size, Formatter.formatFileSize(mContext, item.item.size));
    }

    @Override
    public void replaceData(Collection<? extends JunkGroup> newData) {
        // Fill an empty list item by item, otherwise replace it as a whole
        if (mData.isEmpty()) {
            // An empty list announces each row at the header count plus its index, so with no
            // header the rows go in at 0, 1, 2 and so on.
            int p = 0;
            for (JunkGroup item : newData) {
                mData.add(item);
                notifyItemInserted(getHeaderLayoutCount() + p);
                p++;
            }
        } else {
            super.replaceData(newData);
        }
    }

    @Override
    public void remove(int position) {
        JunkGroup item = getItem(position);
        if (item != null) {
            String pkg = item.item.packageName;
            NotificationHub hub = NotificationHub.Holder.INSTANCE;
            Objects.requireNonNull(hub);
            SparseArray<NotificationHandler> handlers = NotificationHandlers.handlers;
            Objects.requireNonNull(NotificationHandlers.Holder.INSTANCE);
            // Entries come from BlockHistoryCache for the group's package rather than from the
            // group object, so the dismissed set is whatever the cache holds at this moment.
            JunkItem[] currentItems = BlockHistoryCache.InstanceHolder.instance.queryEntries(Policy.JUNK_TYPE, pkg);
            if (currentItems.length > 0) {
                List<JunkItem> list = Arrays.asList(currentItems);
                hub.dismissItems(list);
                int blockedCount = list.size();

                if (blockedCount > 0) {
                    // Persist the running count of blocked notifications
                    if (PolicyManager.blockedCount == 0L) {
                        // Reloads the stored counter when the in-memory value is zero, then adds
                        // the number dismissed; a stored 10 with 4 entries writes 14.
                        PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
                    }
                    long total = PolicyManager.blockedCount = PolicyManager.blockedCount + blockedCount;
                    PrefsStore.Holder.INSTANCE.putLong("nc_blocked_count", total);
                }
            }
            // The row is removed even when the cache returned no entries; its notification
            // position is shifted by the header count.
            mData.remove(position);
            notifyItemRemoved(getHeaderLayoutCount() + position);
        }
    }
}
