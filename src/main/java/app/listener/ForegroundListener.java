/*
 * Holds one eagerly created listener whose EventBus handler refreshes the junk notification on
 * each change event.
 */
package app.listener;

import org.greenrobot.eventbus.Subscribe;

import notifier.JunkNotifier;

/**
 * Subscribed on the EventBus while junk cleaning runs: when the junk history changes it refreshes
 * the junk summary notification.
 */
public class ForegroundListener {

    public static class SingletonHolder {
        public static final ForegroundListener INSTANCE = new ForegroundListener();
    }

    @Subscribe
    public void onJunkChanged(JunkNotifier.Changed event) {
        JunkNotifier.update();
    }
}
