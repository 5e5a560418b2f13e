package app.storage;

import android.database.Cursor;
import android.view.View;

import analytics.Analytics;

import app.compat.AppUtilsKt;

import co.jalvanor.ncleaner.core.db.BlockHistoryEntity;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

/**
 * Implements several single-method callbacks; the behaviour of each instance is chosen by {@link #kind}.
 */
public final class KindDispatcher implements Function, BaseQuickAdapter.OnItemChildLongClickListener, Consumer {

	public static final KindDispatcher blockHistoryMapper = new KindDispatcher(0);
	public static final KindDispatcher zeroOnError = new KindDispatcher(1);
	public static final KindDispatcher blobConcatenator = new KindDispatcher(2);
	public static final KindDispatcher settingValue = new KindDispatcher(3);
	public static final KindDispatcher settingValueAlt = new KindDispatcher(4);
	public static final KindDispatcher lockTimeoutMapper = new KindDispatcher(5);
	public final int kind;

	public KindDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public Object apply(Object arg) {
		// Only kinds 0, 1, 3 and 4 have their own branch. Every other kind takes the default
		// branch and must be given a Cursor.
		switch (kind) {
			case 0:
				BlockHistoryEntity blockHistoryEntity = (BlockHistoryEntity) arg;
				// TIME is unboxed with longValue(), so a null time throws NullPointerException.
				return new JunkItem(65534,
					blockHistoryEntity.modelProxy.get(BlockHistoryEntity.PKG),
					blockHistoryEntity.modelProxy.get(BlockHistoryEntity.TITLE),
					blockHistoryEntity.modelProxy.get(BlockHistoryEntity.DES),
					blockHistoryEntity.modelProxy.get(BlockHistoryEntity.TIME).longValue(),
					blockHistoryEntity.modelProxy.get(BlockHistoryEntity.UUID));
			case 1:
				Throwable ignored = (Throwable) arg;
				return 0;
			case 3:
				NcSettingAdapter.AppEntry item = (NcSettingAdapter.AppEntry) arg;
				return item.packageName;
			case 4:
				NcSettingAdapter.AppEntry itemAlt = (NcSettingAdapter.AppEntry) arg;
				return itemAlt.packageName;
			default:
				Cursor cursor = (Cursor) arg;
				// Concatenate the blobs of all rows into a single array
				List<byte[]> list = new ArrayList<>();
				int k = 0;
				// Two passes: the first sums the blob lengths to size the result, the second
				// copies each blob at the running offset. Blobs of 3 and 5 bytes give an 8-byte
				// array, with the second blob at offset 3. An empty cursor yields an empty array.
				// A null blob in column 0 throws at image.length.
				while(cursor.moveToNext()) {
					byte[] image = cursor.getBlob(0);
					list.add(image);
					k += image.length;
				}
				byte[] result = new byte[k];
				int l = 0;

				for(int i = 0; i < list.size(); i++) {
					byte[] array = list.get(i);
					System.arraycopy(array, 0, result, l, array.length);
					l += array.length;
				}

				return result;
		}
	}

	@Override
	public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
		// Only a long click on the child view with this id, with a non-null item, is consumed.
		// Anything else returns false, so the adapter's default handling continues.
		if (view.getId() == 2131231246) {
			JunkItem junkItem = (JunkItem) adapter.getItem(position);
			if (junkItem != null) {
				AppUtilsKt.openNotificationSettings(view.getContext(), junkItem.packageName);
				Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "icon_long_clk", null);
				return true;
			}
		}
		return false;
	}

	@Override
	public void accept(Object v) {
		// Logs the throwable whatever the kind.
		AppLog.e((Throwable) v);
	}
}
