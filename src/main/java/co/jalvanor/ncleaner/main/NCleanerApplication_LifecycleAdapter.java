/*
 * Dispatches lifecycle events from a LifecycleOwner to the held application: ON_START, ON_STOP,
 * ON_PAUSE and ON_RESUME each map to one callback, and any other event, or the onAny pass, does
 * nothing.
 */
package co.jalvanor.ncleaner.main;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NCleanerApplication_LifecycleAdapter implements GeneratedAdapter {

    public final NCleanerApplication application;

    public NCleanerApplication_LifecycleAdapter(NCleanerApplication application) {
        this.application = application;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // Without a logger every matching event runs its callback; with one, approveCall lets a
        // callback run only once per dispatch, keyed by its name and call type 1.
        boolean hasLogger = logger != null;
        // No callback here listens for ON_ANY, so that pass is skipped.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppGotoBackground", 1)) {
                application.onAppGotoBackground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppStart", 1)) {
                application.onAppStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onAppPause", 1)) {
                application.onAppPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onAppResume", 1)) {
                application.onAppResume();
            }
            return;
        }
    }
}
