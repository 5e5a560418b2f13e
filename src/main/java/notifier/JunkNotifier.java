/*
 * Posts or removes the ongoing junk summary. update reads the hide preference, then subscribes to
 * an Observable made from CallbackDispatcher over a Source marker. Each emitted OptionalValue
 * decides between notify and cancel, and errors go to AppLog.e. changed only posts a Changed event
 * on the default EventBus.
 */
package notifier;

import android.app.NotificationManager;
import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.policy.NotificationInfo;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import io.reactivex.Observable;
import logging.AppLog;
import org.greenrobot.eventbus.EventBus;
import prefs.PrefsStore;
import util.OptionalValue;

/**
 * The ongoing junk summary notification (id 2627): built by {@link CallbackDispatcher} from the
 * junk history, posted while there is junk, cancelled when there is none.
 */
public class JunkNotifier {
    public static final int NOTIFICATION_ID = 2627;

    /** The Rx source of the summary: {@code new CallbackDispatcher(new Source())}. */
    public static class Source {
    }

    /** Posted on the EventBus when the junk history changed. */
    public static class Changed {
    }

    public static void changed() {
        EventBus.getDefault().post(new Changed());
    }

    /** Rebuilds the summary notification from the history and posts or cancels it. */
    public static void update() {
        Context context = NCleanerApplication.instance;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read once, before subscribing, so a change to the preference takes effect at the next
        // update.
        boolean hidden = PrefsStore.Holder.INSTANCE.getBoolean("nc_hide_junk_notification", false);
        Observable.create(new CallbackDispatcher(new Source()))
                .subscribe(value -> {
                    OptionalValue<NotificationInfo> payload = (OptionalValue<NotificationInfo>) value;
                    if (payload.isPresent() && !hidden) {
                        NotificationInfo info = payload.value;
                        // Posts under info.id, while cancel uses NOTIFICATION_ID, so cancel
                        // removes this notification only when the two are equal.
                        manager.notify(info.id, info.notification);
                    } else {
                        manager.cancel(NOTIFICATION_ID);
                    }
                }, AppLog::e);
    }
}
