package app.storage;

import android.database.Cursor;
import android.view.View;

import analytics.Analytics;

import app.compat.AppUtilsKt;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.core.db.BlockHistoryEntity;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import android.content.Context;
import android.util.JsonReader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import database.DatabaseHelper;
import java.io.IOException;
import persistence.StorageFlags;
import report.ReportJsonParser;
*/

/**
 * Implements several single-method callbacks; the behaviour of each instance is chosen by {@link #kind}.
 */
public final class KindDispatcher implements Function, BaseQuickAdapter.OnItemChildLongClickListener, Consumer {

	public static final KindDispatcher blockHistoryMapper = new KindDispatcher(0);
	public static final KindDispatcher zeroOnError = new KindDispatcher(1);
	public static final KindDispatcher iconLongClickListener = new KindDispatcher(2);
	public static final KindDispatcher entryPackageName = new KindDispatcher(3);
	public static final KindDispatcher entryPackageNameAlt = new KindDispatcher(4);
	public static final KindDispatcher errorLogger = new KindDispatcher(5);
/* First-commit lines kept out of the build (see README):
	public static final KindDispatcher cursorBlobMapper = new KindDispatcher(6);
	public static final KindDispatcher installerLookup = new KindDispatcher(7);
	public static final KindDispatcher cacheLookup = new KindDispatcher(8);
	public static final KindDispatcher jsonListReader = new KindDispatcher(9);
	public static final KindDispatcher jsonMapReader = new KindDispatcher(10);
	public static final KindDispatcher jsonPairReader = new KindDispatcher(11);
*/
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
/* First-commit lines kept out of the build (see README):
			case 5:
				Throwable exception = (Throwable) arg;
				StorageFlags lockFlags = DatabaseHelper.storageFlags;
				// This branch never returns; it always rethrows the input wrapped in a
				// SynchronizationException.
				throw new SynchronizationException("Timed out while trying to acquire the lock.", exception);
*/
				NcSettingAdapter.AppEntry itemAlt = (NcSettingAdapter.AppEntry) arg;
				return itemAlt.packageName;
			default:
				Cursor cursor = (Cursor) arg;
				// Concatenate the blobs of all rows into a single array
				List<byte[]> list = new ArrayList<>();
				int totalLength = 0;
				// Two passes: the first sums the blob lengths to size the result, the second
				// copies each blob at the running offset. Blobs of 3 and 5 bytes give an 8-byte
				// array, with the second blob at offset 3. An empty cursor yields an empty array.
				// A null blob in column 0 throws at blob.length.
				while(cursor.moveToNext()) {
					byte[] blob = cursor.getBlob(0);
					list.add(blob);
					totalLength += blob.length;
				}
				byte[] result = new byte[totalLength];
				int offset = 0;

				for(int i = 0; i < list.size(); i++) {
					byte[] blob = list.get(i);
					System.arraycopy(blob, 0, result, offset, blob.length);
					offset += blob.length;
				}

				return result;
		}
	}

/* First-commit lines kept out of the build (see README):
	@Override
	public Object parse(JsonReader reader) throws IOException {
		switch (kind) {
			// Kind 9 reads an entry. Every other kind reads an object.
			case 9:
				return ReportJsonParser.readEntry(reader);
			default:
				return ReportJsonParser.readObject(reader);
		}
	}

*/
	@Override
	public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
		// Only a long click on the child view with this id, with a non-null item, is consumed.
		// Anything else returns false, so the adapter's default handling continues.
		if (view.getId() == R.id.noti_icon) {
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
/* First-commit lines kept out of the build (see README):
	}

	@Override
	public String extract(Object v) {
		Context context = (Context) v;
		String installerPkg = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// With no recorded installer, the result is an empty string rather than null.
		return installerPkg != null ? FirebaseCommonRegistrar.a(installerPkg) : "";
	}

	@Override
	public Task then(Object v) {
		com.google.firebase.remoteconfig.internal.a_2.a_3 data = (com.google.firebase.remoteconfig.internal.a_2.a_3) v;
		// The input is ignored. The result is an already completed task holding null.
		return Tasks.forResult(null);
*/
		AppLog.e((Throwable) v);
	}
}
