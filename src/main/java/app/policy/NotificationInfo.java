/*
 * Pairs an Android Notification with an integer id, both held in final fields.
 */
package app.policy;

import android.app.Notification;

public class NotificationInfo {
    public final int id;
    public final Notification notification;

    public NotificationInfo(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }
}
