/*
 * Holds the system hider screen's views in final fields. inflate() inflates the activity layout,
 * while bind() takes any root that is already inflated, such as the fragment's. The constructor
 * only stores what it is given, so all lookups happen in bind().
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import co.jalvanor.ncleaner.R;
import layouts.ToolbarBinding;

/**
 * View binding of the system hider layouts (fragment_system_hider, bound by SystemHiderFragment;
 * activity_system_hider of SystemHiderActivity).
 */
public final class SystemHiderBinding {
    /**
     * Both this field and getRoot() return the root itself, which bind() casts to RelativeLayout.
     */
    public final RelativeLayout rootView;
    public final RelativeLayout emptyView;
    public final ImageView emptyIcon;
    public final TextView emptyText;
    public final CardView headsUpTip;
    public final ToolbarBinding toolbarInclude;
    public final RecyclerView recycler;
    public final ProgressBar progress;
    public final TextView text2;

    public SystemHiderBinding(RelativeLayout rootView, RelativeLayout emptyView, ImageView emptyIcon,
                              TextView emptyText, CardView headsUpTip, ToolbarBinding toolbarInclude,
                              RecyclerView recycler, ProgressBar progress, TextView text2) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.emptyIcon = emptyIcon;
        this.emptyText = emptyText;
        this.headsUpTip = headsUpTip;
        this.toolbarInclude = toolbarInclude;
        this.recycler = recycler;
        this.progress = progress;
        this.text2 = text2;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /** Inflates activity_system_hider. */
    public static SystemHiderBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the caller adds the root itself, for example
        // with setContentView.
        return bind(inflater.inflate(R.layout.activity_system_hider, null, false));
    }

    public static SystemHiderBinding bind(View root) {
        // The cast makes bind() throw ClassCastException when the root is not a RelativeLayout.
        // Several ids differ from the field names: empty, list, loading and include_appbar.
        return new SystemHiderBinding((RelativeLayout) root, root.findViewById(R.id.empty),
                root.findViewById(R.id.empty_image), root.findViewById(R.id.empty_text),
                root.findViewById(R.id.heads_up_tip), ToolbarBinding.bind(root.findViewById(R.id.include_appbar)),
                root.findViewById(R.id.list), root.findViewById(R.id.loading), root.findViewById(R.id.text2));
    }
}
