// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (not served here): the base class
// of the generated binding classes; it keeps the root view of the bound layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * Ignores the component and field count, which the library keeps.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
