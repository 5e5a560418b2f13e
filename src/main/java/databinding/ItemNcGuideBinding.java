/*
 * Wraps one inflated sample-row root and looks up its single icon image; the search stays inside
 * that root, so several rows can reuse the same id.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;

/**
 * Binding of item_nc_guide, one of the four sample rows of the junk clean guide.
 */
public class ItemNcGuideBinding extends ViewDataBinding {
    public final ImageView icon;

    public ItemNcGuideBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        icon = root.findViewById(R.id.icon);
    }
}
