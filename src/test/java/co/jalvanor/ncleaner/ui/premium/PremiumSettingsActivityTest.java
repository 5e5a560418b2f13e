/*
 * Tests the premium settings screen for a free user and a premium one, and the install monitor at
 * app start-up. becomePremium makes the user premium the way the app itself would see it. It runs
 * DonationActivity once against the billing client, with the Play Store package installed and one
 * owned purchase added. The premium test then lays the preference list out by hand so findRow can
 * click rows by title. It checks both the stored preference and the junk summary notification
 * built afterwards.
 */
package co.jalvanor.ncleaner.ui.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.policy.PolicyManager;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.donation.DonationActivity;
import co.jalvanor.ncleaner.ui.junk.JunkScreens;
import com.android.billingclient.api.BillingClient;
import config.AppConfig;
import notifier.JunkNotifier;
import prefs.PrefsStore;

/** Premium settings: locked for a free user, stored for a premium one. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSettingsActivityTest {
    /**
     * These are the premium switches checked in both states. nc_install_monitor is kept apart
     * because it exists only before Android 10.
     */
    private static final String[] KEYS = {"hide_donation", "remove_ads", "sh_auto_hide_after_reboot",
            "nc_clean_from_notification", "nc_hide_junk_notification", "nc_hide_small_icon",
            "nc_disable_clean_animation", "nc_hide_lock_screen", "nc_auto_close_app", "nc_dark_theme",
            "nc_keep_after_click"};
    private final Application app = RuntimeEnvironment.getApplication();

    private PremiumSettingsActivity.SettingsFragment open(PremiumSettingsActivity[] activity) {
        // The activity goes into the one-slot array so the caller keeps it along with the returned
        // fragment. The idle lets the fragment attach before the tag lookup.
        activity[0] = Robolectric.buildActivity(PremiumSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (PremiumSettingsActivity.SettingsFragment) activity[0].getSupportFragmentManager()
                .findFragmentByTag("settings-fragment");
    }

    @Test
    public void aFreeUserSeesTheSwitchesDisabledAndADonateItem() {
        PrefsStore.Holder.INSTANCE.putString(AppConfig.KEY_DONATIONS, "");
        PremiumSettingsActivity[] activity = new PremiumSettingsActivity[1];
        PremiumSettingsActivity.SettingsFragment fragment = open(activity);

        for (String key : KEYS) {
            // The key serves as the failure message, so a failing run names the switch. A key with
            // no preference fails with a NullPointerException instead.
            assertFalse(key, fragment.findPreference(key).isEnabled());
        }
        // Android 10 and later: the install monitor is not on the screen.
        assertNull(fragment.findPreference("nc_install_monitor"));

        shadowOf(activity[0]).clickMenuItem(R.id.nc_donate);
        Intent donation = shadowOf(app).getNextStartedActivity();
        assertEquals(DonationActivity.class.getName(), donation.getComponent().getClassName());
        assertEquals("settings", donation.getStringExtra("_from"));
    }

    /** The user donated: the donation screen finds the purchase. */
    private void becomePremium() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // The billing client connects only where com.android.vending is installed, so without it
        // the donation screen never sees the purchase.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        BillingClient.addOwnedPurchaseForTest("nc.premium.beer");
        try {
            Robolectric.buildActivity(DonationActivity.class).setup();
            // Billing answers are posted to the main looper, so this idle lets DonationActivity
            // connect, query and see the purchase while it still exists.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The owned purchases live in a static list, so they are cleared even on failure,
            // keeping other tests' users free.
            BillingClient.clearOwnedPurchasesForTest();
        }
    }

    @Test
    public void aPremiumUserChangesASwitchAndItIsStored() {
        becomePremium();
        PremiumSettingsActivity[] activity = new PremiumSettingsActivity[1];
        PremiumSettingsActivity.SettingsFragment fragment = open(activity);

        for (String key : KEYS) {
            assertTrue(key, fragment.findPreference(key).isEnabled());
        }
        SwitchPreference darkTheme = fragment.findPreference("nc_dark_theme");
        assertFalse(darkTheme.isChecked());

        RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        // A layout 10000 pixels tall lets every preference row be bound as a child, since findRow
        // searches only laid-out children.
        list.layout(0, 0, 1080, 10000);
        findRow(list, darkTheme.getTitle().toString()).performClick();

        assertTrue(darkTheme.isChecked());
        // The click must reach the default shared preferences, not only the switch's checked
        // state.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("nc_dark_theme", false));

        // The two that hide the junk summary: on the minimum channel, secret on the lock screen.
        findRow(list, app.getString(R.string.premium_hide_small_icon)).performClick();
        findRow(list, app.getString(R.string.premium_hide_lock_screen)).performClick();
        // The PolicyManager is on the bus only for the storeJunk call and is taken off in finally.
        PolicyManager.SingletonHolder.INSTANCE.registerWithBus();
        try {
            JunkScreens.INSTANCE.storeJunk();
        } finally {
            PolicyManager.SingletonHolder.INSTANCE.unregisterFromBus();
        }
        Notification summary = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(JunkNotifier.NOTIFICATION_ID);
        assertEquals("ncleaner_channel_min", summary.getChannelId());
        // hide small icon is expected to move the summary to ncleaner_channel_min, and hide lock
        // screen to make it VISIBILITY_SECRET.
        assertEquals(Notification.VISIBILITY_SECRET, summary.visibility);
    }

    @Test
    public void theStoppedInstallMonitorStaysOffAfterARestart() {
        NCleanerApplication application = (NCleanerApplication) app;
        PrefsStore.Holder.INSTANCE.putBoolean("nc_install_monitor", true);
        // Before Android 10, where the switch and the package receiver exist.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set through reflection because it is a static final field. It is restored in
        // finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            NCleanerApplication.initializeApp(application);
            assertNull(application.packageReceiver);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            application.setPackageReceiverEnabled(false);
        }
    }

    private static View findRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            // contentEquals compares the title with the row's text whatever CharSequence type that
            // text is. If no bound row matches, the AssertionError names the title.
            if (text != null && title.contentEquals(text.getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
