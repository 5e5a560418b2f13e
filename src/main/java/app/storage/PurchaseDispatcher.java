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
/* First-commit lines kept out of the build (see README):
import android.util.JsonReader;
import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import database.DatabaseHelper;
import encoding.ReportEncoder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import model.FrozenList;
import model.ThreadRecord;
import org.json.JSONArray;
import persistence.StorageFlags;
import report.ReportJsonParser;
import text.Strings;
*/

/**
 * Implements several single-method callbacks; the behaviour of each instance is chosen by {@link #kind}.
 */
public final class PurchaseDispatcher implements Function, Consumer {

	public static final PurchaseDispatcher itemKey = new PurchaseDispatcher(0);
	public static final PurchaseDispatcher purchaseIdMapper = new PurchaseDispatcher(1);
	public static final PurchaseDispatcher errorLoggerAlt = new PurchaseDispatcher(3);
	public static final PurchaseDispatcher errorLogger = new PurchaseDispatcher(4);
	public static final PurchaseDispatcher listFlattener = new PurchaseDispatcher(5);
	public static final PurchaseDispatcher channelReader = new PurchaseDispatcher(6);
/* First-commit lines kept out of the build (see README):
	public static final PurchaseDispatcher importanceReader = new PurchaseDispatcher(7);
	public static final PurchaseDispatcher frameReader = new PurchaseDispatcher(8);
	public static final PurchaseDispatcher nameReader = new PurchaseDispatcher(9);
	public static final PurchaseDispatcher jsonObjectReader = new PurchaseDispatcher(10);
	public static final PurchaseDispatcher jsonFrameReader = new PurchaseDispatcher(11);
*/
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
				return junkItem.key;
/* First-commit lines kept out of the build (see README):
			case 2:
				Purchase purchase = (Purchase) arg;
				// A null purchase fails here with NullPointerException, before its JSON is
				// touched.
				Objects.requireNonNull(purchase);
				// Product ids come either as an array or as a single id
				List<String> productIds = new ArrayList<>();
				// A "productIds" key takes precedence, even when its value is not an array.
				// "productId" is consulted only when "productIds" is absent.
				if (purchase.c.has("productIds")) {
					JSONArray array = purchase.c.optJSONArray("productIds");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							productIds.add(array.optString(i));
						}
					}
				} else if (purchase.c.has("productId")) {
					productIds.add(purchase.c.optString("productId"));
				}
				// Only the first id is returned. With no ids at all this throws
				// IndexOutOfBoundsException.
				return productIds.get(0);
*/
			case 5:
				List frameList = (List) arg;
/* First-commit lines kept out of the build (see README):
			case 7:
				Throwable exception = (Throwable) arg;
				StorageFlags openFlags = DatabaseHelper.storageFlags;
				// This branch never returns; it always rethrows the input wrapped in a
				// SynchronizationException.
				throw new SynchronizationException("Timed out while trying to open db.", exception);
*/
				return Observable.fromIterable(frameList);
			default:
				Cursor cursor = (Cursor) arg;
				// True when the cursor has at least one row. The cursor position is not moved.
				return cursor.getCount() > 0;
		}
	}

/* First-commit lines kept out of the build (see README):
	@Override
	public Object parse(JsonReader reader) throws IOException {
		switch (kind) {
			case 10:
				// Kind 10 reads a single element. Every other kind parses a thread record.
				return ReportJsonParser.readElement(reader);
			default: {
				ReportEncoder encoder = ReportJsonParser.encoder;
				reader.beginObject();
				String name = null;
				Integer importance = null;
				FrozenList frames = null;
				// Unknown keys are skipped. If a key repeats, the last value wins.
				while (reader.hasNext()) {
					String key = reader.nextName();
					switch (key) {
						case "frames":
							frames = ReportJsonParser.readArray(reader, MultiFunction.LONG_ROW_READER_TWELVE);
							break;
						case "name":
							name = reader.nextString();
							Objects.requireNonNull(name, "Null name");
							break;
						case "importance":
							importance = reader.nextInt();
							break;
						default:
							reader.skipValue();
							break;
					}
				}
				reader.endObject();
				// Each missing name is appended with a leading space. For example, a record
				// lacking importance and frames gives "Missing required properties: importance
				// frames".
				String missing = name == null ? " name" : "";
				if (importance == null) {
					missing = Strings.concat(missing, " importance");
				}
				if (frames == null) {
					missing = Strings.concat(missing, " frames");
				}
				if (!missing.isEmpty()) {
					throw new IllegalStateException(Strings.concat("Missing required properties:", missing));
				}
				return new ThreadRecord(name, importance, frames, null);
			}
		}
	}

*/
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
