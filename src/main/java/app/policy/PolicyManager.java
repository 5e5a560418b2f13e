package app.policy;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import handler.NotificationHandler;
import app.listener.ForegroundListener;
import hub.NotificationHandlers;
import hub.NotificationHub;
import handler.FilterRule;
import settings.JunkCleanSettings;
import prefs.PrefsStore;
import app.storage.BlockHistoryCache;
import app.storage.JunkListUtil;

import co.jalvanor.ncleaner.core.service.NotificationMonitor;
import co.jalvanor.ncleaner.main.NCleanerApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
/* First-commit lines kept out of the build (see README):
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import org.greenrobot.eventbus.EventBusException;
import ya.b_2;
import ya.k_2;
import ya.l_2;
import ya.m_2;
import app.binding.a_2;
*/

public class PolicyManager {
    public static long blockedCount;

    /**
     * Detaches the foreground listener only when junk cleaning is off and no type 65534 entries
     * remain.
     */
    public void unregisterFromBus() {
        if (JunkCleanSettings.isEnabled()) {
            return;
        }
        if (countEntries(65534) == 0) {
            ForegroundListener foregroundListener = ForegroundListener.SingletonHolder.INSTANCE;
/* First-commit lines kept out of the build (see README):
            b_2 bus = b_2.b();
            boolean registered;
            synchronized (bus) {
                registered = bus.b_4.containsKey(foregroundListener);
            }
            // The check and the removal take the bus lock separately, so the listener may already
            // be gone by the time the second block runs.
            if (registered) {
                b_2 eventBus = b_2.b();
                synchronized (eventBus) {
                    List subscribedTypes = eventBus.b_4.get(foregroundListener);
                    if (subscribedTypes != null) {
                        for (Class eventType : (List<Class>) subscribedTypes) {
                            List subscriptions = eventBus.a.get(eventType);
                            if (subscriptions != null) {
                                int size = subscriptions.size();
                                // Removing by index inside the loop: i and size step back so the
                                // element shifted into slot i is not skipped.
                                for (int i = 0; i < size; i++) {
                                    m_2 subscription = (m_2) subscriptions.get(i);
                                        // Marked inactive before removal.
                                        subscription.c = false;
                                        subscriptions.remove(i);
                                        i--;
                                        size--;
                                    }
                                }
                            }
                        }
                    } else {
                        // Reached when another thread unregistered the listener after the check
                        // above.
                        eventBus.p.a(Level.WARNING,
                                "Subscriber to unregister was not registered before: " + String.valueOf(ForegroundListener.class));
                    }
                }
*/
            EventBus bus = EventBus.getDefault();
            if (bus.isRegistered(foregroundListener)) {
                bus.unregister(foregroundListener);
            }
        }
    }

