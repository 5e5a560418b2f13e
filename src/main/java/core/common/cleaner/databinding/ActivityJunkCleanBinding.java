/*
 * Looks up the junk clean screen's views once from an inflated root and exposes them as fields.
 * The loading and result views are ViewStubProxy wrappers, so those stubs stay uninflated until a
 * caller asks for them. inflate() builds the root with no parent. The button does nothing until
 * setClickProxy has been called after construction.
 */
package core.common.cleaner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaActivity;

/**
 * Binding of activity_junk_clean for MireRiaActivity: the list, the clean button (its click goes to
 * the click proxy), the blocked-count view shown instead of an empty list and the result card.
 */
public class ActivityJunkCleanBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final Button cleanButton;
    public final ViewStubProxy loadingStub;
    public final ViewStubProxy adCardStub;

    public ActivityJunkCleanBinding(View root) {
        // No DataBindingComponent is passed, and 0 tells ViewDataBinding that this binding
        // observes no fields.
        super(null, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        cleanButton = root.findViewById(R.id.clean_all);
        loadingStub = new ViewStubProxy(root.findViewById(R.id.loading));
        adCardStub = new ViewStubProxy(root.findViewById(R.id.nc_clean_result));
    }

    public static ActivityJunkCleanBinding inflate(LayoutInflater inflater) {
        return new ActivityJunkCleanBinding(inflater.inflate(R.layout.activity_junk_clean, null, false));
    }

    public void setClickProxy(MireRiaActivity.ClickProxy clickProxy) {
        // The method reference is bound to this clickProxy now; a later call replaces the
        // listener.
        cleanButton.setOnClickListener(clickProxy::onCleanClick);
    }
}
