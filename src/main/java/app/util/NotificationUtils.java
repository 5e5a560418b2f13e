/*
 * Classifies status-bar notifications and acts on them through the app's listener service.
 * isUserNotification keeps only entries with a title or subtitle that are not group summaries,
 * foreground services or blocked. isOwnNotification picks out the app's own junk notification by
 * package and ID. snoozeNotification hides one for a very long time, and
 * isNotificationListenerEnabled reads the secure setting that lists enabled listeners.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import logging.AppLog;
import app.storage.JunkItem;
import hub.NotificationHub;
import notifier.JunkNotifier;

public class NotificationUtils {
	public static final int NO_FLAGS = 0;

	static {
		new AtomicInteger(10000);
	}

	// 判断是否是要显示的通知
	public static boolean isUserNotification(StatusBarNotification sbn) {
		// Missing notifications and empty package names are rejected before a JunkItem is built
		// from them.
		if (sbn == null || sbn.getNotification() == null || TextUtils.isEmpty(sbn.getPackageName())) {
			return false;
		}

		// check if notification is complete
		JunkItem item = new JunkItem(65534, sbn);
		if ((TextUtils.isEmpty(item.title) && TextUtils.isEmpty(item.subtitle)) || item.groupSummary || item.foregroundService || item.blocked) {
			return false;
		}

		return true;
	}

	// 判断是否是应用自身需要显示的通知
	public static boolean isOwnNotification(StatusBarNotification sbn) {
		// Both the package and the fixed notification ID must match, so other notifications from
		// this app don't count.
		return (sbn != null && "co.jalvanor.ncleaner".equals(sbn.getPackageName()) && sbn.getId() == JunkNotifier.NOTIFICATION_ID);
	}

	@TargetApi(Build.VERSION_CODES.O)
	public static void snoozeNotification(StatusBarNotification sbn) {
		NotificationListenerService notificationService = NotificationHub.Holder.INSTANCE.getService();
		// With no connected service in the hub, the call does nothing.
		if (notificationService == null) {
			return;
		}

		// The int part 10 * 1000 * 1000 = 10,000,000 fits before being widened by the long factor,
		// giving 10^13 ms, about 317 years. Failures are logged, not rethrown.
		try {
			// Snooze until a time
			notificationService.snoozeNotification(sbn.getKey(), (10 * 1000 * 1000 * 1000000L)); // 现在开始，睡10万亿毫秒
		} catch (Exception e) {
			AppLog.e(e);
		}
	}

	public static boolean isClearable(StatusBarNotification sbn) {
		return (sbn != null && sbn.isClearable());
	}

	/**
	 * Check to see if the notification listener setting is on.
	 *
	 * @param context     Context
	 * @param packageName Notification listener package
	 * @return true for on, false otherwise.
	 */
	public static boolean isNotificationListenerEnabled(Context context, String packageName) {
		// The value is a colon-separated list of flattened component names such as
		// "a.b/.Svc:c.d/.Other". Null or empty means no listener is enabled, giving false.
		String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

		if (!TextUtils.isEmpty(listeners)) {
			String[] listenerNames = listeners.split(":");

			// 对指定的包名进行服务解析
			for (String listener : listenerNames) {
				// Entries that can't be parsed give null and are skipped.
				ComponentName component = ComponentName.unflattenFromString(listener);

				if (component != null && TextUtils.equals(packageName, component.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}
}
