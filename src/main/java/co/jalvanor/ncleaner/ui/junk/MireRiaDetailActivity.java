package co.jalvanor.ncleaner.ui.junk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.x.v;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mopub.mobileads.facebookaudiencenetwork.R;

import app.base.ads.interstitial.InterstitialAd;
import app.base.cleaner.ads.InterstitialAdLoader;
import app.base.cleaner.ads.InterstitialAdManager;
import app.base.cleaner.ads.NativeAd;
import app.base.cleaner.ads.NativeAdLoader;
import app.base.cleaner.ads.NativeAdManager;
import analytics.Analytics;
import app.base.cleaner.data.junk.JunkStore;
import app.base.cleaner.data.model.SBN;
import app.base.cleaner.databinding.MireRiaDetailBinding;
import app.base.cleaner.event.JunkReloadEvent;
import app.base.cleaner.prefs.Prefs;
import base.BaseActivity;
import app.base.cleaner.ui.junk.ErrorLogger;
import app.base.cleaner.ui.junk.InterstitialListener;
import app.base.cleaner.ui.junk.ItemClickFunction;
import app.base.cleaner.ui.junk.ScrollRestorer;
import app.base.cleaner.ui.junk.SwipeCallback;
import app.base.cleaner.util.AppUtils;
import app.base.cleaner.util.SystemUtils;
import app.base.common.util.ActivityUtils;

import j.a.e_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the junk items of the single package given by the "pkg" extra. After cleaning, it replaces
 * the list with a result view and ads.
 */
public class MireRiaDetailActivity extends BaseActivity {
    public static final String TAG = MireRiaDetailActivity.class.getSimpleName();

