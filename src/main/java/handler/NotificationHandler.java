/*
 * Each handler owns a NotificationStore of rules keyed by value. Changes take the store's write
 * lock and reads take its read lock, so edits and lookups from different threads do not
 * interleave. handle() looks a posted notification up with find(), then either snoozes it for the
 * hider or records and cancels it for the cleaner.
 */
package handler;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.storage.BlockHistoryCache;
import app.storage.JunkItem;
import app.util.NotificationUtils;
import hub.NotificationHub;
import co.jalvanor.ncleaner.core.db.BlockHistoryDb;
import logging.AppLog;
import notifier.JunkNotifier;
import settings.JunkCleanSettings;

/**
 * The rules of one feature and what it does with a notification. Type 65534 (junk cleaner): a
 * package with a rule of action 1 is let through, any other notification is stored in the block
 * history and cancelled. Type 65532 (system hider): a notification whose key has a rule is snoozed
 * and kept as the rule's item.
 */
public class NotificationHandler {
    public final int type;
    public final NotificationStore store = new NotificationStore();

    public NotificationHandler(int type) {
        this.type = type;
    }

    public void clear() {
        store.lock.writeLock().lock();
        try {
            store.records.clear();
        } finally {
            store.lock.writeLock().unlock();
        }
    }

    /** Adds the rule, replacing any rule for the same value. Empty values are skipped. */
    public void addRule(FilterRule rule) {
        // A null or empty value is not stored, so it never becomes a key of the map.
        if (TextUtils.isEmpty(rule.value)) return;
        store.lock.writeLock().lock();
        try {
            // Putting an existing key replaces the old rule but keeps its place in the
            // LinkedHashMap order.
            store.records.put(rule.value, rule);
        } finally {
            store.lock.writeLock().unlock();
        }
    }

    public void removeRule(FilterRule rule) {
        store.lock.writeLock().lock();
        try {
            FilterRule old = store.records.get(rule.value);
            // The rule is removed only when the stored one equals the given one in value, action
            // and type; a rule with the same value but another action stays.
            if (rule.equals(old)) store.records.remove(rule.value);
        } finally {
            store.lock.writeLock().unlock();
        }
    }

    /** A black-list entry: the value loses any rule that lets it through. */
    public void addBlocked(FilterRule rule) {
        removeRule(rule);
    }

    public FilterRule find(String value) {
        store.lock.readLock().lock();
        try {
            return store.records.get(value);
        } finally {
            store.lock.readLock().unlock();
        }
    }

    /** The rules that let a value through (action 1). */
    public List<FilterRule> getEntries() {
        store.lock.readLock().lock();
        try {
            List<FilterRule> list = new ArrayList<>();
            for (FilterRule r : store.records.values()) {
                if (r.action == 1) list.add(r);
            }
            return list;
        } finally {
            store.lock.readLock().unlock();
        }
    }

    /** action 1: a notification was posted. */
    public void handle(int action, StatusBarNotification sbn) {
        if (type == 65532) {
            FilterRule rule = find(sbn.getKey());
            if (rule == null) return;
            JunkItem item = new JunkItem(65532, sbn);
            item.hidden = true;
            // For the hider, the rule keeps the latest hidden item, so a later notification with
            // the same key replaces the earlier one.
            rule.item = item;
            NotificationUtils.snoozeNotification(sbn);
            return;
        }
        // This check comes after the hider branch, so turning the cleaner off does not stop
        // hiding.
        if (!JunkCleanSettings.isEnabled()) return;
        FilterRule rule = find(sbn.getPackageName());
        // A package with no rule, or with a rule whose action is not 1, falls through and is
        // blocked.
        if (rule != null && rule.action == 1) return;
        JunkItem item = new JunkItem(type, sbn);
        item.blocked = true;
        BlockHistoryDb.InstanceHolder.instance.insert(item);
        HashMap<String, JunkItem> cached = BlockHistoryCache.InstanceHolder.instance.getOrCreateMap(type);
        // The cached map is shared, so writes lock on the map itself; a second item with the same
        // key replaces the first.
        synchronized (cached) {
            cached.put(item.getKey(), item);
        }
        NotificationListenerService service = NotificationHub.Holder.INSTANCE.getService();
        // With no connected listener service, the item is still recorded and reported, but the
        // notification itself is not cancelled.
        if (service != null) {
            try {
                service.cancelNotification(sbn.getKey());
            } catch (Exception e) {
                AppLog.e(e, "cancel %s", sbn.getKey());
            }
        }
        JunkNotifier.changed();
    }

    /** action 2: the user cleaned the item; it leaves the history. */
    public void onItemRemoved(int action, JunkItem item) {
        NotificationHub.Holder.INSTANCE.dismissItems(Collections.singletonList(item));
    }
}
