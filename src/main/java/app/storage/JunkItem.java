/*
 * Holds one notification's data for the junk and hider lists. Three constructors fill it: a
 * placeholder, one from stored history fields, and one that reads a live StatusBarNotification's
 * extras and flags. Both real constructors end by computing size from the text fields, and
 * loadIcon looks up the package icon on demand.
 */
package app.storage;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import app.util.AppIcons;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.main.NCleanerApplication;

/**
 * One captured notification: a live one (built from its StatusBarNotification) or a row read back
 * from the block history. {@code type} is the handler type (65534 junk cleaner, 65532 system hider);
 * {@code key} is the notification key, stored as the row's uuid.
 */
public class JunkItem {
    public long id;
    public final int type;
    public String packageName;
    public String key;
    public String title;
    public String subtitle;
    public long time;
    public long size;
    public StatusBarNotification sbn;
    public Notification notification;
    public PendingIntent contentIntent;
    public Bitmap iconBitmap;
    /** a group summary: its children carry the content */
    public boolean groupSummary;
    /** a foreground-service notification */
    public boolean foregroundService;
    /** set by the junk handler when it blocks the notification */
    public boolean blocked;
    /** hidden by the system hider */
    public boolean hidden;
    /** the notification is snoozed (system hider list) */
    public boolean snooze;

    /** The placeholder item (id -1) that stands for an unreadable history row. */
    public JunkItem() {
        // The placeholder skips measure, so its size stays 0 and every text field stays null.
        this.id = -1;
        this.type = 0;
    }

    public JunkItem(int type, String packageName, String title, String subtitle, long time, String key) {
        this.type = type;
        this.packageName = packageName;
        this.title = title;
        this.subtitle = subtitle;
        this.time = time;
        this.key = key;
        // History rows carry no sbn, notification or intent, so the flag fields keep their default
        // false.
        this.size = measure();
    }

    public JunkItem(int type, StatusBarNotification sbn) {
        this.type = type;
        this.sbn = sbn;
        this.packageName = sbn.getPackageName();
        this.key = sbn.getKey();
        this.time = sbn.getPostTime();
        Notification n = sbn.getNotification();
        this.notification = n;
        if (n != null) {
            Bundle extras = n.extras;
            if (extras != null) {
                // Title falls back to the big title and text falls back to the big text, each only
                // when the first value is missing.
                title = text(extras.getCharSequence(Notification.EXTRA_TITLE));
                if (title == null) title = text(extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
                subtitle = text(extras.getCharSequence(Notification.EXTRA_TEXT));
                if (subtitle == null) subtitle = text(extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
            }
            // Ticker text is used only when both title and text are still missing.
            if (title == null && subtitle == null) subtitle = text(n.tickerText);
            contentIntent = n.contentIntent;
            // Flags are bit masks, so each test checks its own bit and ignores all the others.
            groupSummary = (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
            foregroundService = (n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0;
        }
        // Computed last, after every text field has been filled.
        this.size = measure();
    }

    private static String text(CharSequence cs) {
        return cs == null ? null : cs.toString();
    }

    /** Bytes of text the item holds (package, title, text). */
    private long measure() {
        // Counts UTF-8 bytes, not characters. Package "a.b" (3), title "Hi" (2) and text "é" (2)
        // give 7. Null fields add nothing, and the key is not counted.
        long bytes = 0;
        for (String s : new String[]{packageName, title, subtitle}) {
            if (s != null) bytes += s.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        }
        return bytes;
    }

    public String getKey() {
        return key;
    }

    /** The app icon of the item's package (the app logo when the package is gone). */
    public Bitmap loadIcon() {
        return AppIcons.getAppIcon(NCleanerApplication.instance, packageName, R.drawable.nc_logo);
    }
}
