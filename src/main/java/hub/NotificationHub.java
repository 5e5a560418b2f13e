/*
 * Central access to the attached NotificationListenerService. The listener reference is read under
 * the read half of lock, so callers get either the service or null. refresh sends the
 * notifications already showing through NotificationHandlers' dispatch. dismissItems cancels the
 * cleaned items, clears them from BlockHistoryCache and BlockHistoryDb, adds their sizes to the
 * cleaned total and rebuilds the JunkNotifier summary.
 */
package hub;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.storage.BlockHistoryCache;
import app.storage.JunkItem;
import app.util.NotificationUtils;
import handler.NotificationHandler;
import co.jalvanor.ncleaner.core.db.BlockHistoryDb;
import logging.AppLog;
import handler.NotificationStore;
import notifier.JunkNotifier;
import settings.JunkCleanSettings;

/**
 * Holds the attached notification listener ({@code monitor}, under {@code lock}) and the tasks
 * that wait for it, and removes cleaned items.
 */
public class NotificationHub {

    public static class Holder {
        public static final NotificationHub INSTANCE = new NotificationHub();
    }

    /**
     * getService holds the read lock, so no read overlaps a holder of the write lock.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public NotificationListenerService monitor;
    /** true between onListenerConnected and onListenerDisconnected */
    public boolean connected;
    /**
     * A concurrent queue, so tasks can be offered and polled from different threads.
     */
    public final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    public long lastRebindTime;

    /** The attached listener, or null. */
    public NotificationListenerService getService() {
        lock.readLock().lock();
        try {
            return monitor;
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean isRunning() {
        // Needs both an attached listener and the connected flag; either one alone gives false.
        return getService() != null && connected;
    }

    public StatusBarNotification[] getActiveNotifications() {
        NotificationListenerService service = getService();
        if (service != null) {
            try {
                StatusBarNotification[] active = service.getActiveNotifications();
                if (active != null) return active;
            } catch (Exception e) {
                AppLog.e(e, "getActiveNotifications");
            }
        }
        // Reached when there is no service, when the result is null or when the call threw, so
        // callers always get an array they can loop over.
        return new StatusBarNotification[0];
    }

    public NotificationHandler getHandler(int type) {
        return NotificationHandlers.handlers.get(type);
    }

    public NotificationStore getStore(int type) {
        return getHandler(type).store;
    }

    /** Runs the notifications already showing through the same filter as newly posted ones. */
    public void refresh() {
        NotificationListenerService service = getService();
        if (service == null) return;
        for (StatusBarNotification sbn : getActiveNotifications()) {
            if (NotificationUtils.isOwnNotification(sbn)) continue;
            if (NotificationUtils.isClearable(sbn) && NotificationUtils.isUserNotification(sbn)) {
                NotificationHandlers.Holder.INSTANCE.dispatch(sbn);
            }
        }
    }

    /**
     * Cleans the items: cancels those still showing, drops them from the cache and deletes their
     * history rows, adds their sizes to the cleaned total, then updates the junk summary
     * notification.
     */
    public void dismissItems(List<JunkItem> items) {
        NotificationListenerService service = getService();
        List<String> keys = new ArrayList<>(items.size());
        long size = 0;
        for (JunkItem item : items) {
            // Sizes are summed before the key check, so an item with an empty key still counts.
            // Example: sizes 100 and 200, the second without a key, give a size of 300 and one
            // key.
            size += item.size;
            String key = item.getKey();
            if (TextUtils.isEmpty(key)) continue;
            keys.add(key);
            // Only items carrying a StatusBarNotification are cancelled. A failed cancel is
            // logged, and the item is still removed from the cache and the database.
            if (service != null && item.sbn != null) {
                try {
                    service.cancelNotification(key);
                } catch (Exception e) {
                    AppLog.e(e, "cancel %s", key);
                }
            }
            HashMap<String, JunkItem> cached = BlockHistoryCache.InstanceHolder.instance.getOrCreateMap(item.type);
            // HashMap is not thread-safe, so the removal holds the map's own monitor.
            synchronized (cached) {
                cached.remove(key);
            }
        }
        // One batch delete after the loop, covering every key collected.
        BlockHistoryDb.InstanceHolder.instance.delete(keys);
        JunkCleanSettings.addCleanedSize(size);
        // Runs last, so the summary is built from the updated cache, database and total.
        JunkNotifier.update();
    }
}
