package co.jalvanor.ncleaner.ui.junk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.x.v;

import co.jalvanor.ncleaner.main.NCleanerApplication;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.facebookaudiencenetwork.R;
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
import core.common.ads.interstitial.InterstitialAd;
import core.common.cleaner.ads.AdGate;
import core.common.cleaner.ads.AdManager;
import core.common.cleaner.ads.InterstitialAdCache;
import core.common.cleaner.ads.NativeAdCache;
import core.common.cleaner.ads.NativeAdListener;
import core.common.cleaner.ads.NativeAdManager;
import core.common.cleaner.ads.NativeAdSlot;
import core.common.cleaner.ads.NativeCleanAdConfig;
import analytics.Analytics;
import core.common.cleaner.data.model.JunkGroup;
import core.common.cleaner.data.model.JunkItem;
import core.common.cleaner.data.repository.JunkRepository;
import core.common.cleaner.databinding.ActivityJunkCleanBinding;
import core.common.cleaner.event.JunkReloadEvent;
import core.common.cleaner.settings.AppSettings;
import prefs.PrefsStore;
import base.BaseActivity;
import core.common.cleaner.ui.helper.InterstitialShowListener;
import core.common.cleaner.ui.helper.RxErrorHandler;
import core.common.cleaner.ui.helper.ScrollHelper;
import core.common.cleaner.ui.helper.SwipeCallback;
import app.util.ToastUtils;
import launcher.IntentLauncher;
import core.common.util.market.MarketHelper;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;

