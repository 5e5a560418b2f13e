/*
 * Exercises the notification path end to end under Robolectric. A policy file is written and
 * loaded through PolicyManager, and notifications are posted to a real NotificationMonitor. The
 * block history cache, the monitor's active list and the summary notification are then read back.
 * The clean tests start MireRiaService through its intents and run onHandleIntent by hand, and one
 * test serves a policy from a local MockWebServer through onRemoteConfigFetched. Much of this
 * state is static, so setUp waits for the application's own start-up and builds a fresh database,
 * and tearDown empties caches, handlers, the bus and the blocked count.
 */
package co.jalvanor.ncleaner.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import app.listener.ForegroundListener;
import app.policy.PolicyManager;
import app.storage.BlockHistoryCache;
import app.storage.JunkItem;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;
import hub.NotificationHandlers;
import hub.NotificationHub;
import co.jalvanor.ncleaner.core.db.BlockHistoryDb;
import handler.FilterRule;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import prefs.PrefsStore;
import settings.JunkCleanSettings;

/** The notification engine as the listener, the clean service and the policy download join it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationEngineTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationMonitor monitor;
    /**
     * Post ids count up so each notification gets its own key; a test sets it to reuse a key.
     */
    private int nextId = 1;

    @Before
    public void setUp() throws Exception {
        // The application's background start-up loads the policy too: let it finish first.
        Thread.sleep(50);
        // Waits at most 10 seconds, checking every 20 ms, so a start-up that never ends cannot
        // hold the test forever.
        long deadline = System.currentTimeMillis() + 10000;
        while (startUpRunning() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // A fresh database for each test, so history from an earlier test is not read back.
        BlockHistoryDb.InstanceHolder.instance = new BlockHistoryDb(app);
        monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        monitor.onListenerConnected();
    }

    /**
     * Finds the background initializeApp by scanning every live thread's stack for a frame with
     * that method name; only the name is matched, so any method called initializeApp counts.
     */
    private static boolean startUpRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("initializeApp")) return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        monitor.onDestroy();
        // Clears the process-wide state the tests fill: cached history, every handler's rules, the
        // listener's bus registration and the blocked count.
        BlockHistoryCache.InstanceHolder.instance.cacheByType.clear();
        for (int i = 0; i < NotificationHandlers.handlers.size(); i++) NotificationHandlers.handlers.valueAt(i).clear();
        EventBus.getDefault().unregister(ForegroundListener.SingletonHolder.INSTANCE);
        PolicyManager.blockedCount = 0;
    }

    private void writePolicy(String json) throws Exception {
        // The file must be the one loadPolicy reads from the files directory; writing it and then
        // loading applies these rules at once.
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "policy.json"))) {
            w.write(json);
        }
        PolicyManager.SingletonHolder.INSTANCE.loadPolicy();
    }

    private StatusBarNotification post(String pkg, String title, boolean clearable) {
        Notification n = new Notification.Builder(app, "ncleaner_channel_02")
                .setContentTitle(title).setContentText("text of " + title).build();
        // FLAG_ONGOING_EVENT makes the notification non-clearable, which sends it down the
        // engine's separate path.
        if (!clearable) n.flags |= Notification.FLAG_ONGOING_EVENT;
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, nextId++, null, 10001, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        // Added to the shadow's active list first, so the monitor can see and cancel it when
        // onNotificationPosted runs.
        shadowOf(monitor).addActiveNotification(sbn);
        monitor.onNotificationPosted(sbn);
        return sbn;
    }

    private JunkItem[] history(String pkg) {
        // A null package returns every entry of that type, as the callers use it, for example 3
        // entries after three posts in the clean test.
        return BlockHistoryCache.InstanceHolder.instance.queryEntries(65534, pkg);
    }

    private boolean active(StatusBarNotification sbn) {
        for (StatusBarNotification a : monitor.getActiveNotifications()) if (a.getKey().equals(sbn.getKey())) return true;
        return false;
    }

    private Notification summary() {
        // The summary is read under id 2627; null means none is showing, as after a full clean.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2627);
    }

    private void clean(String pkg) {
        if (pkg != null) {
            MireRiaService.startClean(app, pkg);
        } else {
            // the summary notification's clean button
            app.startService(new Intent(app, MireRiaService.class).setAction("co.jalvanor.ncleaner.core.service.action.CLEAN"));
        }
        // Robolectric records started services instead of running them. The intent is taken back
        // and onHandleIntent is called on this thread, then the main looper drains what the clean
        // posted.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MireRiaService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedAppIsStoredCancelledAndSummarisedUnblockedStays() throws Exception {
        // With com.example.keep as the only listed app, the junk app's notification is blocked and
        // the listed one stays.
        writePolicy("{\"config\":[{\"type\":65534,\"action\":1,\"data\":[\"com.example.keep\"]}]}");
        PolicyManager.SingletonHolder.INSTANCE.registerWithBus();

        StatusBarNotification junk = post("com.example.junk", "Big sale", true);
        StatusBarNotification keep = post("com.example.keep", "New message", true);

        JunkItem[] stored = history(null);
        assertEquals(1, stored.length);
        assertEquals("com.example.junk", stored[0].packageName);
        assertEquals("Big sale", stored[0].title);
        assertFalse(active(junk));
        assertTrue(active(keep));
        Notification summary = summary();
        assertNotNull(summary);
        assertEquals("1 junk notifications", summary.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void nonClearableIsHiddenOnlyWithAutoHide() {
        StatusBarNotification probe = new StatusBarNotification("com.example.vpn", "com.example.vpn", 77, null, 10001, 0,
                new Notification(), Process.myUserHandle(), null, 0);
        // Stores the probe's key under sh_black before loading, so the handler for 65532 holds a
        // rule for exactly that key.
        PrefsStore.Holder.INSTANCE.putString("sh_black", probe.getKey());
        PolicyManager.SingletonHolder.INSTANCE.loadPolicy();
        FilterRule rule = NotificationHub.Holder.INSTANCE.getHandler(65532).find(probe.getKey());

        PrefsStore.Holder.INSTANCE.putBoolean("sh_auto_hide_after_reboot", false);
        // Resetting nextId to 77 gives the posted notification the probe's key, since package and
        // uid also match, so it hits that rule.
        nextId = 77;
        post("com.example.vpn", "VPN on", false);
        assertNull(rule.item);

        PrefsStore.Holder.INSTANCE.putBoolean("sh_auto_hide_after_reboot", true);
        nextId = 77;
        post("com.example.vpn", "VPN on", false);
        assertTrue(((JunkItem) rule.item).hidden);
        assertEquals("VPN on", ((JunkItem) rule.item).title);
        // non-clearable notifications never reach the junk history
        assertEquals(0, history(null).length);
    }

    @Test
    public void cleanServiceEmptiesHistoryOfOnePackageThenAll() throws Exception {
        writePolicy("{\"config\":[]}");
        PolicyManager.SingletonHolder.INSTANCE.registerWithBus();
        // Starting at 10 shows the count grows by the entries each clean removes: cleaning
        // com.example.a removes 2 and gives 12, then cleaning all removes the 1 left and gives 13.
        PrefsStore.Holder.INSTANCE.putLong("nc_blocked_count", 10L);
        post("com.example.a", "a1", true);
        post("com.example.a", "a2", true);
        post("com.example.b", "b1", true);
        assertEquals(3, history(null).length);

        clean("com.example.a");
        assertEquals(0, history("com.example.a").length);
        assertEquals(1, history(null).length);
        assertEquals(12L, PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L));
        assertNotNull(summary());

        clean(null);
        assertEquals(0, history(null).length);
        assertEquals(13L, PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L));
        assertNull(summary());
    }

    @Test
    public void policyServedFromLocalServerReplacesLoadedRules() throws Exception {
        // Without a local file, loadPolicy falls back to the rules bundled with the app.
        new File(app.getFilesDir(), "policy.json").delete();
        PolicyManager.SingletonHolder.INSTANCE.loadPolicy();
        // the bundled white list
        assertNotNull(NotificationHub.Holder.INSTANCE.getHandler(65534).find("com.whatsapp"));

        MockWebServer server = new MockWebServer();
        // The served policy names only com.example.chat, so once it is applied the bundled entry
        // checked above must be gone.
        server.enqueue(new MockResponse().setBody(
                "{\"config\":[{\"type\":65534,\"action\":1},{\"type\":65534,\"action\":1,\"data\":[\"com.example.chat\"]}]}"));
        server.start();
        try {
            Map<String, Object> defaults = new HashMap<>();
            defaults.put("policy_url", server.url("/policy.json").toString());
            defaults.put("policy_version", "7");
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setDefaultsAsync(defaults);
            // Calls the fetch listener directly with an already successful task; the download runs
            // off this thread, hence the polling below.
            NCleanerApplication.onRemoteConfigFetched(remoteConfig, Tasks.forResult(null));

            long deadline = System.currentTimeMillis() + 10000;
            while (NotificationHub.Holder.INSTANCE.getHandler(65534).find("com.example.chat") == null
                    && System.currentTimeMillis() < deadline) Thread.sleep(20);
            assertEquals("/policy.json", server.takeRequest().getPath());
            assertEquals("7", JunkCleanSettings.getSavedPolicyVersion());
            assertNotNull(NotificationHub.Holder.INSTANCE.getHandler(65534).find("com.example.chat"));
            assertNull(NotificationHub.Holder.INSTANCE.getHandler(65534).find("com.whatsapp"));
        } finally {
            // Puts policy_url back and stops the server even when an assertion fails.
            Map<String, Object> defaults = new HashMap<>();
            defaults.put("policy_url", "");
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
            server.shutdown();
        }
    }

    @Test
    public void switchingAnAppOnInSettingsBlocksItsNotifications() throws Exception {
        writePolicy("{\"config\":[{\"type\":65534,\"action\":1,\"data\":[\"com.example.news\"]}]}");
        CompoundButton appSwitch = new Switch(app);
        appSwitch.setTag(new NcSettingAdapter.AppEntry("News", "com.example.news", false));
        appSwitch.setPressed(true);
        new NcSettingAdapter().onCheckedChanged(appSwitch, true);

        post("com.example.news", "Headline", true);
        assertEquals(1, history("com.example.news").length);
        assertTrue(PrefsStore.Holder.INSTANCE.getString("nc_junk_black", "").contains("com.example.news"));
    }
}