    public String pkg;
    public String appName;
    public long junkCount;
    public ScrollRestorer scrollRestorer;
    /**
     * Message 1 clears the list after a clean-all. Any other queued copies of message 1 are
     * removed so the clearing, the ads and the event run once.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                handler.removeMessages(1);
                if (scrollRestorer != null) {
                    scrollRestorer.reset();
                }

                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                binding.cleanButton.setClickable(true);
                showAds();

                Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "clean_all", null);
                return true;
            }
            return false;
        }
    });

    public MireRiaAdapter adapter;
    public c.b.p.a actionMode;

    public MireRiaDetailBinding binding;

    public c.b.p.a.a_2 actionModeCallback = new c.b.p.a.a_2() {
        @Override
        public boolean b(c.b.p.a mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.f();
            inflater.inflate(2131558402, menu);
            // The clean button stays hidden during the action mode. It is shown again on exit only
            // if items remain.
            binding.cleanButton.setVisibility(View.GONE);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean c(c.b.p.a mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean d(c.b.p.a mode, MenuItem item) {
            // Delete breaks out of the switch to reach the actionMode call below. Ignore returns
            // before that call.
            switch (item.getItemId()) {
                case 2131296315:
                    adapter.deleteSelected();
                    Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "multi_del", null);
                    break;
                case 2131296331:
                    adapter.ignoreSelected();
                    return true;
                default:
                    break;
            }
            if (actionMode != null) {
                actionMode.c();
            }
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void a(c.b.p.a mode) {
            // Exiting the action mode drops the selection and both actionMode references.
            actionMode = null;
            adapter.actionMode = null;
            adapter.selectedItems.clear();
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

        // getStringExtra returns null when the extra is missing.
        this.pkg = intent.getStringExtra("pkg");
        this.appName = AppUtils.getAppName(this.pkg);
        c.b.k.a ab = q();
        if (ab != null) {
            ab.p(12);
            ab.v(appName);
        }
        binding = DataBindingUtil.inflate(getLayoutInflater(), 2131492899, null, false);
        setContentView(binding.getRoot());
        binding.setPlaceholder(new DetailPlaceholder());

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // scrollRestorer stays null when the restore is disabled, so every use checks for null.
        if (!Prefs.isScrollRestoreDisabled()) {
            scrollRestorer = new ScrollRestorer(binding.recyclerView);
        }

        this.adapter = new MireRiaAdapter();
        adapter.setOnItemClickListener((quickAdapter, view, position) -> handleItemClick(quickAdapter, position));
        adapter.setOnItemLongClickListener(this::onItemLongClick);
        adapter.setOnItemChildLongClickListener(MireRiaDetailActivity::onItemChildLongClick);
        binding.recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = new l.a.a.a.e_2(new OvershootInterpolator(.3f));
        binding.recyclerView.setItemAnimator(itemAnimator);
        itemAnimator.c_4 = 500L;
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(binding.recyclerView);
    }

    public static boolean onItemChildLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
        // Handles only this child view id. It returns false for other views so the event is not
        // consumed.
        if (view.getId() == 2131296633) {
            SBN sbn = (SBN) quickAdapter.getItem(position);
            if (sbn != null) {
                v.D(view.getContext(), sbn.packageName);
                Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "icon_long_clk", null);
                return true;
            }
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public final void handleItemClick(BaseQuickAdapter quickAdapter, int position) {
        // The item is removed afterwards unless Prefs keeps clicked items. Removal uses the
        // position captured at click time.
        compositeDisposable.b(e_2.m(position)
                .n(pos -> {
                    return (SBN) quickAdapter.getItem(position);
                })
                .n(ItemClickFunction.INSTANCE)
                .r(j.a.s.a.c_4)
                .o(j.a.m.a.a.a())
                .p(
                        sbn -> {
                            if (!Prefs.shouldKeepClickedItem()) {
                                adapter.removeItem(position);
                            }
                        },
                        ErrorLogger.INSTANCE
                ));
    }

    public boolean onItemLongClick(BaseQuickAdapter quickAdapter, View view, int position) {
        // Starts the action mode only once. It returns false while a mode is already active, so
        // the long click is not consumed.
        if (!adapter.isInActionMode()) {
            actionMode = t(actionModeCallback);
            adapter.actionMode = actionMode;
            Analytics.get().logEvent("junk_clean_detail", "item_long_clk");
            return true;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    public final void loadJunkItems() {
        // Loads this package's items from store 65534.
        compositeDisposable.b(e_2.m(JunkStore.Holder.INSTANCE)
                .j(kv -> e_2.k(kv.getItems(65534, pkg)))
                .h(SBN::getContentKey)
                .u(MireRiaAdapter.ITEM_COMPARATOR)
                .i(j.a.s.a.b)
                .d(j.a.m.a.a.a())
                .f(junkList -> {
                    if (junkList.size() > 0) {
                        setEmptyVisible(false, false);
                        setListVisible(true);
                        adapter.replaceData(junkList);
                        binding.recyclerView.setAdapter(adapter);
                        if (scrollRestorer != null) {
                            scrollRestorer.reset();
                        }
                    } else {
                        setEmptyVisible(true, false);
                        setListVisible(false);
                    }
                    // Only the first non-empty load sets junkCount. For example, if 12 items load,
                    // 3 are deleted and a reload yields 9, junkCount stays 12 for the result text.
                    if (junkCount == 0L) {
                        junkCount = junkList.size();
                    }
                }, err -> {
                    c.s.b.a.t0.a.A(TAG, "", err);
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending message 1 keeps a queued clear from touching views after destroy.
        binding.recyclerView.setAdapter(null);
        handler.removeMessages(1);
        if (scrollRestorer != null) {
            scrollRestorer.reset();
        }
        NativeAd nativeAd = null;
        NativeAdLoader adMob = NativeAdManager.getInstance().loader;
        if (adMob != null) {
            // This is the same "nc_native_clean" key that bindAdView shows.
            nativeAd = adMob.getAd("nc_native_clean");
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so reload events arrive only while the
        // activity is visible. MAIN thread mode lets the handler touch views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJunkReloadEvent(JunkReloadEvent jse) {
        // After a clean, the list is hidden and the result shown. Otherwise the items are
        // reloaded.
        if (jse.cleaned) {
            setListVisible(false);
            showAds();
        } else {
            loadJunkItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects changes made while away.
        loadJunkItems();
        Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "enter", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(2131558403, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case 2131296300:
                ActivityUtils.startActivitySafely(this, SystemUtils.getAppDetailsIntent(this, pkg));
                Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "go_app_info", null);
                return true;
            case 2131296327:
                v.F(this, pkg, null);
                Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "go_play_store", null);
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

    public final void showAds() {
        // Skipped while finishing, since the result views would never be seen.
        if (isFinishing()) {
            return;
        }

        boolean adsRemoved = Prefs.isAdsRemoved();
        boolean adsShown;
        if (adsRemoved) {
            // Just show total count and total size
            adsShown = bindAdView(false);
            setEmptyVisible(!adsShown, false);
        } else {
            InterstitialAdLoader mp = InterstitialAdManager.getInstance().loader;
            InterstitialAd adItem = null;
            if (mp != null) {
                adItem =  mp.getAd("nc_interstitial_clean_v2");
            }
            if (adItem != null && adItem.isReady()) {
                // The interstitial is shown only when loaded and ready. The native result view is
                // bound either way.
                adItem.show(new InterstitialListener(this, adItem));
            }
            adsShown = bindAdView(true);
            // fadeAd true keeps adView visible even when the empty view is not shown.
            setEmptyVisible(!adsShown, true);
        }
        setListVisible(false);
    }

    /**
     * The result stub is inflated once and its child views are cached in fields. This returns true
     * only when a ready native ad was placed in the container.
     */
    public final boolean bindAdView(boolean nativeAd) {
        if (!binding.resultStub.isInflated()) {
            adView = binding.resultStub.getViewStub().inflate();
            countText = adView.findViewById(2131296614);
            sizeText = adView.findViewById(2131296612);
            adContainer = adView.findViewById(R.id.ad_container);
            adLayout = adView.findViewById(2131296346);
            adLayout.findViewById(2131296601).setOnClickListener(this::onCloseAdClick);
        }

        countText.setText(Html.fromHtml(getString(2131689717, junkCount)));
        // A value of 0 means the total was not loaded yet, so it is read from Prefs.
        if (JunkStore.totalCount == 0L) {
            JunkStore.totalCount = Prefs.getTotalJunkCount();
        }
        sizeText.setText(Html.fromHtml(getString(2131689716, JunkStore.totalCount, v.z(getApplicationContext(), Prefs.getTotalJunkSize()))));

        adView.setVisibility(View.VISIBLE);

        boolean shown = false;
        if (nativeAd) {
            NativeAdLoader loader = NativeAdManager.getInstance().loader;
            NativeAd adItem = loader == null ? null : loader.getAd("nc_native_clean");
            if (adItem != null && adItem.isReady()) {
                adLayout.setVisibility(View.VISIBLE);
                NativeAdManager.showNativeAd(adContainer, adItem, this);
                shown = true;
            } else {
                adLayout.setVisibility(View.GONE);
            }
            adView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }

        return shown;
    }