import j.a.e_2;
import j.a.p.e.b.k_2;
import j.a.p.e.b.l_2;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MireRiaActivity extends BaseActivity {

  public static final String TAG = MireRiaActivity.class.getSimpleName();

  public ActivityJunkCleanBinding binding; // view binding

  public ScrollHelper scrollHelper;

  public MenuItem sortMenuItem;

  public ActionMode actionMode; // 多选操作

  public boolean launchedFromHome;

  public Handler uiHandler = new MireRiaHandler(this);

  public MireRiaAdapter junkAdapter;

  public MireRiaGroupAdapter groupAdapter;

  public long totalSize;

  public int viewMode;

  public View adCardView; // ad card layout
  public TextView summaryText;
  public TextView sizeText;
  public ViewGroup adContainer;
  public ViewGroup adContainer2;

  public View loadingView; // loading layout
  public TextView loadingText;

  // 主线程Handler
  public static class MireRiaHandler extends Handler {

    public final WeakReference<MireRiaActivity> activityRef;

    /**
     * Holds the activity weakly, so queued messages don't keep a closed screen alive;
     * handleMessage returns early once it has been collected.
     */
    public MireRiaHandler(MireRiaActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override public void handleMessage(Message msg) {
      MireRiaActivity activity = activityRef.get();
      Context context = activity;
      if (activity == null) {
        return;
      }
      // 清理全部 (1: 列表, 2: 分组)
      if (msg.what == 1 || msg.what == 2) {
        // Drops any queued copies of the same clean-all message, so repeated taps clear the list
        // only once.
        removeMessages(msg.what);
        if (msg.what == 1) {
          MireRiaAdapter adapter = activity.junkAdapter;
          adapter.getData().clear();
          adapter.notifyDataSetChanged();
          Analytics.Holder.INSTANCE.tracker.send("junk_clean", "clean_all", null);
        } else {
          MireRiaGroupAdapter adapter = activity.groupAdapter;
          adapter.getData().clear();
          adapter.notifyDataSetChanged();
          JunkRepository.Holder.INSTANCE.deleteItems(65534, null);
          Analytics.Holder.INSTANCE.tracker.send("junk_clean", "clean_group_all", null);
        }
        if (activity.scrollHelper != null) {
          activity.scrollHelper.cancel();
        }
        // 清理快捷按钮启用
        activity.binding.cleanButton.setClickable(true);
        // 显示插屏广告
        boolean shown = activity.showInterstitialAd();
        // The rating dialog only competes for the screen when no interstitial was shown, so the
        // two never stack.
        if (FirebaseRemoteConfig.getInstance().getBoolean("nc_rate_enable") && !shown) {
          String appName = activity.getString(2131689543);
          // 应用还在前台、未评价过
          if (!activity.isFinishing() && !AppSettings.isRated()) {
            // 每次选择稍后, 弹窗门槛翻倍
            int notNowCount = PrefsStore.Holder.INSTANCE.getInt("nc_rate_not_now_count", 0);
            // The threshold doubles with each "later" tap: 0 taps need a blocked count of 50, 1
            // tap needs 100 and 3 taps need 400.
            int requirement = (int) Math.pow(2.0, notNowCount) * 50;
            long junkCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
            if (junkCount >= requirement) {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
              String title;
              String content;
              try {
                title = activity.getString(2131689761, appName);
                content = activity.getString(2131689760, junkCount);
              } catch (Exception e) {
                q.a.a.d.c(e, "Failed to format string. ", new Object[0]);
                // A formatting failure ends handling here and no dialog is shown; the list is
                // already cleared and the interstitial already attempted by this point.
                return;
              }

              // title
              View titleView = View.inflate(activity, 2131492968, null);
              TextView titleTv = titleView.findViewById(2131296664);
              titleTv.setText(title);
              AlertController.AlertParams titleParams = dialogBuilder.a;
              titleParams.g = titleView;
              titleParams.m = false;
              // emoji
              if (FirebaseRemoteConfig.getInstance().getBoolean("rate_emoj_enable")) {
                View emojView = View.inflate(activity, 2131492967, null);
                TextView emojTv = emojView.findViewById(2131296663);
                emojTv.setText(Html.fromHtml(content));
                AlertController.AlertParams viewParams = dialogBuilder.a;
                viewParams.t = emojView;
                viewParams.s = 0;
                viewParams.u = false;
              } else {
                Spanned messageSp = Html.fromHtml(content);
                // content
                dialogBuilder.a.h = messageSp;
              }
              // button
              dialogBuilder.c(2131689763,
                  (dialog, which) -> MireRiaActivity.onRatePositive(context, dialog, which));
              dialogBuilder.b(2131689757,
                  (dialog, which) -> MireRiaActivity.onRateNegative(context, dialog, which));
              AlertDialog dialog = dialogBuilder.e();
              // Colors the negative button; this must run after the dialog is created, because the
              // button exists only then.
              dialog.getButton(-2).setTextColor(-12303292);
              // The "later" control sits in the custom title view, not among the dialog buttons,
              // and it gets the count read above so the next threshold is computed from it.
              titleView.findViewById(2131296662)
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
    @Override public boolean b(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(2131558402, menu);
      // 隐藏清理快捷按钮
      binding.cleanButton.setVisibility(View.GONE);
      return true;
    }

    @Override public boolean c(ActionMode mode, Menu menu) {
      return false;
    }

    // 点击菜单项
    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch (item.getItemId()) {
        case 2131296331:
          // 全选后保持多选状态
          junkAdapter.selectAll();
          return true;
        case 2131296315:
          junkAdapter.deleteSelected();
          Analytics.Holder.INSTANCE.tracker.send("junk_clean", "multi_del", null);
        default:
          break;
      }
      if (actionMode != null) {
        actionMode.c();
      }
      return true;
    }

    // 销毁菜单项
    @Override public void onDestroyActionMode(ActionMode mode) {
      // Ending multi-select clears the selection in both this screen and the adapter. The clean
      // button comes back only if items remain.
      actionMode = null;
      junkAdapter.actionMode = null;
      junkAdapter.selectedItems.clear();
      junkAdapter.notifyDataSetChanged();
      // 显示清理快捷按钮
      if (junkAdapter.getData().size() > 0) {
        binding.cleanButton.setVisibility(View.VISIBLE);
      }
    }
  };

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.o(true);
      supportActionBar.u(2131689657);
    }

    // main ui
    binding = (ActivityJunkCleanBinding) DataBindingUtil.inflate(getLayoutInflater(), 2131492896, null, false);
    setContentView(binding.d_5);
    // 绑定代理处理点击事件
    binding.setClickProxy(new ClickProxy());

    viewMode = AppSettings.getViewMode();
    // 列表
    binding.recyclerView.setLayoutManager(
        new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    // 滑动提示
    if (!AppSettings.isSwipeHintShown()) {
      // The scroll hint helper exists only until the swipe hint has been shown, so every use
      // checks for null.
      scrollHelper = new ScrollHelper(binding.recyclerView);
    }
    // group adapter
    groupAdapter = new MireRiaGroupAdapter();
    groupAdapter.setOnItemClickListener(
        (BaseQuickAdapter adapter, View view, int position) -> openGroupDetail(adapter, position));
    groupAdapter.setOnItemLongClickListener(MireRiaActivity::onGroupLongClick);
    groupAdapter.setOnItemChildClickListener(
        (adapter, view, position) -> showItemMenu(adapter, view, position));
    // item adapter
    junkAdapter = new MireRiaAdapter();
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
    binding.recyclerView.setItemAnimator(new l.a.a.a.e_2(new OvershootInterpolator(0.3f)));
    binding.recyclerView.getItemAnimator().c_4 = 500L;
    binding.recyclerView.h(new DividerItemDecoration(this, 1));

    // 滑动删除
    new ItemTouchHelper(new SwipeCallback(this)).attachToRecyclerView(binding.recyclerView);

    // Only screens not opened from home register with the application; onDestroy unregisters under
    // the same flag.
    if (TextUtils.equals(getIntent().getStringExtra("from"), "home")) {
      launchedFromHome = true;
    } else {
      launchedFromHome = false;
      NCleanerApplication.registerCleanActivity(this);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131558401, menu);
    sortMenuItem = menu.findItem(2131296319);
    sortMenuItem.setIcon((viewMode == 0) ? 2131230977 : 2131230976);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    binding.recyclerView.setAdapter(null);
    // Pending clean-all messages are removed before the handler is dropped, so none runs after
    // destroy.
    uiHandler.removeMessages(1);
    uiHandler.removeMessages(2);
    uiHandler = null;
    if (scrollHelper != null) {
      scrollHelper.cancel();
    }
    if (!launchedFromHome) {
      NCleanerApplication.unregisterCleanActivity();
    }
    // The cached native ad for this screen is destroyed when the screen goes away.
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
    // Reload events arrive only between onStart and onStop. onResume reloads the list anyway, so
    // an event missed while stopped is covered.
    EventBus.getDefault().register(this);
  }

  @Override public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onJunkReloadEvent(JunkReloadEvent event) {
    // A finished clean hides the list and shows the ad or summary card; any other reload just
    // refreshes the data.
    if (event.cleaned) {
      setContentVisible(false);
      showInterstitialAd();
    } else {
      loadJunkData();
    }
  }

  @Override public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (TextUtils.equals(getIntent().getStringExtra("from"), "home")) {
      launchedFromHome = true;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == 2131296319) {
      // The view mode flips between 0 (list) and 1 (group). The data is reloaded before the choice
      // is saved.
      viewMode = (viewMode == 0) ? 1 : 0;
      loadJunkData();
      sortMenuItem.setIcon((viewMode == 0) ? 2131230977 : 2131230976);
      AppSettings.setViewMode(viewMode);
      String action = (viewMode == 0) ? "view_list" : "view_group";
      Analytics.Holder.INSTANCE.tracker.send("junk_clean", action, null);
    } else if (id == 2131296332) {
      IntentLauncher.launch(this, new Intent(this, MireRiaSettingsActivity.class));
      Analytics.Holder.INSTANCE.tracker.send("junk_clean", "go_settings", null);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onResume() {
    super.onResume();
    // With auto-exit on, no native ad is preloaded, because the screen closes shortly after a
    // clean.
    if (!AppSettings.isAutoExit()) {
      // preload ad
      NativeAdManager manager = NativeAdManager.getInstance();
      Context applicationContext = getApplicationContext();
      AdConfig config = new NativeCleanAdConfig();
      // Ads are requested only for non-premium users, when the ad gate allows them and the remote
      // flag "nad_enable" is on.
      if (!NCleanerApplication.isPremium() && AdGate.isAdAllowed()
          && FirebaseRemoteConfig.getInstance().getBoolean("nad_enable")) {
        NativeAdSlot slot = manager.getCache().get(config.getPlacement());
        if (slot != null) {
          // 请求30秒内未返回或已加载完成时不再请求
          boolean loading = slot.requestTime > 0L && slot.responseTime == 0L
              && System.currentTimeMillis() - slot.requestTime < 30000L;
          // An ad that is still loading or already loaded is left alone, but the list and the
          // "enter" event still happen, matching the end of this method.
          if (loading || slot.isReady()) {
            loadJunkData();
            Analytics.Holder.INSTANCE.tracker.send("junk_clean", "enter", null);
            return;
          }
          // 加载失败过则丢弃重建
          if (slot.failCount > 0) {
            NativeAdCache cache = manager.getCache();
            String placement = config.getPlacement();
            synchronized (NativeAdCache.class) {
              cache.slots.put(placement, null);
            }
            slot.destroy();
            slot = null;
          }
        }
        if (slot == null) {
          slot = new NativeAdSlot(applicationContext);
          slot.config = config;
          NativeAdCache cache = manager.getCache();
          String placement = config.getPlacement();
          synchronized (NativeAdCache.class) {
            cache.slots.put(placement, slot);
          }
        }
        // The native loader is built once per slot and reused on later resumes. Only the renderers
        // registered here can lay out an ad for this slot.
        if (slot.moPubNative == null) {
          slot.config.getPlacement();
          slot.config.getUnitId();
          HashMap<String, Object> localExtras = new HashMap<>();
          localExtras.put("testDevices", "");
          ViewBinder.Builder staticBinder = new ViewBinder.Builder(2131492904);
          staticBinder.mainImageId(2131296599);
          staticBinder.iconImageId(2131296598);
          staticBinder.titleId(2131296605);
          staticBinder.textId(2131296596);
          staticBinder.callToActionId(2131296597);
          staticBinder.privacyInformationIconImageId(2131296604);
          MediaViewBinder.Builder mediaBinder = new MediaViewBinder.Builder(2131492909);
          mediaBinder.mediaLayoutId(2131296607);
          mediaBinder.iconImageId(2131296598);
          mediaBinder.titleId(2131296605);
          mediaBinder.textId(2131296596);
          mediaBinder.callToActionId(2131296597);
          mediaBinder.privacyInformationIconImageId(2131296604);
          FacebookAdRenderer.FacebookViewBinder.Builder facebookBinder =
              new FacebookAdRenderer.FacebookViewBinder.Builder(2131492907);
          facebookBinder.mediaViewId(2131296599);
          facebookBinder.adIconViewId(2131296598);
          facebookBinder.titleId(2131296605);
          facebookBinder.textId(2131296596);
          facebookBinder.callToActionId(2131296597);
          facebookBinder.adChoicesRelativeLayoutId(2131296347);
          GoogleMediaViewBinder.Builder googleMediaBinder = new GoogleMediaViewBinder.Builder(2131492908)
              .mediaViewId(2131296599).iconImageId(2131296598).titleId(2131296605).textId(2131296596)
              .callToActionId(2131296597);
          googleMediaBinder.adChoicesRelativeLayoutId(2131296347);
          googleMediaBinder.addExtra("key_star_rating", 2131296353);
          googleMediaBinder.addExtra("key_advertiser", 2131296345);
          GooglePlayServicesViewBinder.Builder googlePlayBinder =
              new GooglePlayServicesViewBinder.Builder(2131492905)
                  .mediaLayoutId(2131296607).iconImageId(2131296598).titleId(2131296605).textId(2131296596)
                  .callToActionId(2131296597);
          googlePlayBinder.addExtra("key_advertiser", 2131296345);
          googlePlayBinder.addExtra("ad_choices_container", 2131296347);
          ViewBinder.Builder videoBinder = new ViewBinder.Builder(2131492906);
          videoBinder.mainImageId(2131296606);
          localExtras.put("ad_choices_placement", 1);
          String unitId = slot.config.getUnitId();
          NativeAdListener listener = new NativeAdListener(slot);
          Context adContext = slot.context;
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
          v.U(moPubNative);
          slot.moPubNative = moPubNative;
        } else {
          slot.config.getPlacement();
          slot.config.getUnitId();
          v.U(slot.moPubNative);
        }
        // The 30-second in-flight window at the top of this method counts from this timestamp.
        slot.requestTime = System.currentTimeMillis();
        String adName = slot.config.getName();
        Analytics.Holder.INSTANCE.tracker.send("ads_load", adName, "nc_native_clean");
      }
    }
    loadJunkData();
    Analytics.Holder.INSTANCE.tracker.send("junk_clean", "enter", null);
  }

  @SuppressLint("CheckResult")
  public final void cleanItem(BaseQuickAdapter adapter, int position) {
    disposables.b(e_2.m(position)
        .n(index -> (JunkItem) adapter.getItem(position))
        .n(MireRiaActivity::openItem)
        .r(Schedulers.c_4)
        .o(AndroidSchedulers.mainThread())
        .p(item -> {
          if (!AppSettings.isKeepItemOnOpen() && !AppSettings.isKeepItemOnOpen()) {
            // After opening, the item is removed from the list unless the keep-on-open setting is
            // on.
            junkAdapter.removeItem(position);
          }
        }, RxErrorHandler.INSTANCE));
  }

  public static JunkItem openItem(JunkItem item) {
    v.h0(item.contentIntent, item.packageName);
    Analytics.Holder.INSTANCE.tracker.send("junk_clean", "item_clk", null);
    return item;
  }

  public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
    // Multi-select starts only once. When it is already active, the long click is not consumed.
    if (!junkAdapter.isActionMode()) {
      // 开始多选
      ActionMode mode = actionMode = t(actionModeCallback);
      junkAdapter.actionMode = mode;
      Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "item_long_clk", null);
      return true;
    }
    return false;
  }

  public static boolean onIconLongClick(BaseQuickAdapter adapter, View view, int position) {
    switch (view.getId()) {
      case 2131296633:
        JunkItem item = (JunkItem) adapter.getItem(position);
        if (item != null) {
          // show settings
          v.D(view.getContext(), item.packageName);
          Analytics.Holder.INSTANCE.tracker.send("junk_clean", "icon_long_clk", null);
        } else {
          // A missing item leaves the long click unconsumed.
          return false;
        }
        return true;
      default:
        return false;
    }
  }

  public final void openGroupDetail(BaseQuickAdapter adapter, int position) {
    JunkGroup item = (JunkGroup) adapter.getItem(position);
    if (item != null) {
      String packageName = item.item.packageName;
      Intent intent = new Intent(this, MireRiaDetailActivity.class);
      intent.putExtra("pkg", packageName);
      IntentLauncher.launch(this, intent);
      Analytics.Holder.INSTANCE.tracker.send("junk_clean", "group_item_clk", null);
    }
  }

  public static boolean onGroupLongClick(BaseQuickAdapter adapter, View view, int position) {
    JunkGroup item = (JunkGroup) adapter.getItem(position);
    if (item != null) {
      String packageName = item.item.packageName;
      v.D(view.getContext(), packageName);
      Analytics.Holder.INSTANCE.tracker.send("junk_clean", "group_long_clk", null);
      return true;
    }
    return false;
  }

  public final void loadJunkData() {
    // list
    if (viewMode == 0) {
      disposables.b(
          e_2.m(JunkRepository.Holder.INSTANCE)
              .j(repository -> e_2.k(repository.getItems(65534, null)))
              .h(JunkItem::isValid)
              .u(MireRiaAdapter.COMPARATOR)
              .i(Schedulers.b)
              .d(AndroidSchedulers.mainThread())
              .f(ls -> {
                // An empty result shows the loading view, which displays the blocked count,
                // instead of an empty list.
                if (ls.size() > 0) {
                  // 切换 loading/content
                  setLoadingVisible(false, false);
                  setContentVisible(true);

                  junkAdapter.replaceData(ls);
                  binding.recyclerView.setAdapter(junkAdapter);
                  if (scrollHelper != null) {
                    scrollHelper.cancel();
                  }
                } else {
                  setLoadingVisible(true, false);
                  setContentVisible(false);
                }
                // 初次加载对象赋值
                if (totalSize == 0L) {
                  totalSize = ls.size();
                }
              }, e -> c.s.b.a.t0.a.A(MireRiaActivity.class.getSimpleName(), "", e)));
    } else {
      e_2 source = e_2.m(JunkRepository.Holder.INSTANCE)
          .j(repository -> e_2.k(repository.getItems(65534, null)));
      // 按包名分组
      Function keySelector = (Function<JunkItem, String>) item -> item.packageName;
      Function valueSelector = Functions.a;
      int bufferSize = j.a.c_2.a_5;
      ObjectHelper.requireNonNull(keySelector, "keySelector is null");
      ObjectHelper.requireNonNull(valueSelector, "valueSelector is null");
      ObjectHelper.verifyPositive(bufferSize, "bufferSize");
      disposables.b(
          new k_2<>(source, keySelector, valueSelector, bufferSize, false)
              .j(MireRiaActivity::toGroupItem)
              .u(MireRiaGroupAdapter.COMPARATOR)
              .i(Schedulers.b)
              .d(AndroidSchedulers.mainThread())
              .f(ls -> {
                if (ls.size() > 0) {
                  // 切换 loading/content
                  setLoadingVisible(false, false);
                  setContentVisible(true);
                  // 更新信息
                  groupAdapter.replaceData(ls);
                  binding.recyclerView.setAdapter(groupAdapter);
                  if (scrollHelper != null) {
                    scrollHelper.cancel();
                  }
                } else {
                  setLoadingVisible(true, false);
                  setContentVisible(false);
                }
                // 初次加载对象赋值
                if (totalSize == 0L) {
                  for (JunkGroup j : ls) {
                    // Group mode sums group sizes so totalSize counts items, as in list mode.
                    // Groups of 3 and 5 give 8.
                    totalSize += (long) j.count;
                  }
                }
              }, RxErrorHandler.INSTANCE));
    }
  }

  /**
   * Each group becomes one JunkGroup whose representative is its first item and whose count is the
   * group size. Five items from one package give a count of 5.
   */
  public static j.a.h_2 toGroupItem(j.a.q.a group) {
    return ((j.a.p.c.a) group.t())
      .a().n(ls -> new JunkGroup(ls.get(0), ls.size()));
  }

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
   * loadingDone false also hides the ad card. True keeps a card shown after a clean.
   */
  public final void setLoadingVisible(boolean visible, boolean loadingDone) {
    if (visible) {
      // The loading stub is inflated on first use only, so loadingText is set before it is read
      // below.
      if (!binding.loadingStub.isInflated()) {
        loadingView = binding.loadingStub.a.inflate();
        loadingText = loadingView.findViewById(2131296558);
      }
      // blockedCount is cached in a static field and reloaded from settings whenever it is 0.
      if (JunkRepository.blockedCount == 0L) {
        JunkRepository.blockedCount = AppSettings.getBlockedCount();
      }
      loadingText.setText(String.valueOf(JunkRepository.blockedCount));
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

  public final boolean bindAdCard(boolean hasAd) {
    // The card stub is inflated once; later calls reuse the views looked up here.
    if (!binding.adCardStub.isInflated()) {
      adCardView = binding.adCardStub.a.inflate();
      summaryText = adCardView.findViewById(2131296614);
      sizeText = adCardView.findViewById(2131296612);
      adContainer = adCardView.findViewById(R.id.ad_container);
      adContainer2 = adCardView.findViewById(2131296346);
      adContainer2.findViewById(2131296601)
          .setOnClickListener(this::onAdCloseClick);
    }

    summaryText.setText(Html.fromHtml(getString(2131689717, totalSize)));
    if (JunkRepository.blockedCount == 0L) {
      JunkRepository.blockedCount = AppSettings.getBlockedCount();
    }
    sizeText.setText(Html.fromHtml(
      getString(2131689716, JunkRepository.blockedCount,
        v.z(getApplicationContext(), AppSettings.getBlockedSize()))));

    adCardView.setVisibility(View.VISIBLE);

    boolean adShown = false;
    if (hasAd) {
      NativeAdSlot ad = null;
      NativeAdCache cache = NativeAdManager.getInstance().cache;
      if (cache != null) {
        ad = cache.get("nc_native_clean");
      }
      // The ad container is shown only for a slot that is ready. Otherwise it is hidden, so a
      // stale ad area never shows on the card.
      if (ad != null && ad.isReady()) {
        adShown = true;
        adContainer2.setVisibility(View.VISIBLE);
        NativeAdManager.showAd(adContainer, ad, this);
      } else {
        adContainer2.setVisibility(View.GONE);
      }
      adCardView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }

    return adShown;
  }

  public final boolean showInterstitialAd() {
    if (isFinishing()) {
      return false;
    }
    boolean show;
    if (AppSettings.isAdRemoved()) {
      boolean ad = bindAdCard(false);
      // With ads removed, bindAdCard(false) never reports an ad, so the loading view is always
      // shown here under the summary card.
      setLoadingVisible(!ad, false);
      show = false;
    } else {
      InterstitialAd ad = null;
      InterstitialAdCache cache = AdManager.getInstance().cache;
      if (cache != null) {
        ad = cache.get("nc_interstitial_clean_v2");
      }
      if (ad != null && ad.isReady()) {
        ad.show(new InterstitialShowListener(this, ad));
        show = true;
      } else {
        show = false;
      }
      boolean ad2 = bindAdCard(true);
      // The loading view appears only when no native ad filled the card. The return value reports
      // only the interstitial, which decides whether the rating dialog may follow.
      setLoadingVisible(!ad2, true);
    }
    setContentVisible(false);
    // 快捷退出: 3秒倒计时后关闭
    if (!launchedFromHome && AppSettings.isAutoExit()) {
      TimeUnit unit = TimeUnit.SECONDS;
      Scheduler scheduler = Schedulers.b;
      ObjectHelper.requireNonNull(unit, "unit is null");
      ObjectHelper.requireNonNull(scheduler, "scheduler is null");
      disposables.b(new l_2(Math.max(0L, 0L), Math.max(0L, 1L), unit, scheduler)
          .o(AndroidSchedulers.mainThread())
          .p(tick -> {
            // The countdown starts at 3: tick 0 shows 3 in the title, tick 3 shows 0 and closes
            // the screen. Any later tick is clamped to 0, so the title never shows a negative
            // number.
            long remaining = 3L - tick;
            if (remaining < 0L) {
              remaining = 0L;
            }
            if (getSupportActionBar() != null) {
              String name = String.format(Locale.US, "%s (%d)", getString(2131689657), remaining);
              getSupportActionBar().v(name);
            }
            if (remaining == 0L && !isFinishing()) {
              finish();
            }
          }, RxErrorHandler.INSTANCE));
    }
    return show;
  }

  public void onAdCloseClick(View view) {
    if (c.s.b.a.t0.a.J()) {
      v.G(this);
    } else {
      v.E(this, "remove_ads");
    }
    Analytics.Holder.INSTANCE.logAdEvent("ads_close", null, "nc_native_clean");
    adContainer2.setVisibility(View.GONE);
  }

  public final void showItemMenu(BaseQuickAdapter adapter, View view, int position) {
    switch (view.getId()) {
      case 2131296633:
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(2131558405);

        popup.setOnMenuItemClickListener(item -> {
          int itemId = item.getItemId();
          String pkgName;
          // The item is looked up when a menu entry is tapped, not when the popup opens. It may be
          // a JunkItem in list mode or a JunkGroup in group mode.
          Object junkData = adapter.getItem(position);
          if (junkData == null) {
            return false;
          }
          if (junkData instanceof JunkItem) {
            pkgName = ((JunkItem) junkData).packageName;
          } else {
            pkgName = ((JunkGroup) junkData).item.packageName;
          }
          if (itemId == 2131296338) {
            JunkRepository.getInstance().unblock(Arrays.asList(pkgName));
            ToastUtils.show(view.getContext().getApplicationContext(),
                view.getContext().getString(2131689703, pkgName), Toast.LENGTH_SHORT);
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "popup_unblock_clk", null);
          } else if (itemId == 2131296332) {
            v.D(this, pkgName);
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

  public static void onRatePositive(Context context, DialogInterface dialog, int which) {
    dialog.dismiss();
    MarketHelper.openAppPage(context);
    // Both rating answers mark the app as rated, so the dialog is not offered again.
    AppSettings.setRated();
    Analytics.Holder.INSTANCE.tracker.send("app_rater_pos_clk", null, null);
  }

  public static void onRateNegative(Context context, DialogInterface dialog, int which) {
    dialog.dismiss();
    i.a.a.b.a.a(context);
    AppSettings.setRated();
    Analytics.Holder.INSTANCE.tracker.send("app_rater_neg_clk", null, null);
  }

  public static void onRateLater(AlertDialog dialog, int notNowCount, View view) {
    dialog.dismiss();
    // 延迟
    AppSettings.setRateNotNowCount(notNowCount + 1);
    Analytics.Holder.INSTANCE.tracker.send("app_rater_later_clk", null, null);
  }

  public class ClickProxy {
  }
}
