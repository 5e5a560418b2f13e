// Stand-in for androidx.databinding:databinding-runtime's ViewStubProxy (not served here): the binding's
// handle on a ViewStub, which tells whether the stub has been inflated yet.
package androidx.databinding;

import android.view.View;
import android.view.ViewStub;

public class ViewStubProxy {
    private ViewStub mViewStub;
    private View mRoot;

    public ViewStubProxy(ViewStub viewStub) {
        mViewStub = viewStub;
        // Inflated views stay unbound here, whereas the library binds them.
        mViewStub.setOnInflateListener((stub, inflated) -> {
            mRoot = inflated;
            mViewStub = null;
        });
    }

    public boolean isInflated() {
        return mRoot != null;
    }

    /** The stub, or null once it has been inflated. */
    public ViewStub getViewStub() {
        return mViewStub;
    }
}
