/*
 * Checks the app's launch under Robolectric. MainActivity opens on the home destination with its
 * cards. The home switch turns monitoring off and on and keeps its state across restarts. The junk
 * notification's extra opens the junk clean screen, and a new Remote Config policy version
 * downloads and saves the policy. Process-wide state is reset before and after each test, and the
 * home helper drains the main looper and checks the destination before any view is read.
 */
package co.jalvanor.ncleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import app.listener.ForegroundListener;
import app.storage.BlockHistoryCache;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.main.MainActivity;
import co.jalvanor.ncleaner.core.db.BlockHistoryDb;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import settings.JunkCleanSettings;

/** The app's start: the application, MainActivity on the home screen, the home switch. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The bus subscriber whose registration shows whether monitoring is on.
     */
    private final Object listener = ForegroundListener.SingletonHolder.INSTANCE;

    /**
     * Runs both before and after each test, so a test neither sees nor leaves behind a
     * registration or stored history.
     */
    @Before
    @After
    public void resetStatics() {
        // The bus and the junk history are process-wide: start from a fresh install's.
        if (EventBus.getDefault().isRegistered(listener)) {
            EventBus.getDefault().unregister(listener);
        }
        BlockHistoryCache.InstanceHolder.instance.cacheByType.clear();
        // A new database, so no history carries over from an earlier test.
        BlockHistoryDb.InstanceHolder.instance = new BlockHistoryDb(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails early if navigation has not settled on the home fragment, then returns the root view
     * so lookups reach every card.
     */
    private static View home(ActivityController<MainActivity> controller) {
        idle();
        MainActivity activity = controller.get();
        assertEquals(R.id.fragment_home, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        // Goes up from clean_layout to the window's root, so views outside the fragment are found
        // too.
        return activity.findViewById(R.id.clean_layout).getRootView();
    }

    /** Flips the home switch the way a finger does. */
    private static void flip(SwitchCompat feature) {
        // The press is set only around the click, so the switch is left unpressed, as after a real
        // tap.
        feature.setPressed(true);
        feature.performClick();
        feature.setPressed(false);
    }

    @Test
    public void launchShowsHomeWithItsCardsAndSwitch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View home = home(controller);

        assertTrue(RuntimeEnvironment.getApplication() instanceof NCleanerApplication);
        for (int card : new int[]{R.id.clean_layout, R.id.junk_layout, R.id.storage_layout, R.id.apps_layout}) {
            assertEquals(View.VISIBLE, home.findViewById(card).getVisibility());
        }
        SwitchCompat feature = home.findViewById(R.id.nl_feature_switch);
        assertTrue(feature.isShown());
        // A fresh install starts with the feature on.
        assertTrue(feature.isChecked());
        // No Google Play here, so no donation card; Android 8+ shows the channel hint.
        assertEquals(View.GONE, home.findViewById(R.id.donation_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.android_hint_card).getVisibility());
        // Listener access is not granted: the access card shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noti_access).getVisibility());
        // The application created the notification channels.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // ncleaner_channel_02 is also the channel the engine test posts to.
        assertNotNull(nm.getNotificationChannel("ncleaner_channel_02"));
    }

    @Test
    public void switchStoresTheSettingAndStopsAndStartsMonitoring() {
        View home = home(Robolectric.buildActivity(MainActivity.class).setup());
        SwitchCompat feature = home.findViewById(R.id.nl_feature_switch);

        flip(feature);
        assertFalse(JunkCleanSettings.isEnabled());
        assertFalse(EventBus.getDefault().isRegistered(listener));
        // The text is read from the toast's custom view by its content id.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.content);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nc_in_work_process_warn),
                toast.getText().toString());

        flip(feature);
        assertTrue(JunkCleanSettings.isEnabled());
        assertTrue(EventBus.getDefault().isRegistered(listener));

        // Flips alternate, so the third brings back the state of the first.
        flip(feature);
        assertFalse(JunkCleanSettings.isEnabled());
        assertFalse(EventBus.getDefault().isRegistered(listener));
    }

    @Test
    public void switchShowsTheStoredSettingAfterARestart() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        flip(home(first).findViewById(R.id.nl_feature_switch));
        // Destroying the first activity makes the second one read the setting from storage, not
        // from the live view.
        first.pause().stop().destroy();

        SwitchCompat feature = home(Robolectric.buildActivity(MainActivity.class).setup()).findViewById(R.id.nl_feature_switch);
        assertTrue(feature.isShown());
        // Off after one flip from the default on.
        assertFalse(feature.isChecked());
    }

    @Test
    public void junkNotificationOpensTheJunkCleanScreen() {
        // The from extra set to junk_noti is how the junk notification's intent is marked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "junk_noti");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.fragment_junk_clean, nav.getCurrentDestination().getId());
        // The extra reaches the destination as its key_from argument.
        assertEquals("junk_noti", nav.getBackStackEntry(R.id.fragment_junk_clean).getArguments().getString("key_from"));
    }

    @Test
    public void newRemotePolicyVersionIsDownloadedAndSaved() throws Exception {
        // MockWebServer is closable, so the server shuts down when the block ends.
        try (MockWebServer server = new MockWebServer()) {
            // A small body, so the saved file can be compared in full.
            server.enqueue(new MockResponse().setBody("{\"white\":[]}"));
            server.start();
            Map<String, Object> remote = new HashMap<>();
            remote.put("policy_url", server.url("/policy.json").toString());
            remote.put("policy_version", "7");
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Set as defaults, which the fetch handler reads like fetched values.
            config.setDefaultsAsync(remote);

            // Calls the fetch listener with an already successful task; the download then runs in
            // the background.
            NCleanerApplication.onRemoteConfigFetched(config, Tasks.forResult(null));

            File policy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "policy.json");
            // Polls every 50 ms, 100 times, so for up to 5 seconds, until the saved version reads
            // 7.
            for (int i = 0; i < 100 && !"7".equals(JunkCleanSettings.getSavedPolicyVersion()); i++) {
                Thread.sleep(50);
            }
            assertEquals("7", JunkCleanSettings.getSavedPolicyVersion());
            // The body is saved to policy.json in the files directory unchanged.
            assertEquals("{\"white\":[]}", new String(Files.readAllBytes(policy.toPath()), StandardCharsets.UTF_8));
            // takeRequest shows the app asked for the exact path it was given.
            assertEquals("/policy.json", server.takeRequest().getPath());
        }
    }
}
