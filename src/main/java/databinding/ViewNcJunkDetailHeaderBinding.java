/*
 * A ViewDataBinding with no fields; it only passes the root and the component to the base class,
 * so the layout can be inflated through data binding.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout view_nc_junk_detail_header, which the data-binding mapper knows; no screen
 * binds its views, so it has none.
 */
public class ViewNcJunkDetailHeaderBinding extends ViewDataBinding {

    public ViewNcJunkDetailHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
