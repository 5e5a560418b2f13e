package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the app's activities: holds the screen's Rx subscriptions until it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns the support action bar, which is null when the theme provides none.
     */
    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    @Override
    protected void onDestroy() {
        // clear disposes every held subscription but keeps the container usable. It runs before
        // super.onDestroy so subscriptions end while the activity still exists.
        disposables.clear();
        super.onDestroy();
    }
}
