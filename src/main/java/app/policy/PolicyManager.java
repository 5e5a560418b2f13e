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
import n2.FilterRule;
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
        if (countRules(65534) == 0) {
            ForegroundListener foregroundListener = ForegroundListener.SingletonHolder.INSTANCE;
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
    public int countRules(int i) {
        return BlockHistoryCache.InstanceHolder.instance.queryEntries(i, null).length;
    }

    public static class SingletonHolder {
        public static final PolicyManager INSTANCE = new PolicyManager();
    }

    /**
     * Handlers are cleared first so a reload replaces entries instead of adding duplicates.
     */
    public final void loadPolicy() {
        SparseArray<NotificationHandler> sparseArray = NotificationHandlers.handlers;
        for (int i = 0; i < sparseArray.size(); i++) {
            NotificationHandler notificationHandler = sparseArray.valueAt(i);
            notificationHandler.clear();
        }
        Context context = NCleanerApplication.instance;
        boolean loaded = false;
        String string=null;
        try {
            InputStream inputStream = null;
            try {
                // An IO failure leaves string null, which leads to the asset fallback below.
                inputStream = new FileInputStream(new File(context.getFilesDir(), "policy.json"));
                StringWriter stringWriter = new StringWriter();
                copy(new InputStreamReader(inputStream), stringWriter);
                string = stringWriter.toString();//policy json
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
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONArray configs = new JSONObject(string).getJSONArray("config");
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
                    NotificationHandler notificationHandler = sparseArray.get(type);
                    // A config without a "data" array adds nothing.
                    JSONArray data = config.optJSONArray("data");
                    for (int k = 0; data != null && k < data.length(); k++) {
                        String str = (String) data.opt(k);
                        notificationHandler.addRule(new FilterRule(str, action, type));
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
            //从assets中读取
            InputStream inputStream2 = null;
            try {
                // Fallback list: one entry per line, trimmed, blank lines skipped, all action 1.
                inputStream2 = context.getAssets().open("white");
                List<String> readLines = readLines(inputStream2);
                NotificationHandler whiteHandler = sparseArray.get(65534);
                for (String str2 : readLines) {
                    str2 = str2.trim();
                    if (!TextUtils.isEmpty(str2)) {
                        whiteHandler.addRule(new FilterRule(str2, 1, 65534));
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (inputStream2 != null) {
                    try {
                        inputStream2.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        NotificationHandler shBlackHandler = sparseArray.get(65532);
        // Stored as a colon-separated list; "a:b" gives "a" and "b".
        List shBlackList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("sh_black", "").split(":"));

        for (Object str3 : shBlackList) {
            JunkListUtil.addEntry((String) str3, 3, 65532, shBlackHandler);
        }
        NotificationHandler ownPackageHandler = sparseArray.get(65534);
        // The app's own package is always added to 65534 with action 1.
        ownPackageHandler.addRule(new FilterRule(context.getPackageName(), 1, 65534));
        String defaultSMSAppName = null;
        try {
            // Failures reading the default SMS app are ignored and the entry is skipped.
            defaultSMSAppName = android.provider.Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(defaultSMSAppName)) {
            JunkListUtil.addEntry(defaultSMSAppName, 1, 65534, sparseArray.get(65534));
        }
        List junkWhiteList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("nc_junk_white", "").split(":"));
        NotificationHandler junkWhiteHandler = sparseArray.get(65534);

        for (Object str4 : junkWhiteList) {
            JunkListUtil.addEntry((String) str4, 1, 65534, junkWhiteHandler);
        }
        NotificationHandler handler = sparseArray.get(65534);
        List<String> junkBlackList = Arrays.asList(PrefsStore.Holder.INSTANCE.getString("nc_junk_black", "").split(":"));
        for (String str5 : junkBlackList) {
            // Entries here go through addBlocked rather than add, all with action 1.
            handler.addBlocked(new FilterRule(str5, 1, 65534));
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
