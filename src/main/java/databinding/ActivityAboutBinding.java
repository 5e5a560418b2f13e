/*
 * Gives the about screen typed access to its version TextView, looked up once from the root. The
 * DataBindingComponent is passed through to ViewDataBinding, and no variables or observed fields
 * are declared.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;

/**
 * Binding of activity_about: the version line. The layout's click handlers are plain
 * android:onClick methods of AboutActivity.
 */
public class ActivityAboutBinding extends ViewDataBinding {
    public final TextView versionText;

    public ActivityAboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        versionText = root.findViewById(R.id.text_version);
    }
}
