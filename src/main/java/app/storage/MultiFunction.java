package app.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import settings.JunkCleanSettings;

import java.net.UnknownHostException;
import java.util.List;

import handler.NotificationHandler;

import hub.NotificationHub;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import handler.FilterRule;

import okhttp3.Dns;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;
import d4.i_2;
import d4.p_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import l4.n_2;
import u6.q_2;
*/

/**
 * One implementation shared by several callback interfaces; {@code kind} selects
 * what {@link #apply(Object)} does.
 */
/* First-commit lines kept out of the build (see README):
        n_2.b_2,
        v7.f_2.a_2,
        p7.a_2.a_3,
        c7.a_2.a_3,
*/
public final class MultiFunction implements Predicate, Function, Consumer,
        Dns {
    /**
     * Kinds 0, 1, 4, 8, 9, 10, 12 and 13, and any kind without its own case (5 and 6 have no
     * constant here), all return column 0 of the first row as a Long, or null when the cursor has no rows.
     */
    public static final MultiFunction HAS_ID_FILTER = new MultiFunction(0);
    public static final MultiFunction ROW_ID_READER_ALT = new MultiFunction(1);
    public static final MultiFunction JUNK_WHITELIST_UPDATER = new MultiFunction(2);
    public static final MultiFunction JUNK_BLACKLIST_UPDATER = new MultiFunction(3);
    public static final MultiFunction LONG_ROW_READER = new MultiFunction(4);

    public static final MultiFunction BLOCK_ROW_READER = new MultiFunction(8);
    public static final MultiFunction LONG_ROW_READER_NINE = new MultiFunction(9);
    public static final MultiFunction LONG_ROW_READER_TEN = new MultiFunction(10);
    public static final MultiFunction LONG_ROW_READER_TWELVE = new MultiFunction(12);
    public static final MultiFunction LONG_ROW_READER_THIRTEEN = new MultiFunction(13);

    public final int kind;

    public MultiFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
/* First-commit lines kept out of the build (see README):
            case 6: {
                // DISTINCT is needed because the join gives one row per matching event, so a
                // context with several events would otherwise repeat. Only contexts with at least
                // one event are returned. EVENT_CURSOR_READER reads columns 1 to 3 by position, so
                // keep this column order.
                String sql = "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id";
                SQLiteDatabase db = (SQLiteDatabase) arg;
                Cursor cursor = db.rawQuery(sql, new String[0]);
                return (List) n_2.q(cursor, EVENT_CURSOR_READER);
            }
            case 7: {
                Cursor cursor = (Cursor) arg;
                ArrayList list = new ArrayList<>();
                // Column 0 (_id) is selected but never read here.
                while (cursor.moveToNext()) {
                    p_2.a_2 builder = p_2.a();
                    builder.b(cursor.getString(1));
                    builder.c(o4.a_2.b(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // A null extras column stays null rather than becoming an empty array. Flag 0
                    // is Base64.DEFAULT, and malformed Base64 throws IllegalArgumentException.
                    byte[] payload = extras == null ? null : Base64.decode(extras, 0);
                    i_2.b_2 contextBuilder = (i_2.b_2) builder;
                    contextBuilder.b = payload;
                    list.add(contextBuilder.a());
                }
                return list;
            }
*/
            case 8: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 9:
            case 10: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 12: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 13: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 0: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 1: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
            case 2: {
                @SuppressWarnings("unchecked") List<String> packages = (List<String>) arg;
                // 0xFFFE is 65534, the same type that BlockHistoryCache handles specially.
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(0xFFFE);
                for (String packageName : packages) {
                    JunkListUtil.addEntry(packageName, 1, 0xFFFE, handler);
                }
                // Whitelisting also removes the same entries from the black set, so an entry is
                // never left in both. Case 3 does the reverse.
                JunkCleanSettings.addPackages("nc_junk_white", packages);
                JunkCleanSettings.removePackages("nc_junk_black", packages);
                return Boolean.TRUE;
            }
            case 3: {
                @SuppressWarnings("unchecked") List<String> packages = (List<String>) arg;
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(0xFFFE);
                for (String packageName : packages) {
                    // Builds the rule from the same value, action and type that case 2 adds.
                    handler.removeRule(new FilterRule(packageName, 1, 0xFFFE));
                }
                JunkCleanSettings.removePackages("nc_junk_white", packages);
                JunkCleanSettings.addPackages("nc_junk_black", packages);
                return Boolean.TRUE;
            }
            case 4:
            default: {
                Cursor cursor = (Cursor) arg;
                if (cursor.moveToNext()) {
                    return Long.valueOf(cursor.getLong(0));
                }
                return null;
            }
        }
    }

    @Override
/* First-commit lines kept out of the build (see README):
    public Object b(JsonReader in) throws IOException {
        switch (kind) {
            // Unknown keys are skipped, and a repeated key keeps its last value. Both fields are
            // required. If both are missing, the message ends in " filename contents".
            case 11: {
                j7.a_2 reader = c7.a_2.a;
                String filename = null;
                byte[] contents = null;
                in.beginObject();
                String key;
                while (in.hasNext()) {
                    key = in.nextName();
                    Objects.requireNonNull(key);
                    switch (key) {
                        case "filename": {
                            filename = in.nextString();
                            Objects.requireNonNull(filename, "Null filename");
                            continue;
                        }
                        case "contents": {
                            // Flag 2 is Base64.NO_WRAP.
                            contents = Base64.decode(in.nextString(), 2);
                            Objects.requireNonNull(contents, "Null contents");
                            continue;
                        }
                        default: {
                            in.skipValue();
                            continue;
                        }
                    }
                }
                in.endObject();
                String error = "";
                if (filename == null) {
                    error = error + " filename";
                }
                if (contents == null) {
                    error = error + " contents";
                }
                if (!error.isEmpty()) {
                    throw new IllegalStateException("Missing required properties:" + error);
                }
                return new b7.f_2(filename, contents, null);
            }
            default:
                return c7.a_2.a(in);
        }
    }

    @Override
*/
    public boolean test(Object value) {
        JunkItem item = (JunkItem) value;
        // An id of -1 marks an item without an id, so only items that have one pass.
        return item.id != -1;
    }

    public String extract(Object ctx) {
        Context context = (Context) ctx;
        ApplicationInfo info = context.getApplicationInfo();
        // With no ApplicationInfo this returns an empty string. Otherwise it returns the target
        // SDK as decimal text, such as "33".
        if (info == null) return "";
        return String.valueOf(info.targetSdkVersion);
    }

    @Override
/* First-commit lines kept out of the build (see README):
    }

    @Override
    public void f(p7.b_2 holder) {
        p7.a_2.a_3<Object> cb = q_2.c;
*/
    public void accept(Object throwable) {
        AppLog.e((Throwable) throwable);
    }

    @Override
    public List lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
