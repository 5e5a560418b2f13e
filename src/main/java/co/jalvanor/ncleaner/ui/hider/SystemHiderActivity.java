/*
 * Lists notifications that can be hidden and lets the user hide or unhide each one with a tap. On
 * each resume it builds one list from three sources, in this order: active ongoing notifications
 * from other apps (shown as not hidden), snoozed notifications that have a title, and items held
 * in store 65532 (both shown as hidden). The list is deduplicated by key and the first copy wins,
 * so an active notification outranks a hidden entry with the same key. A tap either passes the
 * notification to NotificationUtils.snoozeNotification, adds a rule and adds its key under
 * "sh_black", or reverses those three steps.
 */
package co.jalvanor.ncleaner.ui.hider;

import android.app.Notification;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import analytics.Analytics;
import app.storage.JunkItem;
import co.jalvanor.ncleaner.R;
import hub.NotificationHub;
import handler.NotificationStore;
import handler.FilterRule;
import databinding.SystemHiderBinding;
import settings.JunkCleanSettings;
import base.BaseActivity;
import app.util.NotificationUtils;
import app.util.ListenerAdapter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.AppLog;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemHiderActivity extends BaseActivity {
    public SystemHiderBinding binding;
    public SystemHiderAdapter adapter;

    /**
     * Holds the load started in onResume; onPause clears it, so a result arriving after the screen
     * leaves the foreground never reaches the views.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SystemHiderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The spinner stays up until the first load in onResume succeeds or fails.
        binding.progress.setVisibility(View.VISIBLE);

        adapter = new SystemHiderAdapter();
        adapter.setOnItemClickListener(this::toggleItemHidden);
        binding.recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        binding.recycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        binding.recycler.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationListenerService service = NotificationHub.Holder.INSTANCE.getService();
        // Defaults to an empty array, so with no listener service or a SecurityException the
        // snoozed source adds nothing and the list comes from the other two sources.
        StatusBarNotification[] snoozedNotifications = new StatusBarNotification[0];
        if (service != null) {
            try {
                snoozedNotifications = service.getSnoozedNotifications();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Snoozed notifications are the ones already hidden
        Observable<JunkItem> hiddenItems = Observable.fromArray(snoozedNotifications)
                .map(n -> {
                    // 65532 is the same store id passed to getStore and FilterRule below; all of
                    // them must match.
                    JunkItem item = new JunkItem(65532, n);
                    item.hidden = true;
                    return item;
                })
                .filter(this::hasAppName);
        // Hidden items kept in the store
        NotificationStore store = NotificationHub.Holder.INSTANCE.getStore(65532);
        List<JunkItem> stored;
        try {
            // The read lock is held only while copying entries that have an item; the copy lets
            // the stream run later on the io thread without the lock.
            store.lock.readLock().lock();
            stored = new ArrayList<>(store.records.size());
            for (FilterRule entry : store.records.values()) {
                if (entry.item != null) {
                    stored.add((JunkItem) entry.item);
                }
            }
        } finally {
            store.lock.readLock().unlock();
        }
        // Snoozed items come before stored ones, so when both hold the same key the snoozed copy
        // is kept.
        Observable<JunkItem> all = hiddenItems.concatWith(Observable.fromArray(stored.toArray(new JunkItem[0])));
        // The mapping, filtering, deduplication and list building run on the io thread, and the
        // views are updated on the main thread; the active notifications come first so they win
        // the key deduplication.
        disposables.add(Observable.fromArray(NotificationHub.Holder.INSTANCE.getActiveNotifications())
                .map(n -> {
                    JunkItem item = new JunkItem(65532, n);
                    item.hidden = false;
                    return item;
                })
                .filter(this::isHideable)
                .concatWith(all)
                .distinct(JunkItem::getKey)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        items -> {
                            // The empty view shows only when all three sources yield nothing after
                            // filtering.
                            binding.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                            binding.progress.setVisibility(View.GONE);
                            adapter.setNewData(items);
                        },
                        err -> {
                            // On failure the adapter keeps its previous data and only the empty
                            // view is shown.
                            AppLog.tag(SystemHiderActivity.class.getSimpleName()).e(err, "");
                            binding.progress.setVisibility(View.GONE);
                            binding.emptyView.setVisibility(View.VISIBLE);
                        }));
    }

    /**
     * Drops snoozed entries whose title is null or empty; it does not filter stored or active
     * items.
     */
    public final boolean hasAppName(JunkItem item) {
        return !TextUtils.isEmpty(item.title);
    }

    /**
     * Chooses the branch from the item's current hidden flag, so repeated taps alternate. In both
     * branches the row is redrawn 500 ms later through the shared handler, using the position
     * captured at the time of the tap.
     */
    public void toggleItemHidden(BaseQuickAdapter adapter, View view, int position) {
        JunkItem item = this.adapter.getItem(position);
        if (item != null) {
            if (!item.hidden) {
                NotificationUtils.snoozeNotification(item.sbn);
                item.hidden = true;
                String key = item.getKey();
                NotificationHub.Holder.INSTANCE.getHandler(65532).addRule(new FilterRule(key, 3, 65532, item));
                ArrayList<String> keys = new ArrayList<>(1);
                keys.add(key);
                JunkCleanSettings.addPackages("sh_black", keys);
                Analytics.Holder.INSTANCE.tracker.logEvent("system_hide", item.title, null);
                ToastUtils.showToast(this, getString(R.string.sh_system_noti_hidden, item.title), 0);
            } else {
                // Snoozed for 1 s, so the system posts it again.
                NotificationListenerService service = NotificationHub.Holder.INSTANCE.getService();
                // With no service the system is not asked to re-post the notification, but the
                // flag, rule and setting are still cleared.
                if (service != null) service.snoozeNotification(item.getKey(), 1000L);
                item.hidden = false;
                String key = item.getKey();
                // Uses the same key, 3 and 65532 as the add above, so both calls address the same
                // entry.
                NotificationHub.Holder.INSTANCE.getHandler(65532).removeRule(new FilterRule(key, 3, 65532));
                ArrayList<String> keys = new ArrayList<>(1);
                keys.add(key);
                JunkCleanSettings.removePackages("sh_black", keys);
                ToastUtils.showToast(this, getString(R.string.sh_unhidden), 0);
            }
            ((Handler) ListenerAdapter.getInstance().handler)
                    .postDelayed(() -> this.adapter.notifyItemChanged(position), 500L);
        }
    }

    /**
     * True only for another app's notification with FLAG_ONGOING_EVENT set; a null notification
     * gives false. Example: flags containing the ongoing bit from a different package give true,
     * while the same flags from this app give false.
     */
    public boolean isHideable(JunkItem item) {
        return !TextUtils.equals(getPackageName(), item.packageName)
                && (item.notification != null
                    && (item.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
