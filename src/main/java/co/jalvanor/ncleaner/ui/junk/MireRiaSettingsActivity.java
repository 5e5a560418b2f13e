/*
 * Shows the per-app list of the junk cleaning feature with search, an on/off switch and batch menu
 * actions. loadApps builds the list off the main thread: a loader's output is flattened, filtered
 * by package, mapped through DbTask against the current junk rules, sorted by name and handed to a
 * SettingsAction on the main thread. The batch actions read the adapter's current data, apply an
 * updater on the io scheduler and report back to a SettingsAction in the same way. Each
 * subscription is added to the inherited disposables, and updateListEnabled disables the list and
 * shows a mask while the feature is off.
 */
package co.jalvanor.ncleaner.ui.junk;

import app.mireria.Policy;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import analytics.Analytics;
import base.BaseActivity;
import databinding.ActivityJunkCleanSettingsBinding;
import databinding.ViewNcSettingsHeaderBinding;
import app.storage.KindDispatcher;
import app.storage.MultiFunction;
import app.storage.NetworkDispatcher;
import app.storage.PurchaseDispatcher;
import app.mireria.DbTask;
import app.mireria.JunkSwitchListener;
import app.mireria.PackageFilter;
import app.mireria.SearchCloseListener;
import app.mireria.SearchListener;
import junk.SettingsAction;
import listeners.HeaderClickListener;
import hub.NotificationHandlers;
import app.policy.PolicyManager;
import settings.JunkCleanSettings;
import prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
/* First-commit lines kept out of the build (see README):
import a9.f_2;
import a9.n_2;
*/

public class MireRiaSettingsActivity extends BaseActivity {
    private static final int INITIAL_CAPACITY = 0;
    public ActivityJunkCleanSettingsBinding settingsBinding;
    public ViewNcSettingsHeaderBinding headerBinding;
    public NcSettingAdapter adapter;// Adapter of packages list (source of data entity for list view)
    public List<NcSettingAdapter.AppEntry> settingItems = new ArrayList<>(INITIAL_CAPACITY);// Data entities for list view
    public SwitchCompat featureSwitch;// switch shown as the action view of a menu item
    /**
     * Flipped by the action_system item, which then reloads the list; onPrepareOptionsMenu reads
     * it to choose between the show and hide titles.
     */
    public boolean showSystemApps;// flag of whether to list system apps

    @Override
    public void onBackPressed() {
        // An open search consumes the back press, so the first press closes it and only the next
        // press leaves the screen.
        if (settingsBinding.searchView.isSearchOpen()) {
            settingsBinding.searchView.closeSearch();
            return;
        }
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_junk_clean_settings, null, false);
        setContentView(settingsBinding.getRoot());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was called with the toolbar on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settingsBinding.searchView.setHint(getString(R.string.nc_search_hint));
        settingsBinding.searchView.setOnQueryTextListener(new SearchListener(this));
        settingsBinding.searchView.setOnSearchViewListener(new SearchCloseListener(this));

        settingsBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        settingsBinding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new NcSettingAdapter();
        // SettingsAction is built with several numeric arguments in this class (0, 1, 2, 3, 5 and
        // 6); the instance with 2 handles row clicks.
        adapter.setOnItemClickListener(new SettingsAction(this, 2));
        settingsBinding.recyclerView.setAdapter(adapter);

        headerBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.view_nc_settings_header, null, false);
        // The header is added before any data, so it sits above the rows from the first load.
        adapter.addHeaderView(headerBinding.getRoot());
        headerBinding.tipButton.setOnClickListener(new HeaderClickListener(this));

        // The heads-up tip is offered only on API 23 to 25, and only until
        // nc_block_heads_up_tip_shown is stored as true; on any other level showHuTip stays false
        // and the tip is hidden.
        boolean showHuTip = false;
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {// android 6 ~ 7.1
            showHuTip = !PrefsStore.Holder.INSTANCE.getBoolean("nc_block_heads_up_tip_shown", false);
        }
        if (showHuTip) {
            headerBinding.tipLayout.setVisibility(View.VISIBLE);
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "hu_tip_show", null);
        } else {
            headerBinding.tipLayout.setVisibility(View.GONE);
        }

        // The mask state is set before loading, so while the feature is off the list is already
        // disabled as rows arrive.
        updateListEnabled();
        loadApps();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_junk_clean_settings, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        settingsBinding.searchView.setMenuItem(item);

        item = menu.findItem(R.id.action_feature_switch);
        // The switch lives in the menu item's action view, so it exists only after this callback;
        // its listener is attached after setChecked, so setting the initial state does not fire
        // it.
        featureSwitch = item.getActionView().findViewById(R.id.action_switch);
        featureSwitch.setChecked(JunkCleanSettings.isEnabled());
        featureSwitch.setOnCheckedChangeListener(new JunkSwitchListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        switch (menuId) {
            // Entries passing disabledEntryFilter are reduced to package names and collected into
            // one list; the blacklist updater runs on an io thread and SettingsAction 1 gets the
            // result on the main thread. If no entry passes the filter, toList still emits an
            // empty list.
            case R.id.action_batch_block_all:
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "block_all", null);
                // The list from adapter.getData() is taken on the main thread but only iterated at
                // subscription, which happens on the io thread.
                this.disposables.add(Observable.fromIterable(adapter.getData())
                        .filter(NetworkDispatcher.disabledEntryFilter)
                        .map(KindDispatcher.entryPackageNameAlt)
                        .toList().map(MultiFunction.JUNK_BLACKLIST_UPDATER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SettingsAction(this, 1), PurchaseDispatcher.errorLogger));
                break;
            case R.id.action_batch_reset: // reset default
                CompositeDisposable subscriptions = this.disposables;
                PolicyManager policy = PolicyManager.SingletonHolder.INSTANCE;
                // The PolicyManager singleton is wrapped with just so the reset runs as a map step
                // on an io thread; SettingsAction 3 receives the result on the main thread.
                subscriptions.add(Observable.just(policy).map(NetworkDispatcher.policyReset).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SettingsAction(this, 3), KindDispatcher.errorLogger));

                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "reset_default", null);
                break;
            case R.id.action_batch_unblock_all:// unblock all
                // Same shape as block-all: entries passing enabledEntryFilter go to the whitelist
                // updater, and SettingsAction 0 handles the result.
                this.disposables.add(Observable.fromIterable(adapter.getData())
                        .filter(NetworkDispatcher.enabledEntryFilter)
                        .map(KindDispatcher.entryPackageName)
                        .toList().map(MultiFunction.JUNK_WHITELIST_UPDATER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SettingsAction(this, 0), PurchaseDispatcher.errorLoggerAlt));
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "unblock_all", null);
                break;
            case R.id.action_system:// toggle system app visible
                showSystemApps = !showSystemApps;
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "show_system", null);
                loadApps();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_system);
        // The title names the action a tap would take: hide while system apps are shown, show
        // otherwise.
        int titleId = showSystemApps ? R.string.action_hide_system : R.string.action_show_system;
        item.setTitle(titleId);
        return super.onPrepareOptionsMenu(menu);
    }

    public void onResume() {
        super.onResume();
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_settings", "enter", null);
    }

    // Load installed packages to list
    @SuppressLint("CheckResult")
    public final void loadApps() {
        // Nothing in this method hides the progress bar again.
        settingsBinding.progressBar.setVisibility(View.VISIBLE);

        // The rules list is fetched once, on the calling thread, and the same list object is
        // handed to DbTask for the mapping step.
        List junkRules = NotificationHandlers.handlers.get(Policy.JUNK_TYPE).getEntries();

        String packageName = getPackageName();
        PackageManager packageManager = NCleanerApplication.instance.getPackageManager();

        // Load the items on the io scheduler, flat-map, filter, map and sort them, then deliver on the main thread
        CompositeDisposable subscriptions = this.disposables;
        SettingsAction loader = new SettingsAction(this, 5);
        // subscribeOn puts the loader on an io thread, and the synchronous filter, map and sort
        // steps below run on the thread it emits from.
        Observable source = Observable.fromCallable(loader).subscribeOn(Schedulers.io());
        PurchaseDispatcher mapper = PurchaseDispatcher.listFlattener;
/* First-commit lines kept out of the build (see README):
        int bufferSize = r8.c_2.a;
        w8.b_2.a(Integer.MAX_VALUE, "maxConcurrency");
        w8.b_2.a(bufferSize, "bufferSize");
        r8.e_2 flattened;
        if (source instanceof x8.b_2) {
            Object value = ((x8.b_2) source).call();
            // A source that can yield its value synchronously is flat-mapped at once; a null value
            // takes the a9.d_2.a path instead of the mapper.
            flattened = value == null ? a9.d_2.a : new n_2<>(value, mapper);
        } else {
            flattened = new f_2<>(source, mapper, false, Integer.MAX_VALUE, bufferSize);
        }
*/
        Observable flattened = source.flatMap(mapper);
        // Flattened items pass through a PackageFilter built with this app's package name and
        // argument 1; each item that passes is then mapped by DbTask with the package manager and
        // the junk rules.
        PackageFilter packageFilter = new PackageFilter(packageName, 1);
        Observable filtered = flattened.filter(packageFilter);
        DbTask dbTask = new DbTask(this, packageManager, junkRules);
        Observable mapped = filtered.map(dbTask);
        Comparator comparator = NcSettingAdapter.nameComparator;
        // Fails at once with the message "comparator is null" if the static comparator is unset,
        // before anything is subscribed.
        Objects.requireNonNull(comparator, "comparator is null");
        // toSortedList waits for the stream to complete and emits one sorted list; an empty stream
        // still yields an empty list, so the result handler runs even when no app passes the
        // filter.
        Single sorted = mapped.toSortedList(comparator);
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // SettingsAction 6 receives the sorted list on the main thread, and errors go to
        // NetworkDispatcher.errorHandler.
        subscriptions.add(sorted.observeOn(mainThread).subscribe(new SettingsAction(this, 6), NetworkDispatcher.errorHandler));
    }

    /**
     * Disabling a view does not disable its children, so besides disabling the RecyclerView this
     * also shows the disabledMask view while the feature is off.
     */
    public final void updateListEnabled() {
        if (JunkCleanSettings.isEnabled()) {
            settingsBinding.recyclerView.setEnabled(true);
            settingsBinding.disabledMask.setVisibility(View.GONE);
        } else {
            settingsBinding.recyclerView.setEnabled(false);
            settingsBinding.disabledMask.setVisibility(View.VISIBLE);
        }
    }
}
