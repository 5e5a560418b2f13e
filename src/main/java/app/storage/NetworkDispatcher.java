package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.Objects;

import logging.AppLog;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import app.policy.PolicyManager;

import settings.JunkCleanSettings;
import prefs.PrefsStore;
/* First-commit lines kept out of the build (see README):
import android.util.Base64;
import android.util.JsonReader;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.ComponentRegistrar;
import config.ConfigSnapshot;
import encoding.ReportEncoder;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import model.BinaryImage;
import model.CrashReport;
import report.ReportJsonParser;
import serialization.ReportSerializer;
import text.Strings;
*/

/**
 * Implements several single-method callbacks; the behaviour of each instance is chosen by {@link #kind}.
 */
public final class NetworkDispatcher implements Function, Consumer, Predicate, Authenticator {

	public static final NetworkDispatcher zeroOnErrorA = new NetworkDispatcher(0);
	public static final NetworkDispatcher zeroOnErrorB = new NetworkDispatcher(1);
	public static final NetworkDispatcher booleanChecker = new NetworkDispatcher(2);
	public static final NetworkDispatcher enabledEntryFilter = new NetworkDispatcher(3);
	public static final NetworkDispatcher disabledEntryFilter = new NetworkDispatcher(4);
	public static final NetworkDispatcher policyReset = new NetworkDispatcher(5);
	public static final NetworkDispatcher lockMapper = new NetworkDispatcher(6);
	public static final NetworkDispatcher tvDetector = new NetworkDispatcher(7);
	public static final NetworkDispatcher watchDetector = new NetworkDispatcher(8);
	public static final NetworkDispatcher autoDetector = new NetworkDispatcher(9);
	public static final NetworkDispatcher embeddedDetector = new NetworkDispatcher(10);
	public static final NetworkDispatcher blackWhiteWriter = new NetworkDispatcher(11);
	public static final NetworkDispatcher stringEncoder = new NetworkDispatcher(12);
	public static final NetworkDispatcher addressReader = new NetworkDispatcher(13);
	public static final NetworkDispatcher sizeReader = new NetworkDispatcher(14);
	public static final NetworkDispatcher nameReaderAlt = new NetworkDispatcher(15);
	/** Error consumer of the settings list load (MireRiaSettingsActivity). */
	public static final NetworkDispatcher errorHandler = new NetworkDispatcher(16);
	public final int kind;

	public NetworkDispatcher(int kind) {
		this.kind = kind;
	}

	@Override
	public Object apply(Object v) {
		// Only kinds 0, 1, 5 and 7 have their own branch. Every other kind takes the default
		// branch and must be given a Cursor.
		switch (kind) {
			case 0:
				Throwable exception = (Throwable)v;
				// The throwable is dropped and 0 is returned, so the failure never propagates.
				return 0;
			case 1:
				Throwable result = (Throwable)v;
				return 0;
			case 5:
				PolicyManager policyManager = (PolicyManager)v;
				Objects.requireNonNull(policyManager);
				boolean settingsEnabled = JunkCleanSettings.isEnabled();
				PrefsStore prefsStore = PrefsStore.Holder.INSTANCE;
				// Clear the stored black and white lists
				prefsStore.putString("nc_junk_black", "");
				prefsStore.putString("nc_junk_white", "");
				policyManager.loadPolicy();
				return true;
			case 7:
				Cursor cursor = (Cursor)v;
				// Reads column 0 of the next row. With no row left, the result is 0.
				return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
			default:
				// True only if the cursor could advance, which consumes that row.
				return ((Cursor) v).moveToNext();
/* First-commit lines kept out of the build (see README):
			default:
				CrashReport report = (CrashReport) v;
				// The serialized report is encoded as UTF-8 bytes.
				return ReportSerializer.json.encode(report).getBytes(Charset.forName("UTF-8"));
*/
		}
	}

	@Override
	public boolean test(Object arg) {
		// Kind 3 passes checked entries. Every other kind passes unchecked ones.
		switch (kind) {
			case 3:
				NcSettingAdapter.AppEntry entry = (NcSettingAdapter.AppEntry) arg;
				return entry.enabled;
			default:
/* First-commit lines kept out of the build (see README):
		}
	}

	@Override
	public Object parse(JsonReader reader) throws IOException {
		switch (kind) {
			// Kind 11 reads a single element. Every other kind parses a binary image object.
			case 11:
				return ReportJsonParser.readElement(reader);
			default: {
				ReportEncoder encoder = ReportJsonParser.encoder;
				reader.beginObject();
				Long baseAddress = null;
				Long size = null;
				String name = null;
				String uuid = null;
				while (reader.hasNext()) {
					String key = reader.nextName();
					switch (key) {
						case "name":
							name = reader.nextString();
							Objects.requireNonNull(name, "Null name");
							break;
						case "size":
							size = reader.nextLong();
							break;
						case "uuid":
							// Flag 2 is Base64.NO_WRAP, so the value is expected without line
							// breaks. An invalid string throws IllegalArgumentException.
							byte[] bytes = Base64.decode(reader.nextString(), 2);
							uuid = new String(bytes, CrashReport.CHARSET);
							break;
						case "baseAddress":
							baseAddress = reader.nextLong();
							break;
						default:
							reader.skipValue();
							break;
					}
				}
				reader.endObject();
				// Only baseAddress, size and name are required. uuid stays null when absent.
				String missing = baseAddress == null ? " baseAddress" : "";
				if (size == null) {
					missing = Strings.concat(missing, " size");
				}
				if (name == null) {
					missing = Strings.concat(missing, " name");
				}
				if (!missing.isEmpty()) {
					throw new IllegalStateException(Strings.concat("Missing required properties:", missing));
				}
				// Unknown keys are skipped, and a repeated key keeps its last value.
				return new BinaryImage(baseAddress, size, name, uuid, null);
			}
*/
				NcSettingAdapter.AppEntry appEntry = (NcSettingAdapter.AppEntry) arg;
				return !appEntry.enabled;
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

		// The first match wins, in the order tv, watch, auto, embedded. Each SDK check guards a
		// feature name that platform level introduced. With no match the result is an empty
		// string.
		String deviceType = "";
		if(context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
			deviceType = "tv";
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH
			&& context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
			deviceType = "watch";
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
			&& context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
			deviceType = "auto";
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
			&& context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
			deviceType = "embedded";
		}

		return deviceType;
	}

/* First-commit lines kept out of the build (see README):
	@Override
	public List collect(ComponentRegistrar container) {
		// Returns the registrar's component list as is.
		return container.getComponents();
	}

	@Override
	public Task then(Object data) {
		// The snapshot is ignored. The result is an already completed task holding null.
		ConfigSnapshot config = (ConfigSnapshot) data;
		return Tasks.forResult(null);
	}

*/
	@Override
	public Request authenticate(Route route, Response response) {
		// Returning null tells OkHttp not to retry with credentials, so the challenged response
		// goes back to the caller.
		return null;
	}
}
