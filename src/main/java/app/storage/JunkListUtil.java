package app.storage;

import handler.NotificationHandler;
import handler.FilterRule;

public final class JunkListUtil {
    /**
     * Wraps value, code and mask in one FilterRule and adds it to the handler.
     */
    public static void addEntry(String value, int code, int mask, NotificationHandler nh) {
        nh.addRule(new FilterRule(value, code, mask));
    }
}
