/*
 * Shared stateless Rx Action that writes a debug line when the policy download stream completes.
 */
package startup;

import io.reactivex.functions.Action;
import logging.AppLog;

/** Runs when the policy download stream has completed. */
public final class CompletionAction implements Action {
    public static final CompletionAction INSTANCE = new CompletionAction();

    @Override
    public void run() {
        AppLog.d("Policy download done.");
    }
}
