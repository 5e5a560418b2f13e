/*
 * Drives ItemTouchHelper for the junk lists. getMovementFlags decides for each row whether it may
 * be swiped. onSwiped removes the swiped row from the adapter that bound it and logs an analytics
 * event whose category depends on which activity hosts the list.
 */
package core.common.cleaner.ui.helper;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import analytics.Analytics;
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailActivity;

/**
 * Swipe to either side removes the row (a notification or an app's group) through the list's own
 * adapter; no swiping while rows are selected.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {
    public final Activity activity;

    public SwipeCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Returning 0 turns off both drag and swipe; adapters other than MireRiaAdapter are never
        // in selection mode here, so their rows can always be swiped.
        if (adapter instanceof MireRiaAdapter && ((MireRiaAdapter) adapter).isInSelectionMode()) {
            return 0;
        }
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) viewHolder.getBindingAdapter();
        // getLayoutPosition counts header views, while remove takes a data index; with one header,
        // the row at layout position 3 is data item 2.
        adapter.remove(viewHolder.getLayoutPosition() - adapter.getHeaderLayoutCount());
        String category = activity instanceof MireRiaDetailActivity ? "junk_clean_detail" : "junk_clean";
        Analytics.Holder.INSTANCE.tracker.logEvent(category, "swipe_item", null);
    }
}
