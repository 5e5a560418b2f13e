// Stand-in for androidx.databinding:databinding-runtime's DataBindingUtil (not served here): inflates a
// layout and finds its binding through the merged mapper (the app's co.jalvanor.ncleaner.DataBinderMapperImpl).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /**
     * Inflates layoutId and returns its binding, or null when no mapper knows the layout. With
     * attachToParent the views added to parent are bound.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            // This stub passes a null component, whereas the library passes the default one set
            // through setDefaultComponent.
            return (T) sMapper.getDataBinder(null, view, layoutId);
        }
        final int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return (T) sMapper.getDataBinder(null, parent.getChildAt(startChildren), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(startChildren + i);
        }
        return (T) sMapper.getDataBinder(null, views, layoutId);
    }
}
