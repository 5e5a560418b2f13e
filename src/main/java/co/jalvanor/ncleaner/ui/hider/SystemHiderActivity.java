package co.jalvanor.ncleaner.ui.hider;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import analytics.Analytics;
import app.base.cleaner.data.model.SBN;
import app.base.cleaner.data.notification.NotificationCenter;
import app.base.cleaner.data.notification.store.EntryStore;
import app.base.cleaner.data.notification.store.StoreEntry;
import app.base.cleaner.databinding.SystemHiderBinding;
import app.base.cleaner.prefs.Prefs;
import base.BaseActivity;
import app.base.cleaner.util.AppUtils;
import app.util.ListenerAdapter;
import app.base.cleaner.util.SystemUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows active ongoing notifications from other apps as visible items and snoozed or stored ones
 * as hidden items. A click switches an item between the two states.
 */
public class SystemHiderActivity extends BaseActivity {
    public SystemHiderBinding binding;
    public SystemHiderAdapter adapter;

    public j.a.n.a disposables = new j.a.n.a();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(getLayoutInflater(), 2131492900, null, false);
        setContentView(binding.getRoot());
        q().o(true);

        binding.progress.setVisibility(View.VISIBLE);

        adapter = new SystemHiderAdapter(2131492939, new ArrayList<>());
        adapter.setOnItemClickListener(this::toggleItemHidden);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which adds a new load to disposables on every resume.
        disposables.d();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationListenerService ns = NotificationCenter.Holder.INSTANCE.getListenerService();
        // Stays empty when the listener service is not connected or getSnoozedNotifications throws
        // SecurityException, so the list still loads without snoozed items.
        StatusBarNotification[] snoozeNotifications = new StatusBarNotification[0];
        if (ns != null) {
            try {
                snoozeNotifications = ns.getSnoozedNotifications();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Snoozed notifications are the ones already hidden
        j.a.e_2<SBN> hiddenItems = j.a.e_2.k(snoozeNotifications)
                .n(n -> {
                    // 65532 is the same store id passed to getStore and StoreEntry below; all of
                    // them must match.
                    SBN sbn = new SBN(65532, n);
                    sbn.hidden = true;
                    return sbn;
                })
                .i(this::hasAppName);
        // Hidden items kept in the store
        EntryStore store = (EntryStore) NotificationCenter.Holder.INSTANCE.getStore(65532);
        List<SBN> stored;
        try {
            // Payloads are copied into a separate list under the read lock, so the lock is
            // released before the list is used. Entries with a null payload are skipped.
            store.lock.readLock().lock();
            stored = new ArrayList<>(store.entries.size());
            for (StoreEntry entry : store.entries.values()) {
                if (entry.payload != null) {
                    stored.add((SBN) entry.payload);
                }
            }
        } finally {
            store.lock.readLock().unlock();
        }
        j.a.e_2<SBN> all = hiddenItems.g(j.a.e_2.k(stored.toArray(new SBN[0])));
        disposables.b(j.a.e_2.k(NotificationCenter.Holder.INSTANCE.getActiveNotifications())
                .n(n -> {
                    SBN sbn = new SBN(65532, n);
                    sbn.hidden = false;
                    return sbn;
                })
                .i(this::isHideable)
                .g(all)
                .h(SBN::getPackageKey)
                .t()
                .i(j.a.s.a.c_4)
                .d(j.a.m.a.a.a())
                .f(
                        items -> {
                            binding.empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                            binding.progress.setVisibility(View.GONE);
                            adapter.setNewData(items);
                        },
                        err -> {
                            c.s.b.a.t0.a.A(SystemHiderActivity.class.getSimpleName(), "", err);
                            binding.progress.setVisibility(View.GONE);
                            binding.empty.setVisibility(View.VISIBLE);
                        }));
    }

    /**
     * False for a null or empty app name.
     */
    public final boolean hasAppName(SBN sbn) {
        return !TextUtils.isEmpty(sbn.getAppName());
    }

    /**
     * Hiding snoozes the notification, stores the item and adds its package to the "sh_black"
     * list. Showing reverses all three steps. The hidden flag is changed in place on the adapter's
     * own item.
     */
    public void toggleItemHidden(BaseQuickAdapter adapter, View view, int position) {
        SBN sbn = (SBN) this.adapter.getItem(position);
        if (sbn != null) {
            if (!sbn.hidden) {
                SystemUtils.snooze(sbn.key);
                sbn.hidden = true;
                String pkg = sbn.getPackageKey();
                NotificationCenter.Holder.INSTANCE.getStore(65532).add(new StoreEntry(pkg, 3, 65532, sbn));
                ArrayList<String> set = new ArrayList<>(1);
                set.add(pkg);
                Prefs.addToList("sh_black", set);
                Analytics.get().logEvent("system_hide", sbn.getAppName());
                ToastUtils.show(this, getString(2131689780, sbn.getAppName()), 0);
            } else {
                SystemUtils.unsnooze(sbn.key);
                sbn.hidden = false;
                String pkg = sbn.getPackageKey();
                // Uses the same pkg, 3 and 65532 as the add above, so both calls address the same
                // entry.
                NotificationCenter.Holder.INSTANCE.getStore(65532).remove(new StoreEntry(pkg, 3, 65532));
                ArrayList<String> set = new ArrayList<>(1);
                set.add(pkg);
                Prefs.removeFromList("sh_black", set);
                ToastUtils.show(this, getString(2131689781), 0);
            }
            // The row is redrawn after 500 ms, using the click-time position, so it shows the
            // updated hidden flag.
            ListenerAdapter.getInstance().handler
                    .postDelayed(() -> this.adapter.notifyItemChanged(position), 500L);
        }
    }

    /**
     * Only notifications from other packages with FLAG_ONGOING_EVENT set qualify. For example,
     * flags 0x22 (ongoing and no-clear) pass, while 0x10 (auto-cancel only) fails.
     */
    public boolean isHideable(SBN sbn) {
        return !TextUtils.equals(AppUtils.getOwnPackageName(this), sbn.packageName)
                && (sbn.notification != null
                    && (sbn.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
