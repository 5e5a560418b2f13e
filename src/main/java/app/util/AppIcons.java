/*
 * Turns a package's app icon into a Bitmap, caching results in one process-wide LRU cache keyed by
 * package name and sized in kilobytes. getAppIcon checks the cache, falls back to loadAppIcon,
 * draws non-bitmap drawables onto a canvas and caches each non-null result. The class also reads
 * app labels, empties the cache, checks platform versions and asks NotificationUtils whether this
 * app's listener is enabled.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import android.util.LruCache;

import co.jalvanor.ncleaner.main.NCleanerApplication;

public class AppIcons {
	public static LruCache<String, Bitmap> iconCache;

	// 根据Drawable提供的信息，创建Bitmap对象。返回的Bitmap有可能为null，需要处理
	public static Bitmap getAppIcon(Context context, String packageName, int defaultIconRes) {
		// getIconCache creates the cache on first use.
		Bitmap bmp = getIconCache().get(packageName);

		if (bmp == null) {
			Drawable icon = loadAppIcon(context, packageName, defaultIconRes);

			if (icon instanceof BitmapDrawable)
				bmp = ((BitmapDrawable) icon).getBitmap();
			else
				try {
					// Drawables with no intrinsic size report zero or less here; they are drawn
					// into a 1x1 bitmap instead.
					if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0)
						bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
					else
						bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bmp);
					// Bounds equal to the canvas make the drawable scale to fill the whole bitmap.
					icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					icon.draw(canvas);
				} catch (OutOfMemoryError ex) {
					bmp = null;
				}

			// LruCache takes no null values: a failed icon is not cached.
			if (bmp != null) getIconCache().put(packageName, bmp);
		}

		return bmp;
	}

	public static LruCache<String, Bitmap> getIconCache() {
		if (iconCache == null) {
			// The long is cast to int before dividing: with maxMemory 256 MB, 262144 KB / 8 =
			// 32768, so icons may fill up to 32 MB.
			int cacheSizeKb = ((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8;

			iconCache = new LruCache<String, Bitmap>(cacheSizeKb) {
				// Entries are weighed in whole kilobytes, so a bitmap under 1024 bytes, such as a
				// 1x1 ARGB_8888 one at 4 bytes, counts as 0.
				@Override
				public int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}
			};
		}

		return iconCache;
	}

	// 通过相应的包名取得图标，如果取得为空，使用默认的
	public static Drawable loadAppIcon(Context context, String packName, int defaultIcon) {
		Drawable icon;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(packName, 0);
			icon = info.applicationInfo.loadIcon(pm);
		} catch (Throwable e) {
			// Any failure, including an unknown package, gives the default resource instead.
			icon = context.getResources().getDrawable(defaultIcon);
		}
		return icon;
	}

	public static String getAppLabel(String packName) {
		// Uses the application singleton rather than a caller's context.
		PackageManager pm = NCleanerApplication.instance.getPackageManager();
		String label = "";
		try {
			// An unknown package or a failed lookup leaves the label as an empty string.
			ApplicationInfo appInfo = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA);
			// 得到应用名
			label = pm.getApplicationLabel(appInfo).toString();
		} catch (Exception e) {
			// 不处理，返回空
		}
		return label;
	}

	/**
	 * Does nothing before the cache exists. Evicting keeps the same cache object for later use.
	 */
	public static void clearIconCache() {
		if (iconCache != null) {
			iconCache.evictAll();
		}
	}

	public static boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isOreoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isAndroid13OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
	}

	public static boolean isAndroid10OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	public static boolean isNotificationListenerEnabled(Context context) {
		// Checks for this app's own package among the enabled listeners.
		return NotificationUtils.isNotificationListenerEnabled(context, context.getPackageName());
	}
}
