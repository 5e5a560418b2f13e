/*
 * Reacts to the settings search view opening and closing. Only closing does anything: it gives
 * activity.settingItems back to the adapter.
 */
package app.mireria;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class SearchCloseListener implements MaterialSearchView.SearchViewListener {
    public final MireRiaSettingsActivity activity;

    /**
     * Closing the search shows the whole loaded list again.
     */
    public SearchCloseListener(final MireRiaSettingsActivity mireRiaSettingsActivity) {
        activity = mireRiaSettingsActivity;
    }

    @Override
    public void onSearchViewClosed() {
        activity.adapter.setNewData(activity.settingItems);
    }

    /**
     * Left empty, so opening the search changes no rows until text is typed.
     */
    @Override
    public void onSearchViewShown() {

    }
}
