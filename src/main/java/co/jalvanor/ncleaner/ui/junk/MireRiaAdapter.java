/*
 * Binds junk rows, keeps a multi-selection of data positions that convert paints as highlighted,
 * and removes items one at a time or as the selected set. Single removal notifies the handler for
 * the item's type; bulk removal hands the items to NotificationHub. Both paths add to the blocked
 * counter persisted in PrefsStore under "nc_blocked_count", reloading it first when the in-memory
 * PolicyManager value is zero.
 */
package co.jalvanor.ncleaner.ui.junk;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import co.jalvanor.ncleaner.R;
import handler.NotificationHandler;
import hub.NotificationHandlers;
import hub.NotificationHub;
import app.mireria.ItemClickListener;
import app.mireria.ItemLongClickListener;
import app.mireria.SortComparator;
import app.storage.JunkItem;
import prefs.PrefsStore;
import app.policy.PolicyManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Junk list with multi-select. selectedPositions holds data positions, which exclude headers.
 * Selection mode lasts while actionMode is non-null.
 */
public class MireRiaAdapter extends BaseQuickAdapter<JunkItem, BaseViewHolder> {

    /** The old junk screens' order: largest first. */
    @SuppressWarnings("unchecked")
    public static final Comparator<JunkItem> COMPARATOR = new SortComparator(0);

    public final List<Integer> selectedPositions;
    /**
     * Cached resource id of the theme's selectableItemBackground; zero or less means it has not
     * been resolved yet.
     */
    public int backgroundResId;
    public ActionMode actionMode;
    /**
     * Called by removeSelected once the removal leaves the list empty.
     */
    public OnEmptyListener emptyListener;
    public OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnEmptyListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public MireRiaAdapter() {
        super(R.layout.item_blocklist);
        selectedPositions = new LinkedList<>();
    }

