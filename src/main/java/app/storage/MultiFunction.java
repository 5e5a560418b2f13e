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

import n2.FilterRule;

import okhttp3.Dns;

import logging.AppLog;

/**
 * One implementation shared by several callback interfaces; {@code kind} selects
 * what {@link #apply(Object)} does.
 */
public final class MultiFunction implements Predicate, Function, Consumer,
        Dns {
    /**
     * Kinds 0, 1, 4, 8, 9, 10, 12 and 13, and any kind without its own case (5 and 6 have no
     * constant here), all return column 0 of the first row as a Long, or null when the cursor has no rows.
     */
    public static final MultiFunction ROW_ID_READER = new MultiFunction(0);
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

    public MultiFunction(int k) {
        kind = k;
    }

    @Override
    public Object apply(Object arg) {
        switch (kind) {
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
                @SuppressWarnings("unchecked") List<String> lst = (List<String>) arg;
                // 0xFFFE is 65534, the same uid that BlockHistoryCache handles specially.
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(0xFFFE);
                for (String e : lst) {
                    JunkListUtil.addEntry(e, 1, 0xFFFE, handler);
                }
                // Whitelisting also removes the same entries from the black set, so an entry is
                // never left in both. Case 3 does the reverse.
                JunkCleanSettings.addPackages("nc_junk_white", lst);
                JunkCleanSettings.removePackages("nc_junk_black", lst);
                return Boolean.TRUE;
            }
            case 3: {
                @SuppressWarnings("unchecked") List<String> lst = (List<String>) arg;
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(0xFFFE);
                for (String e : lst) {
                    // Builds the rule from the same value, code and mask that case 2 adds.
                    handler.removeRule(new FilterRule(e, 1, 0xFFFE));
                }
                JunkCleanSettings.removePackages("nc_junk_white", lst);
                JunkCleanSettings.addPackages("nc_junk_black", lst);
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
    public boolean test(Object value) {
        JunkItem item = (JunkItem) value;
        // An id of -1 marks an item without an id, so only items that have one pass.
        return item.id != -1;
    }

    public String e(Object ctx) {
        Context context = (Context) ctx;
        ApplicationInfo info = context.getApplicationInfo();
        // With no ApplicationInfo this returns an empty string. Otherwise it returns the target
        // SDK as decimal text, such as "33".
        if (info == null) return "";
        return String.valueOf(info.targetSdkVersion);
    }

    @Override
    public void accept(Object throwable) {
        AppLog.e((Throwable) throwable);
    }

    @Override
    public List lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
