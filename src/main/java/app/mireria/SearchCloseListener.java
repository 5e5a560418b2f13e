package app.mireria;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class SearchCloseListener implements MaterialSearchView.SearchViewListener {
    /**
     * The activity is not kept, and both callbacks are empty.
     */
    public SearchCloseListener(final MireRiaSettingsActivity mireRiaSettingsActivity) {

    }

    @Override
    public void onSearchViewClosed() {

    }

    @Override
    public void onSearchViewShown() {

    }
}