    @Override
    public void convert(BaseViewHolder helper, JunkItem item) {
        // The notification's picture, if any, is copied into iconBitmap on first bind so later
        // binds skip the extras lookup; rows with no picture fall back to loadIcon on every bind.
        if (item.iconBitmap == null && item.notification != null) {
            item.iconBitmap = item.notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        }
        helper.setImageBitmap(R.id.noti_icon, item.iconBitmap != null ? item.iconBitmap : item.loadIcon())
                .addOnLongClickListener(R.id.noti_icon)
                .addOnClickListener(R.id.more)
                .setText(R.id.item_title, item.title)
                .setText(R.id.item_text, item.subtitle)
                .setText(R.id.item_size, Formatter.formatFileSize(mContext, item.size));

        // New listener objects are attached on every bind, replacing the ones the recycled row
        // view held.
        helper.itemView.setOnLongClickListener(new ItemLongClickListener(this, helper));
        helper.itemView.setOnClickListener(new ItemClickListener(this, helper));

        if (!helper.itemView.isClickable()) {
            helper.itemView.setClickable(true);
        }

        // Maps the holder's adapter position to a data position; with one header, adapter position
        // 3 becomes data position 2, which is the form selectedPositions stores.
        int adapterPosition = helper.getAdapterPosition() - getHeaderLayoutCount();
        if (selectedPositions.contains(adapterPosition)) {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.highlighted));
        } else {
            helper.itemView.setBackgroundResource(getSelectableBackground(helper.itemView.getContext()));
        }
    }

    @Override
    public void remove(int position) {
        JunkItem item = getItem(position);
        if (item != null) {
            Objects.requireNonNull(NotificationHub.Holder.INSTANCE);
            SparseArray<NotificationHandler> handlers = NotificationHandlers.handlers;
            Objects.requireNonNull(NotificationHandlers.Holder.INSTANCE);
            // The handler is looked up by the item's type; a type with no registered handler skips
            // the callback, but the item is still counted and removed.
            NotificationHandler handler = NotificationHandlers.handlers.get(item.type);
            if (handler != null) {
                handler.onItemRemoved(2, item);
            }
            // Persist the running count of blocked notifications
            if (PolicyManager.blockedCount == 0L) {
                // blockedCount serves as an in-memory copy of the stored counter; when it is zero
                // it is reloaded before adding, e.g. a stored 5 leads to 6 being written back.
                PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
            }
            long total = PolicyManager.blockedCount = PolicyManager.blockedCount + 1;
            PrefsStore.Holder.INSTANCE.putLong("nc_blocked_count", total);
            mData.remove(position);
            // The data position is shifted by the header count to give the adapter position that
            // RecyclerView expects.
            notifyItemRemoved(getHeaderLayoutCount() + position);
        }
    }

    public final int getSelectableBackground(Context context) {
        // Resolved once per adapter; a theme whose attribute resolves to 0 is looked up again on
        // each call.
        if (backgroundResId <= 0) {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            backgroundResId = typedValue.resourceId;
        }
        return backgroundResId;
    }

    public final boolean isInSelectionMode() {
        return actionMode != null;
    }

    public final void selectAll() {
        // Clearing first keeps repeated calls from adding duplicates; three items leave the list
        // as [0, 1, 2].
        selectedPositions.clear();
        int itemCount = mData.size();
        for (int i = 0; i < itemCount; i++) {
            selectedPositions.add(i);
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectedPositions.size()));
        }
        // The range starts after the headers, so every data row rebinds and convert repaints its
        // highlight.
        notifyItemRangeChanged(getHeaderLayoutCount(), itemCount);
    }

    public final void toggleSelection(View itemView, int position) {
        // Positions outside the data, such as -1, are ignored before any background or selection
        // change.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        // Boxing makes List.remove use its Object overload and delete this value; remove(int)
        // would delete the element at that index instead.
        Integer integer = (Integer) position;
        if (selectedPositions.contains(integer)) {
            itemView.setBackgroundResource(getSelectableBackground(itemView.getContext()));
            selectedPositions.remove(integer);
            // Deselecting the last row finishes and clears the action mode, which ends selection
            // mode.
            if (selectedPositions.size() == 0) {
                actionMode.finish();
                actionMode = null;
            }
        } else {
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.highlighted));
            selectedPositions.add(integer);
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(selectedPositions.size()));
        }
    }

    public void removeSelected() {
        int size = selectedPositions.size();
        if (size > 0) {
            ArrayList<JunkItem> toRemove = new ArrayList<>(selectedPositions.size());
            int itemSize = mData.size();
            for (Integer position : selectedPositions) {
                int pos = position;
                // Positions at or beyond the current size are skipped, so a stale selection cannot
                // index past the list.
                if (pos < itemSize) {
                    JunkItem item = mData.get(pos);
                    toRemove.add(item);
                }
            }

            // The hub receives only the collected items, and the stored counter grows by their
            // number, e.g. three selected rows add 3.
            NotificationHub.Holder.INSTANCE.dismissItems(toRemove);
            int removedCount = toRemove.size();
            if (removedCount > 0) {
                // Persist the running count of blocked notifications
                if (PolicyManager.blockedCount == 0L) {
                    PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
                }
                long total = PolicyManager.blockedCount = PolicyManager.blockedCount + removedCount;
                PrefsStore.Holder.INSTANCE.putLong("nc_blocked_count", total);
            }

            // removeAll drops every element equal to a collected item, so the order of
            // selectedPositions does not matter; notifyDataSetChanged rebinds all rows because the
            // removed positions can be scattered.
            mData.removeAll(toRemove);
            notifyDataSetChanged();

            // The empty listener is called only when this removal leaves no data rows.
            if (mData.size() <= 0) {
                OnEmptyListener emptyListener = this.emptyListener;
                if (emptyListener != null) {
                    emptyListener.onEmptyStateChanged(false);
                }
            }
        }
    }

    @Override
    public void replaceData(Collection<? extends JunkItem> newData) {
        // Fill an empty list item by item, otherwise replace it as a whole
        if (mData.isEmpty()) {
            // Each inserted row gets its own notifyItemInserted shifted by the header count, so
            // with one header the first item is announced at adapter position 1; a non-empty list
            // goes to the base replaceData instead.
            int p = 0;
            for (JunkItem item : newData) {
                mData.add(item);
                notifyItemInserted(getHeaderLayoutCount() + p);
                p++;
            }
        } else {
            super.replaceData(newData);
        }
    }
}
