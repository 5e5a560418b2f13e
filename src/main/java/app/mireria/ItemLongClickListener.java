/*
 * Long-pressing a row outside action mode calls the adapter's long-click listener and then toggles
 * that row's selection. Nothing happens when no listener is set or a mode is already open.
 */
package app.mireria;

import android.view.View;

import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MireRiaAdapter adapter;
    public final BaseViewHolder holder;

    @Override
    public final boolean onLongClick(View view) {
        if (adapter.actionMode == null) {
            if (adapter.itemLongClickListener != null) {
                int position = this.holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
                adapter.itemLongClickListener.onItemLongClick(this.adapter, this.holder.itemView, position);
                adapter.toggleSelection(this.holder.itemView, position);
            }
        }

        // Returns true in every case, so the long press is reported as consumed.
        return true;
    }

    public ItemLongClickListener(final MireRiaAdapter adapter, final BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
