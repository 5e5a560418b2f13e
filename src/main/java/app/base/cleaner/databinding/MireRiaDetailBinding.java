/*
 * Wraps an inflated junk-clean layout in a data binding that tracks no observable fields. The
 * constructor looks up the list, the clean button and two view stubs by id. inflate builds the
 * root without a parent, and setClickProxy routes clean-button clicks to the given proxy.
 */
package app.base.cleaner.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.recyclerview.widget.RecyclerView;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailActivity;

/**
 * Binding of activity_junk_clean (the layout of both old junk screens) for MireRiaDetailActivity: the
 * list, the clean button (its click goes to the click proxy), the result card and the blocked-count
 * view shown instead of an empty list.
 */
public class MireRiaDetailBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final Button cleanButton;
    public final ViewStubProxy resultStub;
    public final ViewStubProxy emptyStub;

    public MireRiaDetailBinding(View root) {
        // The last argument is the count of observable fields; zero means none are tracked.
        super(null, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        cleanButton = root.findViewById(R.id.clean_all);
        resultStub = new ViewStubProxy(root.findViewById(R.id.nc_clean_result));
        emptyStub = new ViewStubProxy(root.findViewById(R.id.loading));
    }

    public static MireRiaDetailBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no parent layout params and is not attached anywhere.
        return new MireRiaDetailBinding(inflater.inflate(R.layout.activity_junk_clean, null, false));
    }

    public void setClickProxy(MireRiaDetailActivity.ClickProxy clickProxy) {
        // Each call replaces the previous click listener with one bound to this proxy.
        cleanButton.setOnClickListener(clickProxy::onCleanClick);
    }
}
