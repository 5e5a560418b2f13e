/*
 * Covers the heads-up feature end to end. The settings screen must set the timeout through a seek
 * bar dialog in whole seconds, and its preview must post a sample notification on an existing
 * channel. HeadsupService is started directly with an invoke intent and must add a HeadsupWindow
 * through the window manager. The tests read that window back from the shadow window manager's
 * view list. Touch events are sent straight to the window to drag open its menu, and the main
 * looper clock is advanced to test the stored timeout.
 */
package co.jalvanor.ncleaner.ui.headsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.core.service.module.headsup.HeadsupService;
import co.jalvanor.ncleaner.ui.notifications.headsup.HeadsupData;
import prefs.PrefsStore;

/** Heads-up settings, preview and the heads-up window. */
@RunWith(RobolectricTestRunner.class)
public class HeadsUpSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTimeoutIsSetThroughTheDialogInWholeSeconds() {
        HeadsUpSettingsActivity activity = Robolectric.buildActivity(HeadsUpSettingsActivity.class).setup().get();
        // The preference fragment is looked up by its tag; the default summary reads 4 seconds.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("settings-fragment");
        assertEquals("Hide after 4 seconds", fragment.findPreference("hu_key_timeout").getSummary().toString());
        // Lets the preference list bind its rows before the item click below.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(android.R.id.list);
        // Position 1 is the row expected to open the timeout dialog.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        // Progress is in milliseconds: 7850 shows as "7 s" and is stored as 7000, so the fraction
        // is dropped, not rounded up.
        seekBar.setProgress(7850);
        assertEquals("7 s", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Stored in milliseconds under the same key the summary reads.
        assertEquals(7000, PrefsStore.Holder.INSTANCE.getInt("hu_key_timeout", 0));
        assertEquals("Hide after 7 seconds", fragment.findPreference("hu_key_timeout").getSummary().toString());
    }

    @Test
    public void previewPostsTheSampleNotification() {
        HeadsUpSettingsActivity activity = Robolectric.buildActivity(HeadsUpSettingsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_preview);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sample is posted under NOTIFICATION_ID_SAMPLE.
        Notification notification = shadowOf(manager).getNotification(HeadsUpSettingsActivity.NOTIFICATION_ID_SAMPLE);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.hu_preview_title), notification.extras.getString(Notification.EXTRA_TITLE));
        // From Android 8 a notification without an existing channel is not shown
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The content intent holds more than one saved intent; index 1 is expected to target the
        // settings activity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[1];
        assertEquals(HeadsUpSettingsActivity.class.getName(), tap.getComponent().getClassName());
    }

    private List<View> showHeadsup() {
        // The entity extra carries tag, 7, title and text; the service is driven without a running
        // system service.
        Intent invoke = new Intent(app, HeadsupService.class)
                .setAction("co.jalvanor.ncleaner.core.manager.headsup.action.HEADSUP_INVOKE")
                .putExtra("co.jalvanor.ncleaner.core.manager.headsup.extra.ENTITY", new HeadsupData("tag", 7, "Title", "Text"));
        // Runs onStartCommand with flags 0 and startId 1 on the freshly created service.
        Robolectric.buildService(HeadsupService.class, invoke).create().startCommand(0, 1);
        return windowViews();
    }

    private List<View> windowViews() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The cast reaches Robolectric's list of views added through the window manager.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    @Test
    public void theServiceShowsTheWindowAndATapDismissesIt() {
        List<View> views = showHeadsup();
        assertEquals(1, views.size());
        HeadsupWindow window = (HeadsupWindow) views.get(0);
        assertEquals("Title", window.headsupView.titleText.getText().toString());

        window.headsupView.mainView.performClick();

        // After a tap on the main view the window is in state 4 and has been removed from the
        // window manager.
        assertEquals(4, window.state);
        assertTrue(windowViews().isEmpty());
    }

    private static void touch(View view, int action, float x) {
        // Builds an event with down and event time 0, the given action and x, y fixed at 20 and no
        // meta state; recycle returns it to the event pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aLeftDragRevealsBothMenuItemsAndDismissClosesTheWindow() {
        HeadsupWindow window = (HeadsupWindow) showHeadsup().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        touch(window, MotionEvent.ACTION_DOWN, 300);
        // Moves from x 280 down to 20 in steps of 20, fourteen moves, a leftward drag of 280 px
        // from the down at 300.
        for (float x = 280; x >= 20; x -= 20) touch(window, MotionEvent.ACTION_MOVE, x);
        touch(window, MotionEvent.ACTION_UP, 20);
        // One second lets the window finish settling after the release before its state and layout
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, window.state);
        List<String> shown = new ArrayList<>();
        View dismiss = null;
        // Collects, in child order, the menu items that have width and lie fully within the
        // scrolled viewport from scrollX to scrollX plus width; the one of type 0 is kept as the
        // dismiss item.
        for (int i = 0; i < window.getChildCount(); i++) {
            View child = window.getChildAt(i);
            if (child instanceof HeadsupMenuItem && child.getWidth() > 0 && child.getLeft() >= window.getScrollX()
                    && child.getRight() <= window.getScrollX() + window.getWidth()) {
                shown.add(((TextView) child).getText().toString());
                if (((HeadsupMenuItem) child).getType() == 0) dismiss = child;
            }
        }
        // Both items must be fully revealed, open before dismiss.
        assertEquals(Arrays.asList(app.getString(R.string.hu_menu_open), app.getString(R.string.hu_menu_dismiss)), shown);
        dismiss.performClick();
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void theWindowGoesAfterTheStoredTimeout() {
        // Timeout of 2000 ms: the window is still shown at 1900 ms and gone by 2100 ms.
        PrefsStore.Holder.INSTANCE.putInt("hu_key_timeout", 2000);
        assertEquals(1, showHeadsup().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, windowViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(windowViews().isEmpty());
    }
}