    /**
     * When shown is true, adView is left untouched. When shown is false, adView is hidden unless
     * fadeAd is true.
     */
    public final void setEmptyVisible(boolean shown, boolean fadeAd) {
        if (shown) {
            if (!binding.emptyStub.isInflated()) {
                emptyView = binding.emptyStub.getViewStub().inflate();
                emptyCountText = emptyView.findViewById(2131296558);
            }
            if (JunkStore.totalCount == 0L) {
                JunkStore.totalCount = Prefs.getTotalJunkCount();
            }
            emptyCountText.setText(String.valueOf(JunkStore.totalCount));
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

    public void onCloseAdClick(View view) {
        if (c.s.b.a.t0.a.J()) {
            v.G(this);
        } else {
            v.E(this, "remove_ads");
        }
        Analytics.Holder.INSTANCE.trackEvent("ads_close", null, "nc_native_clean");
        // Only the native ad layout is hidden; the counts stay visible.
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Returns its argument unchanged so it can be used as a step in a chain.
     */
    public static SBN trackItemClick(SBN sbn) {
        v.h0(sbn.contentIntent, sbn.packageName);
        Analytics.Holder.INSTANCE.tracker.sendEvent("junk_clean_detail", "item_clk", null);
        return sbn;
    }

    public class DetailPlaceholder {}
}
