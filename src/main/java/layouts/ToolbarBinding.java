/*
 * Hand-written view binding for the toolbar layout. bind accepts either the Toolbar itself or a
 * parent view, and finds the toolbar by type or by the id toolbar.
 */
package layouts;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import co.jalvanor.ncleaner.R;

/**
 * View binding of layout toolbar, included with an id of its own (include_appbar in the system
 * hider, toolbar_include on home): the root is the Toolbar; an include whose root wraps it is
 * searched for the id toolbar.
 */
public final class ToolbarBinding {
    public final View rootView;
    public final Toolbar toolbar;

    private ToolbarBinding(View rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    public View getRoot() {
        return rootView;
    }

    public static ToolbarBinding bind(View rootView) {
        // If the root is not a Toolbar and holds no view with the id toolbar, toolbar is null.
        Toolbar toolbar = rootView instanceof Toolbar ? (Toolbar) rootView : rootView.findViewById(R.id.toolbar);
        return new ToolbarBinding(rootView, toolbar);
    }
}
