package app.mireria;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class SearchListener implements MaterialSearchView.OnQueryTextListener {
        public final MireRiaSettingsActivity activity;

        public SearchListener(MireRiaSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Both callbacks return false, leaving the query unhandled here, and no filtering
            // happens in this listener.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
}