    /**
     * When junk cleaning is on, subscribes the listener once, then makes sure the notification hub
     * is connected.
     */
    public void registerWithBus() {
        if (JunkCleanSettings.isEnabled()) {
            ForegroundListener foregroundListener = ForegroundListener.SingletonHolder.INSTANCE;
/* First-commit lines kept out of the build (see README):
            }
            if (!registered) {
                b_2 eventBus = b_2.b();
                l_2 methodFinder = eventBus.i;
                // Subscriber methods are cached per class; on a miss, walk the class hierarchy
                List subscriberMethods = (List) ((ConcurrentHashMap) l_2.a).get(ForegroundListener.class);
                if (subscriberMethods == null) {
                    l_2.a_2 findState = methodFinder.c();
                    findState.e = ForegroundListener.class;
                    findState.f = false;
                    findState.g = null;
                    while (findState.e != null) {
                        a_2 subscriberInfo = findState.g;
                        a_2 superInfo;
                        if (subscriberInfo != null && subscriberInfo.b() != null) {
                            superInfo = findState.g.b();
                            if (findState.e != superInfo.c()) {
                                superInfo = null;
                            }
                        } else {
                            superInfo = null;
                        }
                        findState.g = superInfo;
                        if (superInfo != null) {
                            for (k_2 subscriberMethod : superInfo.a()) {
                                if (findState.a(subscriberMethod.a, subscriberMethod.c)) {
                                    findState.a.add(subscriberMethod);
                                }
                            }
                        } else {
                            methodFinder.a(findState);
                        }
                        findState.c();
                    }
                    subscriberMethods = methodFinder.b(findState);
                    // A class with no subscriber methods throws instead of registering nothing,
                    // and an empty list is never cached.
                    if (subscriberMethods.isEmpty()) {
                        throw new EventBusException("Subscriber " + String.valueOf(ForegroundListener.class)
                                + " and its super classes have no public methods with the @Subscribe annotation");
                    }
                    ((ConcurrentHashMap) l_2.a).put(ForegroundListener.class, subscriberMethods);
                }
                // All methods are registered under one bus lock, so other bus users see either
                // none or all of them.
                synchronized (eventBus) {
                    for (k_2 subscriberMethod : (List<k_2>) subscriberMethods) {
                        eventBus.j(foregroundListener, subscriberMethod);
                    }
                }
*/
            EventBus bus = EventBus.getDefault();
            if (!bus.isRegistered(foregroundListener)) {
                bus.register(foregroundListener);
            }
            NotificationHub notificationHub = NotificationHub.Holder.INSTANCE;
            // With nothing current, a task is queued before the rebind is attempted.
            if (notificationHub.getService() == null) {
                Runnable task = notificationHub::refresh;
                notificationHub.pendingTasks.offer(task);
                boolean shouldRebind = false;
                synchronized (notificationHub) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Check and update happen under the hub lock, so only one caller per 30000 ms
                    // window rebinds; calls at 0 s and 20 s rebind once, a call at 31 s rebinds
                    // again.
                    if (currentTimeMillis - notificationHub.lastRebindTime >= 30000L) {
                        notificationHub.lastRebindTime = currentTimeMillis;
                        shouldRebind = true;
                    }
                }
                if (shouldRebind) {
                    // Disable and re-enable the monitor service component
                    Context context = NCleanerApplication.instance;
                    PackageManager packageManager = context.getPackageManager();
                    ComponentName componentName = new ComponentName(context, NotificationMonitor.class);
                    // States 2 and 1 are disabled and enabled; flag 1 keeps the app process alive.
                    packageManager.setComponentEnabledSetting(componentName, 2, 1);
                    packageManager.setComponentEnabledSetting(componentName, 1, 1);
                }
            } else {
                // A hub that exists but is not running is left alone.
                if (notificationHub.isRunning()) {
                    notificationHub.refresh();
                }
            }
        }
    }

    /**
     * Number of block history entries of the given type.
     */
    public int countEntries(int type) {
        return BlockHistoryCache.InstanceHolder.instance.queryEntries(type, null).length;
    }

    public static class SingletonHolder {
        public static final PolicyManager INSTANCE = new PolicyManager();
    }

    /**
     * Handlers are cleared first so a reload replaces entries instead of adding duplicates.
     */
    public final void loadPolicy() {
        SparseArray<NotificationHandler> handlers = NotificationHandlers.handlers;
        for (int i = 0; i < handlers.size(); i++) {
            NotificationHandler notificationHandler = handlers.valueAt(i);
            notificationHandler.clear();
        }
        Context context = NCleanerApplication.instance;
        boolean loaded = false;
        String policyJson = null;
        try {
            InputStream inputStream = null;
            try {
                // An IO failure leaves policyJson null, which leads to the asset fallback below.
                inputStream = new FileInputStream(new File(context.getFilesDir(), "policy.json"));
                StringWriter stringWriter = new StringWriter();
                copy(new InputStreamReader(inputStream), stringWriter);
                policyJson = stringWriter.toString();//policy json
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(policyJson)) {
            try {
                JSONArray configs = new JSONObject(policyJson).getJSONArray("config");
                for (int j = 0; j < configs.length(); j++) {
                    JSONObject config = configs.getJSONObject(j);
                    int type = config.optInt("type");
                    // Every config entry is filed under handler 65534 whatever its type field
                    // says.
                    if (type != 65534) {
                        type = 65534;
                    }
                    // Action defaults to 2 when absent.
                    int action = config.optInt("action", 2);
                    NotificationHandler notificationHandler = handlers.get(type);
                    // A config without a "data" array adds nothing.
                    JSONArray data = config.optJSONArray("data");
                    for (int k = 0; data != null && k < data.length(); k++) {
                        String value = (String) data.opt(k);
                        notificationHandler.addRule(new FilterRule(value, action, type));
                    }
                }
                // Set only after every config parsed; a JSONException part way keeps entries
                // already added and still runs the asset fallback.
                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!loaded) {
            // Read from the assets
            InputStream assetStream = null;
            try {
                // Fallback list: one entry per line, trimmed, blank lines skipped, all action 1.
                assetStream = context.getAssets().open("white");
                List<String> lines = readLines(assetStream);
                NotificationHandler whiteHandler = handlers.get(65534);
                for (String line : lines) {
                    line = line.trim();
                    if (!TextUtils.isEmpty(line)) {
                        whiteHandler.addRule(new FilterRule(line, 1, 65534));
                    }
                }
            } catch (IOException assetError) {
                assetError.printStackTrace();
            } finally {
                if (assetStream != null) {
                    try {
                        assetStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        NotificationHandler shBlackHandler = handlers.get(65532);
        // Stored as a colon-separated list; "a:b" gives "a" and "b".
        List<String> shBlackList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("sh_black", "").split(":"));

        for (String key : shBlackList) {
            JunkListUtil.addEntry(key, 3, 65532, shBlackHandler);
        }
        NotificationHandler ownPackageHandler = handlers.get(65534);
        // The app's own package is always added to 65534 with action 1.
        ownPackageHandler.addRule(new FilterRule(context.getPackageName(), 1, 65534));
        String defaultSmsApp = null;
        try {
            // Failures reading the default SMS app are ignored and the entry is skipped.
            defaultSmsApp = android.provider.Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(defaultSmsApp)) {
            JunkListUtil.addEntry(defaultSmsApp, 1, 65534, handlers.get(65534));
        }
        List<String> junkWhiteList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("nc_junk_white", "").split(":"));
        NotificationHandler junkWhiteHandler = handlers.get(65534);

        for (String packageName : junkWhiteList) {
            JunkListUtil.addEntry(packageName, 1, 65534, junkWhiteHandler);
        }
        NotificationHandler junkBlackHandler = handlers.get(65534);
        List<String> junkBlackList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("nc_junk_black", "").split(":"));
        for (String packageName : junkBlackList) {
            // Entries here go through addBlocked rather than add, all with action 1.
            junkBlackHandler.addBlocked(new FilterRule(packageName, 1, 65534));
        }
    }

    private static void copy(InputStreamReader in, StringWriter out) throws IOException {
        char[] buf = new char[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        return lines;
    }
}
