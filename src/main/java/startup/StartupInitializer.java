/*
 * Wraps two static NCleanerApplication hooks in one object that can be handed to Rx and to the
 * Tasks API. run passes the held application to initializeApp. onComplete passes the held Remote
 * Config and the finished fetch task to onRemoteConfigFetched. Each instance serves the one role
 * its constructor picks.
 */
package startup;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import co.jalvanor.ncleaner.main.NCleanerApplication;
import io.reactivex.functions.Action;

/**
 * The two start-up steps of {@link NCleanerApplication}: run as an Action, the background
 * initialisation of the application; as the Remote Config fetch's listener, the policy check that
 * follows the fetch.
 */
public final class StartupInitializer implements Action, OnCompleteListener<Void> {
    private final NCleanerApplication application;
    private final FirebaseRemoteConfig remoteConfig;

    /**
     * Only for use as the Action: remoteConfig is left null.
     */
    public StartupInitializer(NCleanerApplication application) {
        this.application = application;
        this.remoteConfig = null;
    }

    /**
     * Only for use as the fetch listener: application is left null.
     */
    public StartupInitializer(FirebaseRemoteConfig remoteConfig) {
        this.application = null;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public void run() {
        NCleanerApplication.initializeApp(application);
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        NCleanerApplication.onRemoteConfigFetched(remoteConfig, task);
    }
}
