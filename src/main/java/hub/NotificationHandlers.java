/*
 * Keeps one NotificationHandler per type in a static SparseArray, filled when the class loads. The
 * singleton's dispatch sends every notification it gets to the type 65534 handler, with the
 * argument 1.
 */
package hub;

import android.service.notification.StatusBarNotification;
import android.util.SparseArray;

import handler.NotificationHandler;

/**
 * The handlers by type: 65534 junk cleaner, 65532 system hider.
 */
public class NotificationHandlers {
    public static final SparseArray<NotificationHandler> handlers = new SparseArray<>();

    static {
        handlers.put(65534, new NotificationHandler(65534));
        handlers.put(65532, new NotificationHandler(65532));
    }

    public static class Holder {
        public static final NotificationHandlers INSTANCE = new NotificationHandlers();
    }

    /** A posted clearable user notification goes to the junk cleaner. */
    public void dispatch(StatusBarNotification sbn) {
        handlers.get(65534).handle(1, sbn);
    }
}
