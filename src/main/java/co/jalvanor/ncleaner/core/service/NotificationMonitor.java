/*
 * Acts as the system notification listener and feeds posted notifications into the shared
 * NotificationHub. onCreate registers this instance as the hub's monitor under the write lock,
 * then runs the tasks the hub queued meanwhile. onDestroy clears the registration only if it still
 * points to this instance. onNotificationPosted checks the registration under the read lock.
 * Clearable user notifications from other apps go to the dispatcher, and non-clearable ones go to
 * one handler only when the auto-hide setting is on.
 */
package co.jalvanor.ncleaner.core.service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.SparseArray;

import handler.NotificationHandler;

import hub.NotificationHandlers;
import hub.NotificationHub;

import logging.Logger;

import logging.AppLog;

import prefs.PrefsStore;

import app.util.NotificationUtils;

public class NotificationMonitor extends NotificationListenerService {

    @Override
    public void onCreate() {

        super.onCreate();
        Logger.log(this, "into onCreate");

        final NotificationHub notificationHub = NotificationHub.Holder.INSTANCE;

        try {
            // The monitor field is written only under the write lock, so onNotificationPosted
            // reads it consistently under the read lock.
            notificationHub.lock.writeLock().lock();
            notificationHub.monitor = this;
        }
        finally {
            notificationHub.lock.writeLock().unlock();
        }

        // Run the tasks that were queued while no listener was attached
        while (true) {
            // Tasks run on this thread in poll order until poll returns null; a task that throws
            // ends the loop and leaves the later tasks queued.
            Runnable pendingTask = notificationHub.pendingTasks.poll();
            if (pendingTask == null) {
                return;
            }
            pendingTask.run();
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        Logger.log(this, "into destroy");
        final NotificationHub notificationHub = NotificationHub.Holder.INSTANCE;
        try {
            notificationHub.lock.writeLock().lock();
            // onCreate sets the monitor for any instance, so only a matching reference is cleared,
            // together with the connected flag.
            if (notificationHub.monitor == this) {
                notificationHub.monitor = null;
                notificationHub.connected = false;
            }
        }
        finally {
            notificationHub.lock.writeLock().unlock();
        }
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        NotificationHub.Holder.INSTANCE.connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        NotificationHub.Holder.INSTANCE.connected = false;
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {

        final NotificationHub notificationHub = NotificationHub.Holder.INSTANCE;

        final boolean hubConnected;
        try {
            notificationHub.lock.readLock().lock();
            // Only the registration is checked here, not the connected flag.
            hubConnected = notificationHub.monitor != null;
        }
        finally {
            notificationHub.lock.readLock().unlock();
        }

        if (hubConnected && (!NotificationUtils.isOwnNotification(sbn))) {

            if (NotificationUtils.isClearable(sbn)) {
                if (NotificationUtils.isUserNotification(sbn)) {
                    NotificationHandlers.Holder.INSTANCE.dispatch(sbn);
                }
            }
            else {
                boolean autoHide = false;
                try {
                    // A failure reading the setting is logged and treated as off.
                    autoHide = PrefsStore.Holder.INSTANCE.getBoolean("sh_auto_hide_after_reboot", false);
                }
                catch (Exception e) {
                    AppLog.e(e, "Get sh_auto_hide_after_reboot");
                }

                if (autoHide) {
                    final SparseArray<NotificationHandler> handlers = NotificationHandlers.handlers;
                    // The handler stored under key 65532 is called with code 1 and the
                    // notification.
                    handlers.get(65532).handle(1, sbn);
                }
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
