/*
 * Shows the stored junk items of one package, named by the "pkg" extra, and lets the user open,
 * multi-select, delete or clean them. onResume and a non-clean JunkReloadEvent both call
 * loadJunkItems, which reads the package's entries from BlockHistoryCache, keeps those that pass
 * HAS_ID_FILTER, sorts them and puts them in the adapter. The clean button starts MireRiaService
 * for the package; after the optional shake delay, handler message 1 empties the list and calls
 * showAds. showAds replaces the list with a result view, which shows counts, blocked totals and an
 * optional native ad, or with an empty view. EventBus events arrive only between onStart and
 * onStop.
 */
package co.jalvanor.ncleaner.ui.junk;

import app.mireria.Policy;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.compat.AppUtilsKt;

import com.chad.library.adapter.base.BaseQuickAdapter;
import co.jalvanor.ncleaner.R;

import app.ads.InterstitialAdViewModel;
import app.policy.PolicyManager;
import app.storage.BlockHistoryCache;
import core.common.cleaner.ads.NativeAdSlot;
import core.common.cleaner.ads.NativeAdCache;
import core.common.cleaner.ads.NativeAdManager;
import analytics.Analytics;
import app.storage.MultiFunction;
import app.storage.JunkItem;
import app.base.cleaner.databinding.MireRiaDetailBinding;
import core.common.cleaner.event.JunkReloadEvent;
import core.common.cleaner.settings.AppSettings;
import base.BaseActivity;
import core.common.cleaner.ui.helper.RxErrorHandler;
import co.jalvanor.ncleaner.core.service.MireRiaService;
import config.AppConfig;
import app.mireria.ButtonShakeHelper;
import core.common.cleaner.ui.helper.SwipeCallback;
import app.util.AppIcons;
import launcher.IntentLauncher;
import launcher.JunkItemLauncher;
import logging.AppLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MireRiaDetailActivity extends BaseActivity {
    public static final String TAG = MireRiaDetailActivity.class.getSimpleName();

    public String pkg;
    public String appName;
    /**
     * Set only while still 0, so the first load that finds items fixes it. Example: a first load
     * of 7 items followed by a load of 3 after deletions leaves it at 7, and the result text
     * reports 7.
     */
    public long junkCount;
    public ButtonShakeHelper shakeHelper;
    /**
     * Handles message 1, the last step of a clean; it is the only message this callback consumes.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Drops any other pending message 1 so the clean step runs once even after several
                // sends.
                handler.removeMessages(1);
                if (shakeHelper != null) {
                    shakeHelper.resetAnimation();
                }

                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                // Undoes the setClickable(false) made in onCleanClick.
                binding.cleanButton.setClickable(true);
                showAds();

                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "clean_all", null);
                return true;
            }
            return false;
        }
    });

    public MireRiaAdapter adapter;
    public ActionMode actionMode;

    public MireRiaDetailBinding binding;

    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_junk_action_mode, menu);
            // The clean button stays hidden during selection; onDestroyActionMode shows it again
            // only if items remain.
            binding.cleanButton.setVisibility(View.GONE);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete breaks out of the switch to reach the actionMode call below. Select all returns
            // before that call.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // After removal the mode is finished below, and onDestroyActionMode then
                    // clears the selection and redraws the list.
                    adapter.removeSelected();
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "multi_del", null);
                    break;
                case R.id.action_select_all:
                    adapter.selectAll();
                    return true;
                default:
                    break;
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Both references are reset so that the next long press can start a new mode.
            actionMode = null;
            adapter.actionMode = null;
            adapter.selectedPositions.clear();
            adapter.notifyDataSetChanged();
            if (adapter.getData().size() > 0) {
                binding.cleanButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        this.pkg = intent.getStringExtra("pkg");
        this.appName = AppIcons.getAppLabel(this.pkg);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // 12 is ActionBar.DISPLAY_HOME_AS_UP (4) plus DISPLAY_SHOW_TITLE (8), so only the up
            // arrow and the title are shown.
            ab.setDisplayOptions(12);
            ab.setTitle(appName);
        }
        binding = MireRiaDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setClickProxy(new ClickProxy());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // shakeHelper stays null when the clean animation is disabled, so every use checks for null.
        if (!AppSettings.isCleanAnimationDisabled()) {
            shakeHelper = new ButtonShakeHelper(binding.recyclerView);
        }

        this.adapter = new MireRiaAdapter();
        // Wraps the click so handleItemClick receives only the adapter and the position.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> handleItemClick(quickAdapter, position));
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        adapter.setOnItemChildLongClickListener(MireRiaDetailActivity::onItemChildLongClick);
        binding.recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        binding.recyclerView.setItemAnimator(itemAnimator);
        itemAnimator.setAddDuration(500L);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(binding.recyclerView);
    }

    /**
     * Static because it uses only its arguments. A long press on the icon opens the notification
     * settings for the item's package; any other child, or a missing item, returns false so the
     * event is not consumed.
     */
    public static boolean onItemChildLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
        if (view.getId() == R.id.noti_icon) {
            JunkItem item = (JunkItem) quickAdapter.getItem(position);
            if (item != null) {
                AppUtilsKt.openNotificationSettings(view.getContext(), item.packageName);
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "icon_long_clk", null);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public final void handleItemClick(BaseQuickAdapter quickAdapter, int position) {
        // The item is removed afterwards unless Prefs keeps clicked items. The item is read here,
        // on the main thread, and removal looks it up again, so a repeated tap or a list changed
        // meanwhile removes nothing else.
        JunkItem clicked = (JunkItem) quickAdapter.getItem(position);
        disposables.add(Observable.just(position)
                .map(pos -> {
                    return clicked;
                })
                .map(MireRiaDetailActivity::trackItemClick)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        item -> {
                            if (!AppSettings.isKeepItemOnOpen()) {
                                adapter.remove(adapter.getData().indexOf(item));
                            }
                        },
                        RxErrorHandler.INSTANCE
                ));
    }

    /**
     * Starts the contextual mode only when no selection is active and hands the mode to the
     * adapter; during a selection it returns false and leaves the long press unconsumed.
     */
    public boolean onItemLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
        if (!adapter.isInSelectionMode()) {
            actionMode = startSupportActionMode(actionModeCallback);
            adapter.actionMode = actionMode;
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "item_long_clk", null);
            return true;
        }
        return false;
    }

    /**
     * Runs on the computation scheduler and delivers the sorted list on the main thread.
     */
    @SuppressLint("CheckResult")
    public final void loadJunkItems() {
        // Loads this package's items from store Policy.JUNK_TYPE.
        disposables.add(Observable.just(BlockHistoryCache.InstanceHolder.instance)
                .flatMap(kv -> Observable.fromArray(kv.queryEntries(Policy.JUNK_TYPE, pkg)))
                .filter(MultiFunction.HAS_ID_FILTER::test)
                .toSortedList(MireRiaAdapter.COMPARATOR)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(junkList -> {
                    if (junkList.size() > 0) {
                        // Passing fadeAd as false also hides any result view left from an earlier
                        // clean.
                        setEmptyVisible(false, false);
                        setListVisible(true);
                        adapter.replaceData(junkList);
                        // Setting the adapter again makes the RecyclerView drop and rebind all
                        // rows for the new data.
                        binding.recyclerView.setAdapter(adapter);
                        if (shakeHelper != null) {
                            shakeHelper.resetAnimation();
                        }
                    } else {
                        setEmptyVisible(true, false);
                        setListVisible(false);
                    }
                    if (junkCount == 0L) {
                        junkCount = junkList.size();
                    }
                }, err -> {
                    // Errors are only logged, and the views keep their current state.
                    AppLog.tag(TAG).e(err, "");
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 stops a pending clean step from touching views after destroy.
        binding.recyclerView.setAdapter(null);
        handler.removeMessages(1);
        if (shakeHelper != null) {
            shakeHelper.resetAnimation();
        }
        // Destroys the cached "nc_native_clean" ad; nothing happens if the cache or the slot is
        // absent.
        NativeAdSlot nativeAd = null;
        NativeAdCache cache = NativeAdManager.getInstance().cache;
        if (cache != null) {
            nativeAd = cache.get("nc_native_clean");
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means reload events sent while stopped are
        // missed; onResume reloads anyway.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJunkReloadEvent(JunkReloadEvent event) {
        // A clean event hides the list and shows the result; any other event reloads the items.
        if (event.cleaned) {
            setListVisible(false);
            showAds();
        } else {
            loadJunkItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The provider is scoped to this activity, so showAds later gets this same ViewModel
        // instance, whose ads were loaded here.
        new ViewModelProvider(this).get(InterstitialAdViewModel.class).loadAds(this);
        loadJunkItems();
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "enter", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.more_menu_app_info:
                // Opens the system app-details page for pkg through a "package:" URI.
                IntentLauncher.launch(this, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "go_app_info", null);
                return true;
            case R.id.more_menu_play_store:
                AppUtilsKt.openMarketPage(this, pkg, null);
                Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "go_play_store", null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public View adView;
    public ViewGroup adLayout;
    public ViewGroup adContainer;
    public TextView countText;
    public TextView sizeText;

    public View emptyView;
    public TextView emptyCountText;

    /**
     * Skipped while finishing. With ads removed, the result view shows without a native ad and the
     * empty view is also shown. Otherwise the interstitial is requested, and the empty view
     * appears only if no native ad was ready. The list and the clean button are hidden in every
     * case.
     */
    public final void showAds() {
        if (isFinishing()) {
            return;
        }

        boolean adsRemoved = AppSettings.isAdRemoved();
        boolean adsShown;
        if (adsRemoved) {
            // Just show total count and total size
            adsShown = bindAdView(false);
            setEmptyVisible(!adsShown, false);
        } else {
            InterstitialAdViewModel interstitialViewModel = new ViewModelProvider(this).get(InterstitialAdViewModel.class);
            interstitialViewModel.showAds("nc_interstitial_clean_v2");
            adsShown = bindAdView(true);
            setEmptyVisible(!adsShown, true);
        }
        setListVisible(false);
    }

    /**
     * The stub is inflated once and its views are cached in fields; later calls only refresh the
     * text. Returns true only when a native ad was requested and the cached slot reported ready.
     */
    public final boolean bindAdView(boolean nativeAd) {
        if (!binding.resultStub.isInflated()) {
            adView = binding.resultStub.getViewStub().inflate();
            countText = adView.findViewById(R.id.nc_clean_result_title);
            sizeText = adView.findViewById(R.id.nc_clean_result_desc);
            adContainer = adView.findViewById(R.id.ad_container);
            adLayout = adView.findViewById(R.id.ad_view_container);
            adLayout.findViewById(R.id.native_ad_remove).setOnClickListener(this::onCloseAdClick);
        }

        countText.setText(Html.fromHtml(getString(R.string.junk_clean_result_size, junkCount)));
        // A value of 0 means the total was not loaded yet, so it is read from AppSettings.
        if (PolicyManager.blockedCount == 0L) {
            PolicyManager.blockedCount = AppSettings.getBlockedCount();
        }
        // Shows the blocked count with the blocked size from AppSettings, formatted by
        // Formatter.formatFileSize.
        sizeText.setText(Html.fromHtml(getString(R.string.junk_clean_result_count, PolicyManager.blockedCount, Formatter.formatFileSize(getApplicationContext(), AppSettings.getBlockedSize()))));

        adView.setVisibility(View.VISIBLE);

        boolean shown = false;
        if (nativeAd) {
            NativeAdCache cache = NativeAdManager.getInstance().cache;
            NativeAdSlot slot = cache == null ? null : cache.get("nc_native_clean");
            if (slot != null && slot.isReady()) {
                adLayout.setVisibility(View.VISIBLE);
                NativeAdManager.showAd(adContainer, slot, this);
                shown = true;
            } else {
                adLayout.setVisibility(View.GONE);
            }
            // The fade-in runs only in the native-ad path, whether or not an ad was ready.
            adView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

        return shown;
    }

    /**
     * Showing inflates the empty stub on first use and displays the blocked count. Hiding hides
     * the empty view and, unless fadeAd is true, the result view too. Example: (false, true) from
     * showAds keeps a result view that shows an ad, while (false, false) from loadJunkItems hides
     * both.
     */
    public final void setEmptyVisible(boolean shown, boolean fadeAd) {
        if (shown) {
            if (!binding.emptyStub.isInflated()) {
                emptyView = binding.emptyStub.getViewStub().inflate();
                emptyCountText = emptyView.findViewById(R.id.title);
            }
            // Same lazy read as in bindAdView: a count of 0 is loaded from AppSettings before it
            // is displayed.
            if (PolicyManager.blockedCount == 0L) {
                PolicyManager.blockedCount = AppSettings.getBlockedCount();
            }
            emptyCountText.setText(String.valueOf(PolicyManager.blockedCount));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (!fadeAd && adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public final void setListVisible(boolean shown) {
        if (shown) {
            binding.recyclerView.setVisibility(View.VISIBLE);
            binding.cleanButton.setVisibility(View.VISIBLE);
        } else {
            binding.recyclerView.setVisibility(View.GONE);
            binding.cleanButton.setVisibility(View.GONE);
        }
    }

    /**
     * Premium users go to premium settings and the others go to the "remove_ads" donation page;
     * the ad layout is hidden in both cases.
     */
    public void onCloseAdClick(View view) {
        if (AppConfig.isPremium()) {
            AppUtilsKt.openPremiumSettings(this);
        } else {
            AppUtilsKt.openDonation(this, "remove_ads");
        }
        Analytics.Holder.INSTANCE.tracker.logEvent("ads_close", null, "nc_native_clean");
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Used as a map step in handleItemClick, so it runs on the io thread. It opens the item's
     * content intent for its package and returns the same item for the removal step.
     */
    public static JunkItem trackItemClick(JunkItem item) {
        JunkItemLauncher.open(item.contentIntent, item.packageName);
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "item_clk", null);
        return item;
    }

    /**
     * Set on the binding in onCreate; as an inner class it reaches binding, shakeHelper, pkg and
     * handler.
     */
    public class ClickProxy {
        /**
         * The clean button: the clean service empties the package's stored junk at once, and the
         * list is cleared (message 1) when the button's shake has run.
         */
        public void onCleanClick(View view) {
            // Blocks repeated taps until message 1 makes the button clickable again.
            binding.cleanButton.setClickable(false);
            long delay = 0L;
            if (shakeHelper != null) {
                shakeHelper.startShake(binding.cleanButton);
                // The delay stays 0 when the animation is disabled, so message 1 is handled on the
                // next loop pass.
                delay = shakeHelper.computeShakeDelay();
            }
            // The service is started before the delay, so the clean runs while the shake plays.
            MireRiaService.startClean(MireRiaDetailActivity.this, pkg);
            handler.sendEmptyMessageDelayed(1, delay);
        }
    }
}
