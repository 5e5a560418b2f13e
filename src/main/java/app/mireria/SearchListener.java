/*
 * Filters the settings list as the search text changes, testing each entry of
 * activity.settingItems with a kind 0 PackageFilter.
 */
package app.mireria;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchListener implements MaterialSearchView.OnQueryTextListener {
        public final MireRiaSettingsActivity activity;

        public SearchListener(MireRiaSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // The rows shown are those of the loaded list that match the query.
            PackageFilter filter = new PackageFilter(newText, 0);
            // Matches go into a new list, so settingItems stays whole for SearchCloseListener to
            // restore.
            List matched = new ArrayList<>();
            for (Object item : activity.settingItems) {
                if (filter.test(item)) {
                    matched.add(item);
                }
            }
            activity.adapter.setNewData(matched);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting is not handled here. Returning false leaves it to the search view's own
            // behavior.
            return false;
        }
}
