/*
 * Routes a tap on a list row. While an action mode is open the row's selection is toggled;
 * otherwise the adapter's item click listener, if set, is called.
 */
package app.mireria;

import android.view.View;

import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

public final class ItemClickListener implements View.OnClickListener {
    public final MireRiaAdapter adapter;
    public final BaseViewHolder holder;

    @Override
    public final void onClick(final View view) {
        if (adapter.actionMode != null) {
            // Header rows are subtracted to get the data index, so with one header, adapter
            // position 3 is item 2.
            adapter.toggleSelection(holder.itemView, this.holder.getAdapterPosition() - adapter.getHeaderLayoutCount());
        } else {
            if (this.adapter.itemClickListener != null) {
                adapter.itemClickListener.onItemClick(this.adapter, this.holder.itemView, this.holder.getAdapterPosition() - adapter.getHeaderLayoutCount());
            }
        }
    }

    public ItemClickListener(MireRiaAdapter adapter, BaseViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}
