/*
 * Shows the stored junk notifications either as a flat sorted list or grouped by package, lets the
 * user open, swipe, multi-select or bulk-clean them, and then swaps the content for a result card
 * with an optional native or interstitial ad. Data is read from BlockHistoryCache through RxJava
 * on a computation thread and delivered on the main thread into one of two adapters, chosen by
 * viewMode. The click handlers, the ActionMode callback and the static MireRiaHandler all work on
 * the same binding, adapters and disposables. A bulk clean starts the clean service, then posts
 * message 1 or 2 after the button shake; the handler clears the adapter, shows ads and may offer a
 * rating dialog. onResume preloads the native ad slot before loading data, and reload events reach
 * the activity only between onStart and onStop.
 */
package co.jalvanor.ncleaner.ui.junk;

import android.graphics.Color;
import app.mireria.Policy;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.compat.AppUtilsKt;

import co.jalvanor.ncleaner.main.NCleanerApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import co.jalvanor.ncleaner.R;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GoogleAdRenderer;
import com.mopub.nativeads.GoogleMediaViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesViewBinder;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.VideoAdRenderer;
import com.mopub.nativeads.ViewBinder;

import core.common.ads.AdConfig;
import app.ads.InterstitialAdViewModel;
import settings.JunkCleanSettings;
import co.jalvanor.ncleaner.core.service.MireRiaService;
import app.storage.BlockHistoryCache;
import core.common.cleaner.ads.NativeAdCache;
import core.common.cleaner.ads.NativeAdListener;
import core.common.cleaner.ads.NativeAdManager;
import core.common.cleaner.ads.NativeAdSlot;
import core.common.cleaner.ads.NativeCleanAdConfig;
import analytics.Analytics;
import app.storage.JunkGroup;
import app.storage.JunkItem;
import app.policy.PolicyManager;
import core.common.cleaner.databinding.ActivityJunkCleanBinding;
import core.common.cleaner.event.JunkReloadEvent;
import core.common.cleaner.settings.AppSettings;
import prefs.PrefsStore;
import base.BaseActivity;
import app.storage.MultiFunction;
import core.common.cleaner.ui.helper.RxErrorHandler;
import app.mireria.ButtonShakeHelper;
import core.common.cleaner.ui.helper.SwipeCallback;
import app.util.ToastUtils;
import launcher.IntentLauncher;
import app.feedback.FeedbackUtils;
import config.AppConfig;
import launcher.JunkItemLauncher;
import logging.AppLog;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.observable.ObservableGroupBy;
import io.reactivex.internal.operators.observable.ObservableInterval;
import io.reactivex.observables.GroupedObservable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MireRiaActivity extends BaseActivity {

  public static final String TAG = MireRiaActivity.class.getSimpleName();

  public ActivityJunkCleanBinding binding; // view binding

  public ButtonShakeHelper shakeHelper;

  /**
   * Assigned in onCreateOptionsMenu and used again by onOptionsItemSelected to swap the icon:
   * ic_ignore in list mode, ic_delete in group mode.
   */
  public MenuItem viewTypeMenuItem;

  /**
   * Non-null only while multi-select is active; the same mode is also stored in
   * junkAdapter.actionMode, and onDestroyActionMode clears both.
   */
  public ActionMode actionMode; // 多选操作

  /**
   * True when the launch intent's "from" extra equals "home". When false, the activity registers
   * itself with NCleanerApplication, unregisters in onDestroy, and may run the auto-exit
   * countdown.
   */
  public boolean launchedFromHome;

  /**
   * Carries the delayed clean-all messages (1 list, 2 groups). onDestroy removes both kinds before
   * setting it to null.
   */
  public Handler uiHandler = new MireRiaHandler(this);

  /**
   * Both adapters live for the whole activity; loadJunkData attaches whichever one matches
   * viewMode.
   */
  public MireRiaAdapter junkAdapter;

  public MireRiaGroupAdapter groupAdapter;

  /**
   * Item count from the first load, kept once it is non-zero, and shown on the result card. For
   * example, a first load of 7 sets it to 7 and a later load of 4 leaves it at 7; an empty first
   * load leaves it at 0, so the next load can set it.
   */
  public long junkCount;

  /**
   * 0 is the flat list and 1 is the grouped view. It is read from AppSettings in onCreate, flipped
   * by the menu, and saved back.
   */
  public int viewMode;

  /**
   * The card and its child views are inflated lazily from adCardStub by bindAdCard and stay null
   * until then, which is why setLoadingVisible checks adCardView for null.
   */
  public View adCardView; // ad card layout
  public TextView summaryText;
  public TextView sizeText;
  public ViewGroup adContainer;
  public ViewGroup adViewContainer;

  /**
   * Inflated lazily from loadingStub by setLoadingVisible(true, ...); loadingText shows the
   * blocked count.
   */
  public View loadingView; // loading layout
  public TextView loadingText;

  // 主线程Handler
  public static class MireRiaHandler extends Handler {

    /**
     * A weak reference, so a pending delayed message does not keep the activity reachable;
     * handleMessage returns once it has been cleared.
     */
    public final WeakReference<MireRiaActivity> activityRef;

    public MireRiaHandler(MireRiaActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    /**
     * Message 1 empties the list adapter. Message 2 empties the group adapter and calls the clean
     * service with a null argument. Both then reset the shake, re-enable the clean button and try
     * the interstitial. A rating dialog can follow only when no interstitial was shown and remote
     * config "nc_rate_enable" is true.
     */
    @Override public void handleMessage(Message msg) {
      MireRiaActivity activity = activityRef.get();
      Context context = activity;
      if (activity == null) {
        return;
      }
      // 清理全部 (1: 列表, 2: 分组)
      if (msg.what == 1 || msg.what == 2) {
        // Drops any other queued message of the same kind, so several of them are handled by this
        // single clearing pass.
        removeMessages(msg.what);
        if (msg.what == 1) {
          MireRiaAdapter adapter = activity.junkAdapter;
          adapter.getData().clear();
          adapter.notifyDataSetChanged();
          Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "clean_all", null);
        } else {
          MireRiaGroupAdapter adapter = activity.groupAdapter;
          adapter.getData().clear();
          adapter.notifyDataSetChanged();
          MireRiaService.startClean(activity, null);
          Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "clean_group_all", null);
        }
        if (activity.shakeHelper != null) {
          activity.shakeHelper.resetAnimation();
        }
        // 清理快捷按钮启用
        activity.binding.cleanButton.setClickable(true);
        // 显示插屏广告
        boolean shown = activity.showInterstitialAd();
        if (FirebaseRemoteConfig.getInstance().getBoolean("nc_rate_enable") && !shown) {
          String appName = activity.getString(R.string.app_name);
          // 应用还在前台、未评价过
          if (!activity.isFinishing() && !AppSettings.isRated()) {
            // 每次选择稍后, 弹窗门槛翻倍
            int notNowCount = PrefsStore.Holder.INSTANCE.getInt("nc_rate_not_now_count", 0);
            // The threshold doubles with each stored "later": a count of 0 gives 50, 1 gives 100
            // and 3 gives 400.
            int requirement = (int) Math.pow(2.0, notNowCount) * 50;
            long blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
            // With 120 blocked, a "later" count of 1 (threshold 100) shows the dialog, while a
            // count of 2 (threshold 200) does not.
            if (blockedCount >= requirement) {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
              String title;
              String content;
              // If a string fails to format, the error is logged and the method returns without a
              // dialog; the list was already cleared above.
              try {
                title = activity.getString(R.string.rate_nc_title, appName);
                content = activity.getString(R.string.rate_nc_message, blockedCount);
              } catch (Exception e) {
                AppLog.e(e, "Failed to format string. ");
                return;
              }

              // title
              View titleView = View.inflate(activity, R.layout.view_rate_dialog, null);
              TextView titleTv = titleView.findViewById(R.id.tv_title);
              titleTv.setText(title);
              dialogBuilder.setCustomTitle(titleView);
              // The dialog cannot be dismissed with back or an outside tap, so it closes only
              // through rate, feedback, or the "later" text in the title.
              dialogBuilder.setCancelable(false);
              // emoji
              if (FirebaseRemoteConfig.getInstance().getBoolean("rate_emoj_enable")) {
                View emojView = View.inflate(activity, R.layout.view_emoj_dialog, null);
                TextView emojTv = emojView.findViewById(R.id.tv_message);
                emojTv.setText(Html.fromHtml(content));
                dialogBuilder.setView(emojView);
              } else {
                Spanned messageSp = Html.fromHtml(content);
                // content
                dialogBuilder.setMessage(messageSp);
              }
              // button
              dialogBuilder.setPositiveButton(R.string.rate_nc_btn_rate,
                  (dialog, which) -> MireRiaActivity.onRatePositive(context, dialog, which));
              // Both the positive and the negative button call AppSettings.setRated, so after
              // either choice the isRated check above stops the dialog from appearing again.
              dialogBuilder.setNegativeButton(R.string.rate_nc_btn_feedback,
                  (dialog, which) -> MireRiaActivity.onRateNegative(context, dialog, which));
              // The dialog is shown before getButton is called, because an AlertDialog creates its
              // buttons only when it is shown.
              AlertDialog dialog = dialogBuilder.show();
              dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
              // The "later" control sits in the custom title view, not among the dialog buttons.
              // It stores notNowCount + 1, which doubles the next threshold.
              titleView.findViewById(R.id.tv_rate_later)
                  .setOnClickListener(clicked -> MireRiaActivity.onRateLater(dialog, notNowCount, clicked));
            }
          }
        }
      }
    }
  }

  // ActionMode
  public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
    // 创建菜单项
    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      // The clean button is hidden for the whole multi-select session; onDestroyActionMode shows
      // it again only if items remain.
      mode.getMenuInflater().inflate(R.menu.menu_junk_action_mode, menu);
      // 隐藏清理快捷按钮
      binding.cleanButton.setVisibility(View.GONE);
      return true;
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // Returning false reports that the menu needs no update after it has been created.
      return false;
    }

    // 点击菜单项
    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        // Select all returns early, so the mode stays open.
        case R.id.action_select_all:
          // 全选后保持多选状态
          junkAdapter.selectAll();
          return true;
        // Delete removes the selected rows, and the code then continues to the finish below. Any
        // other menu item also ends the mode.
        case R.id.action_delete:
          junkAdapter.removeSelected();
          Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "multi_del", null);
        default:
          break;
      }
      if (actionMode != null) {
        // Finishing the mode calls onDestroyActionMode, which resets the selection.
        actionMode.finish();
      }
      return true;
    }

    // 销毁菜单项
    @Override public void onDestroyActionMode(ActionMode mode) {
      // Clears the activity's and the adapter's copy of the mode, empties the selected positions,
      // and redraws every row so no selection state remains.
      actionMode = null;
      junkAdapter.actionMode = null;
      junkAdapter.selectedPositions.clear();
      junkAdapter.notifyDataSetChanged();
      // 显示清理快捷按钮
      if (junkAdapter.getData().size() > 0) {
        binding.cleanButton.setVisibility(View.VISIBLE);
      }
    }
  };

  /**
   * Sets up the views, both adapters, item listeners and swipe support. Data is not loaded here;
   * onResume calls loadJunkData.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setTitle(R.string.junk_clean_toolbar_title);
    }

    // main ui
    binding = ActivityJunkCleanBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    // 绑定代理处理点击事件
    binding.setClickProxy(new ClickProxy());

    // Read before any adapter is attached, so the first adapter on screen matches the saved mode.
    viewMode = AppSettings.getViewMode();
    // 列表
    binding.recyclerView.setLayoutManager(
        new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // 滑动提示
    if (!AppSettings.isCleanAnimationDisabled()) {
      // The shake helper exists only while the clean animation is on, so every use
      // checks for null.
      shakeHelper = new ButtonShakeHelper(binding.recyclerView);
    }
    // group adapter
    groupAdapter = new MireRiaGroupAdapter();
    // In the group view, a row click opens the package detail, a long click opens its notification
    // settings, and a child click opens the popup menu.
    groupAdapter.setOnItemClickListener(
        (BaseQuickAdapter adapter, View view, int position) -> openGroupDetail(adapter, position));
    groupAdapter.setOnItemLongClickListener(MireRiaActivity::onGroupLongClick);
    groupAdapter.setOnItemChildClickListener(
        (adapter, view, position) -> showItemMenu(adapter, view, position));
    // item adapter
    junkAdapter = new MireRiaAdapter();
    // In the list view, a row click opens the item and may remove it, a long click starts
    // multi-select, a child click opens the popup, and a long click on the icon opens notification
    // settings.
    junkAdapter.setOnItemClickListener(
        (BaseQuickAdapter adapter, View view, int position) -> cleanItem(adapter, position));
    junkAdapter.setOnItemLongClickListener(this::onItemLongClick);
    junkAdapter.setOnItemChildClickListener(
        (adapter, view, position) -> showItemMenu(adapter, view, position));
    junkAdapter.setOnItemChildLongClickListener(MireRiaActivity::onIconLongClick);
    // 设置默认视图模式 (0: 列表, 1: 分组)
    if (viewMode == 0) {
      binding.recyclerView.setAdapter(junkAdapter);
    } else {
      binding.recyclerView.setAdapter(groupAdapter);
    }
    // Rows inserted by replaceData fade in over 500 ms; the other item animations keep their
    // default durations.
    binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
    binding.recyclerView.getItemAnimator().setAddDuration(500L);
    binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    // 滑动删除
    new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(binding.recyclerView);

    // Any launch not marked "home" registers this activity with the application; onNewIntent and
    // onDestroy undo that registration.
    if (TextUtils.equals(getIntent().getStringExtra("from"), "home")) {
      launchedFromHome = true;
    } else {
      launchedFromHome = false;
      NCleanerApplication.registerCleanActivity(this);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_junk_clean, menu);
    viewTypeMenuItem = menu.findItem(R.id.menuViewType);
    // The icon shows the current mode: ic_ignore for the list, ic_delete for groups.
    viewTypeMenuItem.setIcon((viewMode == 0) ? R.drawable.ic_ignore : R.drawable.ic_delete);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Detaches the adapter and removes pending clean messages before the handler is set to null, so
   * no clean-all pass runs on destroyed views. It also destroys the cached "nc_native_clean" slot,
   * so the next visit builds a new one.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    binding.recyclerView.setAdapter(null);
    uiHandler.removeMessages(1);
    uiHandler.removeMessages(2);
    uiHandler = null;
    if (shakeHelper != null) {
      shakeHelper.resetAnimation();
    }
    if (!launchedFromHome) {
      NCleanerApplication.unregisterCleanActivity();
    }
    NativeAdSlot ad = null;
    NativeAdCache cache = NativeAdManager.getInstance().cache;
    if (cache != null) {
      ad = cache.get("nc_native_clean");
    }
    if (ad != null) {
      ad.destroy();
    }
  }

  @Override public void onStart() {
    super.onStart();
    // Registration is tied to start and stop, so reload events are delivered only while the
    // activity is visible.
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * A cleaned event hides the list and shows the result with ads. Any other event reloads data for
   * the current viewMode.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onJunkReloadEvent(JunkReloadEvent event) {
    if (event.cleaned) {
      setContentVisible(false);
      showInterstitialAd();
    } else {
      loadJunkData();
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A later launch from home switches this instance to home mode and undoes the registration
    // made in onCreate; nothing here registers in the other direction.
    if (TextUtils.equals(intent.getStringExtra("from"), "home")) {
      launchedFromHome = true;
      NCleanerApplication.unregisterCleanActivity();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.menuViewType) {
      // Flips between 0 and 1. loadJunkData then attaches the matching adapter, and the new mode
      // is saved for the next launch.
      viewMode = (viewMode == 0) ? 1 : 0;
      loadJunkData();
      viewTypeMenuItem.setIcon((viewMode == 0) ? R.drawable.ic_ignore : R.drawable.ic_delete);
      AppSettings.setViewMode(viewMode);
      String action = (viewMode == 0) ? "view_list" : "view_group";
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", action, null);
    } else if (id == R.id.menuSettings) {
      IntentLauncher.launch(this, new Intent(this, MireRiaSettingsActivity.class));
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "go_settings", null);
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Each resume asks the interstitial view model to load ads. The native slot is preloaded only
   * when auto-exit is off, the user is neither premium nor ad-free, and remote config "nad_enable"
   * is true. Data is then loaded on every path.
   */
  @Override public void onResume() {
    super.onResume();
    new ViewModelProvider(this).get(InterstitialAdViewModel.class).loadAds(this);
    if (!AppSettings.isAutoExit()) {
      // preload ad
      NativeAdManager manager = NativeAdManager.getInstance();
      Context applicationContext = getApplicationContext();
      AdConfig config = new NativeCleanAdConfig();
      if (!NCleanerApplication.isPremium() && !JunkCleanSettings.isAdFree()
          && FirebaseRemoteConfig.getInstance().getBoolean("nad_enable")) {
        NativeAdSlot slot = manager.getCache().get(config.getPlacement());
        if (slot != null) {
          // 请求30秒内未返回或已加载完成时不再请求
          boolean loading = slot.requestTime > 0L && slot.responseTime == 0L
              && System.currentTimeMillis() - slot.requestTime < 30000L;
          // This early return still loads the data and logs "enter", the same as the end of the
          // method.
          if (loading || slot.isReady()) {
            loadJunkData();
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "enter", null);
            return;
          }
          // 加载失败过则丢弃重建
          if (slot.failCount > 0) {
            NativeAdCache cache = manager.getCache();
            String placement = config.getPlacement();
            // Both writes to cache.slots in this method lock on NativeAdCache.class.
            synchronized (NativeAdCache.class) {
              cache.slots.put(placement, null);
            }
            slot.destroy();
            slot = null;
          }
        }
        if (slot == null) {
          // The new slot is built on the application context, not the activity, and stored under
          // the config's placement.
          slot = new NativeAdSlot(applicationContext);
          slot.config = config;
          NativeAdCache cache = manager.getCache();
          String placement = config.getPlacement();
          synchronized (NativeAdCache.class) {
            cache.slots.put(placement, slot);
          }
        }
        // The first request for a slot builds the native loader with every renderer; later resumes
        // reuse that loader and only request again.
        if (slot.moPubNative == null) {
          slot.config.getPlacement();
          slot.config.getUnitId();
          HashMap<String, Object> localExtras = new HashMap<>();
          localExtras.put("testDevices", "");
          // Every binder points at the ids of the same view_native_clean layout, so each ad format
          // fills the same card views.
          ViewBinder.Builder staticBinder = new ViewBinder.Builder(R.layout.view_native_clean);
          staticBinder.mainImageId(R.id.native_media);
          staticBinder.iconImageId(R.id.native_ad_icon);
          staticBinder.titleId(R.id.native_title);
          staticBinder.textId(R.id.native_text);
          staticBinder.callToActionId(R.id.native_cta);
          staticBinder.privacyInformationIconImageId(R.id.native_ad_attribution);
          MediaViewBinder.Builder mediaBinder = new MediaViewBinder.Builder(R.layout.view_native_clean);
          mediaBinder.mediaLayoutId(R.id.native_media_container);
          mediaBinder.iconImageId(R.id.native_ad_icon);
          mediaBinder.titleId(R.id.native_title);
          mediaBinder.textId(R.id.native_text);
          mediaBinder.callToActionId(R.id.native_cta);
          mediaBinder.privacyInformationIconImageId(R.id.native_ad_attribution);
          FacebookAdRenderer.FacebookViewBinder.Builder facebookBinder =
              new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.view_native_clean);
          facebookBinder.mediaViewId(R.id.native_media);
          facebookBinder.adIconViewId(R.id.native_ad_icon);
          facebookBinder.titleId(R.id.native_title);
          facebookBinder.textId(R.id.native_text);
          facebookBinder.callToActionId(R.id.native_cta);
          facebookBinder.adChoicesRelativeLayoutId(R.id.native_ad_choices_container);
          GoogleMediaViewBinder.Builder googleMediaBinder = new GoogleMediaViewBinder.Builder(R.layout.view_native_clean)
              .mediaViewId(R.id.native_media).iconImageId(R.id.native_ad_icon).titleId(R.id.native_title).textId(R.id.native_text)
              .callToActionId(R.id.native_cta);
          googleMediaBinder.adChoicesRelativeLayoutId(R.id.native_ad_choices_container);
          googleMediaBinder.addExtra("key_star_rating", R.id.native_ad_star_rating);
          googleMediaBinder.addExtra("key_advertiser", R.id.native_ad_advertiser);
          GooglePlayServicesViewBinder.Builder googlePlayBinder =
              new GooglePlayServicesViewBinder.Builder(R.layout.view_native_clean)
                  .mediaLayoutId(R.id.native_media_container).iconImageId(R.id.native_ad_icon).titleId(R.id.native_title).textId(R.id.native_text)
                  .callToActionId(R.id.native_cta);
          googlePlayBinder.addExtra("key_advertiser", R.id.native_ad_advertiser);
          googlePlayBinder.addExtra("ad_choices_container", R.id.native_ad_choices_container);
          ViewBinder.Builder videoBinder = new ViewBinder.Builder(R.layout.view_native_clean);
          videoBinder.mainImageId(R.id.native_media_view);
          localExtras.put("ad_choices_placement", 1);
          String unitId = slot.config.getUnitId();
          NativeAdListener listener = new NativeAdListener(slot);
          Context adContext = slot.context;
          // NativeAdListener receives the slot, so the results of this request are reported
          // against the cached slot.
          MoPubNative moPubNative = new MoPubNative(adContext, unitId, listener);
          if (localExtras.size() > 0) {
            moPubNative.setLocalExtras(localExtras);
          }
          moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(staticBinder.build()));
          moPubNative.registerAdRenderer(new FacebookAdRenderer(facebookBinder.build()));
          moPubNative.registerAdRenderer(new GoogleAdRenderer(googleMediaBinder.build()));
          moPubNative.registerAdRenderer(new GooglePlayServicesAdRenderer(googlePlayBinder.build()));
          moPubNative.registerAdRenderer(new MoPubVideoNativeAdRenderer(mediaBinder.build()));
          moPubNative.registerAdRenderer(new VideoAdRenderer(videoBinder.build()));
          moPubNative.makeRequest();
          slot.moPubNative = moPubNative;
        } else {
          slot.config.getPlacement();
          slot.config.getUnitId();
          slot.moPubNative.makeRequest();
        }
        // The 30-second in-flight check on the next resume compares against this timestamp.
        slot.requestTime = System.currentTimeMillis();
        String adName = slot.config.getName();
        Analytics.Holder.INSTANCE.tracker.logEvent("ads_load", adName, "nc_native_clean");
      }
    }
    loadJunkData();
    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "enter", null);
  }

  /**
   * The click is read on the main thread, opened on an io thread, and back on the main thread the
   * item is removed unless the keep-on-open setting is on.
   */
  @SuppressLint("CheckResult")
  public final void cleanItem(BaseQuickAdapter adapter, int position) {
    // Read on the main thread; removal looks the item up again, so a repeated tap removes nothing
    // else.
    JunkItem clicked = (JunkItem) adapter.getItem(position);
    // The position only starts the chain; the first map replaces it with the JunkItem captured
    // above.
    disposables.add(Observable.just(position)
        .map(index -> clicked)
        .map(MireRiaActivity::openItem)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(item -> {
          if (!AppSettings.isKeepItemOnOpen() && !AppSettings.isKeepItemOnOpen()) {
            junkAdapter.remove(junkAdapter.getData().indexOf(item));
          }
        }, RxErrorHandler.INSTANCE));
  }

  /**
   * Runs on the io scheduler when called from cleanItem. It launches the item's content intent for
   * its package and returns the same item, so the subscriber can find it in the adapter.
   */
  public static JunkItem openItem(JunkItem item) {
    JunkItemLauncher.open(item.contentIntent, item.packageName);
    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "item_clk", null);
    return item;
  }

  /**
   * Starts multi-select only when the adapter is not already selecting. Otherwise it returns
   * false, so the long click is not consumed.
   */
  public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    if (!junkAdapter.isInSelectionMode()) {
      // 开始多选
      ActionMode mode = actionMode = startSupportActionMode(actionModeCallback);
      junkAdapter.actionMode = mode;
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "item_long_clk", null);
      return true;
    }
    return false;
  }

  /**
   * Only a long press on the noti_icon child with a non-null item opens notification settings and
   * returns true; every other case returns false.
   */
  public static boolean onIconLongClick(BaseQuickAdapter adapter, View view, int position) {
    switch (view.getId()) {
      case R.id.noti_icon:
        JunkItem item = (JunkItem) adapter.getItem(position);
        if (item != null) {
          // show settings
          AppUtilsKt.openNotificationSettings(view.getContext(), item.packageName);
          Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "icon_long_clk", null);
        } else {
          return false;
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * Opens the detail screen with the "pkg" extra, taken from the group's first item; a null row
   * does nothing.
   */
  public final void openGroupDetail(BaseQuickAdapter adapter, int position) {
    JunkGroup item = (JunkGroup) adapter.getItem(position);
    if (item != null) {
      String packageName = item.item.packageName;
      Intent intent = new Intent(this, MireRiaDetailActivity.class);
      intent.putExtra("pkg", packageName);
      IntentLauncher.launch(this, intent);
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "group_item_clk", null);
    }
  }

  /**
   * A long press on a group row opens notification settings for the group's package.
   */
  public static boolean onGroupLongClick(BaseQuickAdapter adapter, View view, int position) {
    JunkGroup item = (JunkGroup) adapter.getItem(position);
    if (item != null) {
      String packageName = item.item.packageName;
      AppUtilsKt.openNotificationSettings(view.getContext(), packageName);
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "group_long_clk", null);
      return true;
    }
    return false;
  }

  /**
   * Reads all JUNK_TYPE entries on a computation thread. In list mode the entries pass
   * HAS_ID_FILTER and are sorted with the adapter comparator; in group mode they are grouped by
   * package and the groups are sorted. A non-empty result shows the list and attaches the mode's
   * adapter; an empty result shows the loading view with the blocked count instead.
   */
  public final void loadJunkData() {
    // list
    if (viewMode == 0) {
      disposables.add(
          Observable.just(BlockHistoryCache.InstanceHolder.instance)
              .flatMap(repository -> Observable.fromArray(repository.queryEntries(Policy.JUNK_TYPE, null)))
              .filter(MultiFunction.HAS_ID_FILTER::test)
              .toSortedList(MireRiaAdapter.COMPARATOR)
              .subscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(ls -> {
                if (ls.size() > 0) {
                  // 切换 loading/content
                  setLoadingVisible(false, false);
                  setContentVisible(true);

                  junkAdapter.replaceData(ls);
                  // The adapter is attached again on each load, so after a mode toggle the
                  // RecyclerView shows the adapter for the new mode.
                  binding.recyclerView.setAdapter(junkAdapter);
                  if (shakeHelper != null) {
                    shakeHelper.resetAnimation();
                  }
                } else {
                  // setLoadingVisible(true, false) inflates the loading stub if needed and shows
                  // the blocked count in place of the list.
                  setLoadingVisible(true, false);
                  setContentVisible(false);
                }
                // 初次加载对象赋值
                if (junkCount == 0L) {
                  junkCount = ls.size();
                }
              }, e -> AppLog.tag(MireRiaActivity.class.getSimpleName()).e(e, "")));
    } else {
      // The group-by operator is built directly, with package name keys, the items themselves as
      // values, the default buffer size, and errors not delayed. The argument checks run before it
      // is constructed.
      Observable<JunkItem> source = Observable.just(BlockHistoryCache.InstanceHolder.instance)
          .flatMap(repository -> Observable.fromArray(repository.queryEntries(Policy.JUNK_TYPE, null)));
      // 按包名分组
      Function<JunkItem, String> keySelector = item -> item.packageName;
      Function<JunkItem, JunkItem> valueSelector = Functions.identity();
      int bufferSize = Observable.bufferSize();
      ObjectHelper.requireNonNull(keySelector, "keySelector is null");
      ObjectHelper.requireNonNull(valueSelector, "valueSelector is null");
      ObjectHelper.verifyPositive(bufferSize, "bufferSize");
      disposables.add(
          new ObservableGroupBy<>(source, keySelector, valueSelector, bufferSize, false)
              .flatMap(MireRiaActivity::toGroupItem)
              .toSortedList(MireRiaGroupAdapter.COMPARATOR)
              .subscribeOn(Schedulers.computation())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(ls -> {
                if (ls.size() > 0) {
                  // 切换 loading/content
                  setLoadingVisible(false, false);
                  setContentVisible(true);
                  // 更新信息
                  groupAdapter.replaceData(ls);
                  binding.recyclerView.setAdapter(groupAdapter);
                  if (shakeHelper != null) {
                    shakeHelper.resetAnimation();
                  }
                } else {
                  setLoadingVisible(true, false);
                  setContentVisible(false);
                }
                // 初次加载对象赋值
                if (junkCount == 0L) {
                  for (JunkGroup j : ls) {
                    // Group mode sums group sizes so junkCount counts items, as in list mode.
                    // Groups of 3 and 5 give 8.
                    junkCount += (long) j.count;
                  }
                }
              }, RxErrorHandler.INSTANCE));
    }
  }

  /**
   * Collects one package's items into a list and emits a JunkGroup holding the first item and the
   * list size. A group is created only when an item with its key arrives, so get(0) finds at least
   * one element. fuseToObservable turns the single list back into an Observable for flatMap.
   */
  public static ObservableSource<JunkGroup> toGroupItem(GroupedObservable<String, JunkItem> group) {
    return ((FuseToObservable<List<JunkItem>>) group.toList())
      .fuseToObservable().map(ls -> new JunkGroup(ls.get(0), ls.size()));
  }

  /**
   * The list and the clean button are shown and hidden together.
   */
  public final void setContentVisible(boolean visible) {
    if (visible) {
      binding.recyclerView.setVisibility(View.VISIBLE);
      binding.cleanButton.setVisibility(View.VISIBLE);
    } else {
      binding.recyclerView.setVisibility(View.GONE);
      binding.cleanButton.setVisibility(View.GONE);
    }
  }

  /**
   * Showing inflates the loading stub once and displays the blocked count. Hiding removes the
   * loading view and, unless loadingDone is true, also hides the ad card. Passing true keeps a
   * card that showInterstitialAd has just bound.
   */
  public final void setLoadingVisible(boolean visible, boolean loadingDone) {
    if (visible) {
      if (!binding.loadingStub.isInflated()) {
        loadingView = binding.loadingStub.getViewStub().inflate();
        loadingText = loadingView.findViewById(R.id.title);
      }
      // A stored count of 0 is treated as not yet loaded and read from AppSettings, so a real
      // count of 0 is read again on each call.
      if (PolicyManager.blockedCount == 0L) {
        PolicyManager.blockedCount = AppSettings.getBlockedCount();
      }
      loadingText.setText(String.valueOf(PolicyManager.blockedCount));
      loadingView.setVisibility(View.VISIBLE);
    } else {
      // hide loading view
      if (loadingView != null) {
        loadingView.setVisibility(View.GONE);
      }
      // hide ad
      if (!loadingDone && adCardView != null) {
        adCardView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Inflates the card once and wires its remove button. It then fills the summary with junkCount
   * and the blocked count and size, and shows the card. It returns true only when hasAd is set and
   * the cached native slot is ready. When hasAd is false, the ad container's visibility is left as
   * it was and no fade-in runs.
   */
  public final boolean bindAdCard(boolean hasAd) {
    if (!binding.adCardStub.isInflated()) {
      adCardView = binding.adCardStub.getViewStub().inflate();
      summaryText = adCardView.findViewById(R.id.nc_clean_result_title);
      sizeText = adCardView.findViewById(R.id.nc_clean_result_desc);
      adContainer = adCardView.findViewById(R.id.ad_container);
      adViewContainer = adCardView.findViewById(R.id.ad_view_container);
      adViewContainer.findViewById(R.id.native_ad_remove)
          .setOnClickListener(this::onAdCloseClick);
    }

    // junkCount comes from the first load. If 12 items were loaded, the summary says 12 even after
    // the list has been emptied.
    summaryText.setText(Html.fromHtml(getString(R.string.junk_clean_result_size, junkCount)));
    if (PolicyManager.blockedCount == 0L) {
      PolicyManager.blockedCount = AppSettings.getBlockedCount();
    }
    sizeText.setText(Html.fromHtml(
      getString(R.string.junk_clean_result_count, PolicyManager.blockedCount,
        Formatter.formatFileSize(getApplicationContext(), AppSettings.getBlockedSize()))));

    adCardView.setVisibility(View.VISIBLE);

    boolean nativeAdShown = false;
    if (hasAd) {
      NativeAdSlot ad = null;
      NativeAdCache cache = NativeAdManager.getInstance().cache;
      if (cache != null) {
        ad = cache.get("nc_native_clean");
      }
      if (ad != null && ad.isReady()) {
        nativeAdShown = true;
        adViewContainer.setVisibility(View.VISIBLE);
        // NativeAdManager renders the ready slot into adContainer; adViewContainer is made visible
        // first so the ad can be seen.
        NativeAdManager.showAd(adContainer, ad, this);
      } else {
        adViewContainer.setVisibility(View.GONE);
      }
      adCardView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    return nativeAdShown;
  }

  /**
   * Returns false at once if the activity is finishing. With ads removed, bindAdCard(false)
   * returns false, so the loading view is shown beside the card. Otherwise the interstitial is
   * tried and the card is bound with a native ad. Either way the list is then hidden and the
   * auto-exit countdown may start. The result is whether the interstitial was shown.
   */
  public final boolean showInterstitialAd() {
    if (isFinishing()) {
      return false;
    }
    boolean show;
    if (AppSettings.isAdRemoved()) {
      boolean nativeAdShown = bindAdCard(false);
      setLoadingVisible(!nativeAdShown, false);
      show = false;
    } else {
      InterstitialAdViewModel ad = new ViewModelProvider(this).get(InterstitialAdViewModel.class);
      if (ad.showAds("nc_interstitial_clean_v2")) {
        show = true;
      } else {
        show = false;
      }
      boolean nativeAdShown = bindAdCard(true);
      // If a native ad was shown, the loading view is hidden but the card stays, because
      // loadingDone is true; if not, the loading view is shown as well.
      setLoadingVisible(!nativeAdShown, true);
    }
    setContentVisible(false);
    // 快捷退出: 3秒倒计时后关闭
    if (!launchedFromHome && AppSettings.isAutoExit()) {
      TimeUnit unit = TimeUnit.SECONDS;
      Scheduler scheduler = Schedulers.computation();
      ObjectHelper.requireNonNull(unit, "unit is null");
      ObjectHelper.requireNonNull(scheduler, "scheduler is null");
      disposables.add(new ObservableInterval(Math.max(0L, 0L), Math.max(0L, 1L), unit, scheduler)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(tick -> {
            long remaining = 3L - tick;
            if (remaining < 0L) {
              remaining = 0L;
            }
            if (getSupportActionBar() != null) {
              String name = String.format(Locale.US, "%s (%d)", getString(R.string.junk_clean_toolbar_title), remaining);
              getSupportActionBar().setTitle(name);
            }
            if (remaining == 0L && !isFinishing()) {
              finish();
            }
          }, RxErrorHandler.INSTANCE));
    }
    return show;
  }

  /**
   * Premium users are sent to premium settings and everyone else to the donation flow tagged
   * "remove_ads"; either way the ad view is then hidden.
   */
  public void onAdCloseClick(View view) {
    if (AppConfig.isPremium()) {
      AppUtilsKt.openPremiumSettings(this);
    } else {
      AppUtilsKt.openDonation(this, "remove_ads");
    }
    Analytics.Holder.INSTANCE.tracker.logEvent("ads_close", null, "nc_native_clean");
    adViewContainer.setVisibility(View.GONE);
  }

  /**
   * Shared by both adapters, and acts only on the "more" and "noti_icon" children. Unblock passes
   * the package to the whitelist updater and shows a toast; settings opens the package's
   * notification settings.
   */
  public final void showItemMenu(BaseQuickAdapter adapter, View view, int position) {
    switch (view.getId()) {
      case R.id.more:
      case R.id.noti_icon:
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.menu_junk_item);

        popup.setOnMenuItemClickListener(item -> {
          int itemId = item.getItemId();
          String pkgName;
          // The row is read when a menu entry is chosen, not when the popup opens; if it is null,
          // the click is not handled. A JunkItem comes from the list view and a JunkGroup from the
          // group view.
          Object junkData = adapter.getItem(position);
          if (junkData == null) {
            return false;
          }
          if (junkData instanceof JunkItem) {
            pkgName = ((JunkItem) junkData).packageName;
          } else {
            pkgName = ((JunkGroup) junkData).item.packageName;
          }
          if (itemId == R.id.menu_unblock) {
            MultiFunction.JUNK_WHITELIST_UPDATER.apply(Arrays.asList(pkgName));
            ToastUtils.showToast(view.getContext().getApplicationContext(),
                view.getContext().getString(R.string.junk_clean_unblocked, pkgName), Toast.LENGTH_SHORT);
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "popup_unblock_clk", null);
          } else if (itemId == R.id.menu_settings) {
            AppUtilsKt.openNotificationSettings(this, pkgName);
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "popup_settings_clk", null);
          }
          return true;
        });
        popup.show();
        break;
      default:
        break;
    }
  }

  /**
   * Dismisses the dialog, launches the rate intent and marks the app as rated, so the dialog is
   * not offered again.
   */
  public static void onRatePositive(Context context, DialogInterface dialog, int which) {
    dialog.dismiss();
    IntentLauncher.launchRateIntent(context);
    AppSettings.setRated();
    Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_pos_clk", null, null);
  }

  /**
   * The context is the activity passed from the handler, which is why the cast to Activity
   * succeeds when feedback is sent.
   */
  public static void onRateNegative(Context context, DialogInterface dialog, int which) {
    dialog.dismiss();
    FeedbackUtils.send((Activity) context);
    AppSettings.setRated();
    Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_neg_clk", null, null);
  }

  /**
   * Stores the incremented count, which doubles the blocked-count threshold for the next prompt;
   * the app is not marked as rated.
   */
  public static void onRateLater(AlertDialog dialog, int notNowCount, View view) {
    dialog.dismiss();
    // 延迟
    AppSettings.setRateNotNowCount(notNowCount + 1);
    Analytics.Holder.INSTANCE.tracker.logEvent("app_rater_later_clk", null, null);
  }

  /**
   * Attached to the layout through binding.setClickProxy in onCreate.
   */
  public class ClickProxy {
    /**
     * The clean button: the clean service empties the stored junk at once, and the list is cleared
     * (message 1 list, 2 groups) when the button's shake has run.
     */
    public void onCleanClick(View view) {
      binding.cleanButton.setClickable(false);
      long delay = 0L;
      if (shakeHelper != null) {
        shakeHelper.startShake(binding.cleanButton);
        // Without a shake helper the delay stays 0, so the clear message is posted with no wait.
        delay = shakeHelper.computeShakeDelay();
      }
      MireRiaService.startClean(MireRiaActivity.this, null);
      // The message kind follows viewMode at the time of the tap: 0 posts 1, any other value posts
      // 2.
      uiHandler.sendEmptyMessageDelayed(viewMode == 0 ? 1 : 2, delay);
    }
  }
}
