/*
 * Plain view binding of the junk clean layout. inflate builds the view and adds it to the parent
 * only on request. The private constructor then looks up the toolbar, the state view, the list and
 * the clean button by id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.kennyc.view.MultiStateView;

import co.jalvanor.ncleaner.R;

/**
 * View binding of fragment_junk_clean, the layout of the junk clean list and the junk detail.
 */
public final class MireRiaBinding {
    public final View root;
    public final ToolbarLayout toolbarLayout;
    public final MultiStateView multiStateView;
    public final RecyclerView recyclerView;
    public final Button btnClean;

    /** The toolbar part of the layout. */
    public static final class ToolbarLayout {
        public final Toolbar toolbar;

        ToolbarLayout(Toolbar toolbar) {
            this.toolbar = toolbar;
        }
    }

    private MireRiaBinding(View root) {
        this.root = root;
        // findViewById returns null for an id the layout lacks, so any of these fields can be
        // null.
        toolbarLayout = new ToolbarLayout(root.findViewById(R.id.toolbar));
        multiStateView = root.findViewById(R.id.multiStateView);
        recyclerView = root.findViewById(R.id.recycler_view);
        btnClean = root.findViewById(R.id.btn_clean);
    }

    public View getRoot() {
        return root;
    }

    public static MireRiaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false gives the root the parent's layout params without
        // attaching it. Attaching happens below, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.fragment_junk_clean, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new MireRiaBinding(root);
    }
}
