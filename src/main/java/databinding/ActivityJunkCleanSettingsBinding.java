/*
 * Looks up the settings screen's views once: a search view over the list, the list itself, a
 * progress bar and a plain View named disabledMask. Every lookup is by id in the inflated root, so
 * a layout without one of these ids leaves that field null.
 */
package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import co.jalvanor.ncleaner.R;

/** Binding of layout activity_junk_clean_settings (the junk clean settings screen). */
public class ActivityJunkCleanSettingsBinding extends ViewDataBinding {
    public final MaterialSearchView searchView;
    public final RecyclerView recyclerView;
    public final ProgressBar progressBar;
    public final View disabledMask;

    public ActivityJunkCleanSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        searchView = root.findViewById(R.id.search_view);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressBar = root.findViewById(R.id.progress_bar);
        disabledMask = root.findViewById(R.id.disabled_mask);
    }
}
