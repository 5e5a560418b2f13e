package app.storage;

import handler.NotificationHandler;
import handler.FilterRule;

public final class JunkListUtil {
    /**
     * Wraps value, action and type in one FilterRule and adds it to the handler.
     */
    public static void addEntry(String value, int action, int type, NotificationHandler handler) {
        handler.addRule(new FilterRule(value, action, type));
    }
}
