/*
 * Looks up the settings header's two views once. Both are typed only as View, so callers can set
 * click listeners or visibility but must cast for anything more.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;

/** Binding of layout view_nc_settings_header (the heads-up tip above the settings list). */
public class ViewNcSettingsHeaderBinding extends ViewDataBinding {
    public final View tipButton;
    public final View tipLayout;

    public ViewNcSettingsHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        tipButton = root.findViewById(R.id.tip_button);
        tipLayout = root.findViewById(R.id.tip_layout);
    }
}
