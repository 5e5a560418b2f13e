package co.jalvanor.ncleaner.ui.hider;

import android.annotation.TargetApi;
import android.os.Build;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import co.jalvanor.ncleaner.R;
import app.storage.JunkItem;

/**
 * One row per item. The switch only displays state: it is checked when the item is not hidden,
 * and it is not clickable itself.
 */
public class SystemHiderAdapter extends BaseQuickAdapter<JunkItem, BaseViewHolder> {

    public SystemHiderAdapter() {
        super(R.layout.item_session);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void convert(BaseViewHolder helper, JunkItem item) {
        helper.setText(R.id.title, item.title)
                .setText(R.id.text2, item.subtitle)
                .setImageBitmap(R.id.icon, item.loadIcon())
                .setChecked(R.id.access_switch, !item.hidden)
                .getView(R.id.access_switch).setClickable(false);
    }
}
