package app.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Build;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import logging.AppLog;

/**
 * Implements several single-method callbacks; the behaviour of each instance is chosen by {@link #kind}.
 */
public final class PurchaseDispatcher implements Function, Consumer {

	public static final PurchaseDispatcher configGetter = new PurchaseDispatcher(0);
	public static final PurchaseDispatcher purchaseIdMapper = new PurchaseDispatcher(1);
	public static final PurchaseDispatcher dbOpenErrorMapper = new PurchaseDispatcher(3);
	public static final PurchaseDispatcher cursorCountCheck = new PurchaseDispatcher(4);
	public static final PurchaseDispatcher notificationReader = new PurchaseDispatcher(5);
	public static final PurchaseDispatcher channelReader = new PurchaseDispatcher(6);
	public final int kind;

	public PurchaseDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public Object apply(Object arg) {
		// Only kinds 0 and 5 have their own branch. Every other kind takes the default
		// branch and must be given a Cursor.
		switch (kind) {
			case 0:
				JunkItem junkItem = (JunkItem) arg;
				return junkItem.tag;
			case 5:
				List frameList = (List) arg;
				return Observable.fromIterable(frameList);
			default:
				Cursor cursor = (Cursor) arg;
				// True when the cursor has at least one row. The cursor position is not moved.
				return cursor.getCount() > 0;
		}
	}

	@Override
	public void accept(Object v) {
		switch (kind) {
			default:
				// Logs the throwable whatever the kind.
				AppLog.e((Throwable) v);
		}
	}

	public String extract(Object v) {
		Context context = (Context) v;
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// ApplicationInfo.minSdkVersion exists only from API 24. Below that, or without
		// application info, the result is an empty string.
		return (applicationInfo != null && Build.VERSION.SDK_INT >= 24) ?
				String.valueOf(applicationInfo.minSdkVersion) : "";
	}
}
