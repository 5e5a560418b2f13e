/*
 * Sets up process-wide state at start-up and keeps static hooks that other code calls. onCreate
 * publishes the instance, registers activity and process lifecycle callbacks, and initializes ads
 * and the settings store. It then hands start-up work to a single background thread and starts a
 * remote config fetch with a completion listener. Static helpers route RxJava errors, read device
 * and settings state in initializeApp, and download and save policy files. Instance methods manage
 * notification channels, the package-added receiver and the app open ad offered when the app
 * returns to the foreground.
 */
package co.jalvanor.ncleaner.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AppOpenAdManager;

import analytics.Analytics;

import backend.BackendConfig;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.main.MainActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import config.AppConfig;

import files.FileUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.AppLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import app.policy.PolicyManager;

import settings.JunkCleanSettings;

import receiver.PackageAddedReceiver;

import sdk.Initializer;

import prefs.PrefsStore;

import startup.CompletionAction;
import startup.ErrorConsumer;
import startup.PolicyFetcher;
import startup.StartupCallbacks;
import startup.StartupInitializer;

import app.util.AppIcons;
import app.util.CrashlyticsTree;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class NCleanerApplication extends MultiDexApplication implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate; savePolicy reads it for the files directory, so savePolicy cannot work
     * before the application is created.
     */
    public static volatile NCleanerApplication instance;
    /**
     * Last started activity, left unchanged while an app open ad is showing; onAppStart checks its
     * type before offering an ad.
     */
    public Activity currentActivity;

    /**
     * Held so the same receiver object can be unregistered later; it is null whenever
     * setPackageReceiverEnabled has not registered one.
     */
    public BroadcastReceiver packageReceiver;

    /**
     * An UndeliverableException is first unwrapped to its cause. I/O, socket and interruption
     * errors are then dropped. NullPointerException, IllegalArgumentException and
     * IllegalStateException go to the current thread's uncaught exception handler, and anything
     * else is only logged.
     */
    public static void handleRxError(Throwable e) {

        if (e instanceof UndeliverableException) {
            e = e.getCause();
        }

        // Network problems and interruptions are ignored
        if ((e instanceof IOException) || (e instanceof SocketException) || (e instanceof InterruptedException)) {
            return;
        }

        if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
            Thread currentThread = Thread.currentThread();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
            uncaughtExceptionHandler.uncaughtException(currentThread, e);
        }
        else if (e instanceof IllegalStateException) {
            Thread currentThread = Thread.currentThread();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = currentThread.getUncaughtExceptionHandler();
            uncaughtExceptionHandler.uncaughtException(currentThread, e);
        }
        else {
            AppLog.tag("NCleaner").e(e, "Undeliverable exception received, not sure what to do");
        }
    }

    public static void initializeApp(NCleanerApplication application) {

        // Defaults are written only while the stored last fetch time is zero or less, so later
        // calls leave existing settings alone.
        if (JunkCleanSettings.getLastFetchTime() <= 0L) {
            JunkCleanSettings.initDefaults();
        }

        // WebView.setDataDirectorySuffix exists from API 28 on and must run before the process
        // first uses WebView; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Find the name of the current process
            String processName = null;
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }

            // Processes other than the main one get their own WebView data directory suffix
            if (!application.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        AppLog.plant(new CrashlyticsTree());

        Analytics analytics = Analytics.Holder.INSTANCE;

        ContentResolver contentResolver = application.getContentResolver();
        String androidId = null;
        try {
            // The secure table is tried first; if that throws or gives an empty value, the same
            // key is read from the system table, and a failure there leaves an empty string.
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        }
        catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
            }
            catch (Exception e) {
                androidId = "";
            }
        }

        // The user group is the last hex digit of the Android ID
        int userGroup = 0;
        if (!TextUtils.isEmpty(androidId)) {
            try {
                // Example: an ID ending in "b" gives 11; a last character that is not a hex digit
                // leaves the group at 0.
                userGroup = Integer.parseInt(androidId.substring(androidId.length() - 1), 16);
            }
            catch (Exception ignored) {
            }
        }

        analytics.setProperty("ug", String.valueOf(userGroup));
        analytics.setProperty("premium", String.valueOf(AppConfig.isPremium()));

        // The policy is loaded before the backend keys are set; savePolicy loads it again after
        // writing a new file.
        PolicyManager.SingletonHolder.INSTANCE.loadPolicy();

        BackendConfig.setProjectId(application.getString(R.string.project_id));
        BackendConfig.setApiKey(application.getString(R.string.server_api_key));
        // The package name is given to the backend only when AppConfig reports premium.
        if (AppConfig.isPremium()) {
            BackendConfig.setPackageName(application.getPackageName());
        }

        // Before Android 10, the package-added receiver is registered only when junk cleaning is
        // enabled and not disabled, and it is unregistered otherwise.
        if (!AppIcons.isAndroid10OrLater()) {
            boolean enable = !JunkCleanSettings.isDisabled() && JunkCleanSettings.isEnabled();
            application.setPackageReceiverEnabled(enable);
        }
    }

    /**
     * Performs a blocking HTTP GET on the calling thread with a new client each call, and returns
     * the body text, or an empty string when the response has no body.
     */
    public static String downloadText(String url, Long delayMs) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okhttp3.Response response = client.newCall(request).execute();
        ResponseBody body = response.body();
        return body != null ? body.string() : "";
    }

    /**
     * Fetched values are activated only when the fetch succeeded, but the policy version check
     * below runs either way.
     */
    public static void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Task task) {
        if (task.isSuccessful()) {
            remoteConfig.activate();
        }

        // Only fetch if a new policy version is available
        String localPolicyVersion = JunkCleanSettings.getSavedPolicyVersion();
        String remotePolicyVersion = AppConfig.getRemotePolicyVersion();

        // Example: a saved "3" against a remote "4" differ, so a download is scheduled if a policy
        // URL is set; a null saved version always counts as needing one.
        boolean needUpdate = (localPolicyVersion == null)
                || (!TextUtils.equals(localPolicyVersion, remotePolicyVersion));

        if (needUpdate) {
            final String policyUrl = AppConfig.getPolicyUrl();
            if (!TextUtils.isEmpty(policyUrl)) {
                Long delayMs = 100L;
                // After a 100 ms timer on the io scheduler, the PolicyFetcher built with the URL
                // maps the tick, and the one built with the remote version consumes the result;
                // errors go to ErrorConsumer.
                Flowable.timer(delayMs, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .map(new PolicyFetcher(policyUrl, 0))
                        .doOnComplete(CompletionAction.INSTANCE)
                        .subscribe(new PolicyFetcher(remotePolicyVersion, 1), ErrorConsumer.INSTANCE);
            }
        }
    }

    /**
     * Writes policy.json into the app files directory, records the version, then reloads the
     * policy. A failed write skips both later steps, and every exception is swallowed.
     */
    public static void savePolicy(String version, String json) {
        try {
            File file = new File(instance.getFilesDir(), "policy.json");
            FileUtils.writeString(file, json);

            JunkCleanSettings.savePolicyVersion(version);

            PolicyManager.SingletonHolder.INSTANCE.loadPolicy();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Example: an interval of 6 gives 6 * 3600 * 1000 = 21,600,000 ms to compare with the time
     * since the last fetch; a last fetch of 0 returns true at once.
     */
    public static boolean isRefreshDue() {
        long lastFetch = JunkCleanSettings.getLastFetchTime();
        if (lastFetch == 0) {
            return true;
        }

        long refreshInterval = AppConfig.getRefreshInterval();
        long rangeMs = refreshInterval * 3600L * 1000L;
        long nowMs = System.currentTimeMillis();
        return (nowMs - lastFetch) < rangeMs;
    }

    /** The open junk clean screen (MireRiaActivity) not opened from home, while it is open. */
    public static Activity cleanActivity;

    /**
     * The static reference stays until unregisterCleanActivity sets it back to null.
     */
    public static void registerCleanActivity(Activity activity) {
        cleanActivity = activity;
    }

    public static void unregisterCleanActivity() {
        cleanActivity = null;
    }

    public static boolean isPremium() {
        return AppConfig.isPremium();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs right after the base context is attached, before onCreate, so
        // classes in secondary dex files can load from then on.
        MultiDex.install(this);
    }

    /**
     * On Oreo and later, creates two channels with lights, vibration and sound off and badges
     * allowed: one at default importance and one at minimum importance.
     */
    public final void createNotificationChannels() {
        if (AppIcons.isOreoOrLater()) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            CharSequence channelName = getString(R.string.app_name);
            String channelId = "ncleaner_channel_02";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            // The second channel uses the same manager, so it is also skipped when the manager is
            // null.
            channelId = "ncleaner_channel_min";
            importance = NotificationManager.IMPORTANCE_MIN;
            channelName = getString(R.string.app_name_channel);
            channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(true);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Track the current activity only while no app open ad is showing
        if (!AppOpenAdManager.isShowing()) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppGotoBackground() {
        AppLog.tag("NCleanerApplication").d("onAppGotoBackground()");

        // Clears the icon cache each time the process goes to the background; any Throwable is
        // swallowed, so this callback cannot fail.
        try {
            AppIcons.clearIconCache();
        }
        catch (Throwable ignored) {
        }
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPause() {
        AppLog.tag("NCleanerApplication").d("onAppPause()");
    }

    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResume() {
        AppLog.tag("NCleanerApplication").d("onAppResume()");
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @SuppressWarnings("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStart() {
        AppLog.tag("NCleanerApplication").d("onAppStart()");
        // An ad is offered only when notification listener access is granted and the last tracked
        // activity is a MainActivity.
        if (AppIcons.isNotificationListenerEnabled(getApplicationContext())) {
            if (currentActivity instanceof MainActivity) {
                AppOpenAdManager.showAdIfAvailable(currentActivity);
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The instance is published before any later step so the background start-up and the
        // static helpers can read it.
        instance = this;

        registerActivityLifecycleCallbacks(this);
        try {
            MobileAds.initialize(this);
        }
        catch (Throwable e) {
            AppLog.e(e, "Mobile Ads initialize exception");
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The settings store is opened before the background start-up work below reads it.
        Context applicationContext = this.getApplicationContext();
        PrefsStore.Holder.INSTANCE.init(applicationContext);

        // The RxJava error handler is installed before the background Completable below
        // subscribes.
        RxJavaPlugins.setErrorHandler(StartupCallbacks.ON_ERROR);
        // Run the remaining start-up work on a background thread
        Completable.fromAction(new StartupInitializer(this))
                .subscribeOn(Schedulers.from(Executors.newSingleThreadExecutor()))
                .subscribe(StartupCallbacks.ON_SUCCESS, error -> AppLog.e(error, "Async init error."));

        // Pretend there is no hardware menu key so the overflow menu button is shown
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(applicationContext);
            if (viewConfiguration.hasPermanentMenuKey()) {
                // The private static field is set through reflection; if it cannot be found or
                // written, the Throwable is ignored and the real value stays.
                Field field = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (field != null) {
                    field.setAccessible(true);
                    field.setBoolean(viewConfiguration, false);
                }
            }
        }
        catch (Throwable ignored) {
        }

        try {
            // Initializer failures are ignored so they cannot stop application start-up.
            Initializer.initialize(this);
        }
        catch (Throwable ignored) {
        }

        FirebaseRemoteConfigSettings.Builder configBuilder = new FirebaseRemoteConfigSettings.Builder();
        // 60 * 60 = 3600 seconds, one hour; the minimum fetch interval below is 60 seconds.
        long fetchTimeout = 60 * 60;
        configBuilder.setFetchTimeoutInSeconds(fetchTimeout);

        long minimumFetchInterval = 60;
        configBuilder.setMinimumFetchIntervalInSeconds(minimumFetchInterval);

        FirebaseRemoteConfigSettings remoteConfigSettings = configBuilder
                .build();
        // Settings and defaults are applied asynchronously before fetch is called. fetch only
        // downloads values, and activate must be called separately, as onRemoteConfigFetched does
        // on success.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        Task task = remoteConfig.fetch();
        task.addOnCompleteListener(new StartupInitializer(remoteConfig));

        // Registration with the bus happens only when notification listener access is already
        // granted at start-up.
        if (AppIcons.isNotificationListenerEnabled(getApplicationContext()))
            PolicyManager.SingletonHolder.INSTANCE.registerWithBus();
    }

    /**
     * Enabling builds an ACTION_PACKAGE_ADDED filter with the package data scheme, which these
     * broadcasts need in order to match, and reuses any receiver object already held. Disabling
     * unregisters and drops the held receiver, and does nothing when none is held.
     */
    public final void setPackageReceiverEnabled(boolean enabled) {
        if (enabled) {
            // Register a broadcast receiver for newly installed packages
            IntentFilter pkgInstalledFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgInstalledFilter.addDataScheme("package");
            if (packageReceiver == null)
                packageReceiver = new PackageAddedReceiver();
            registerReceiver(packageReceiver, pkgInstalledFilter);
        }
        else {
            if (packageReceiver != null) {
                unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
        }
    }
}
