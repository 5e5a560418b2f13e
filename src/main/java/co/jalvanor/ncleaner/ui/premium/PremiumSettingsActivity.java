package co.jalvanor.ncleaner.ui.premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import analytics.Analytics;

import base.BaseActivity;

import co.jalvanor.ncleaner.R;

import app.compat.AppUtilsKt;

import prefxml.PreferenceXmlInflater;

import app.util.AppIcons;

import config.AppConfig;

public class PremiumSettingsActivity extends BaseActivity {
    /**
     * Builds the premium settings screen. The switches get true and this fragment only for premium
     * users.
     */
    public static class SettingsFragment extends androidx.preference.b_2 implements Preference.c_2 {
        public SwitchPreference keepAfterClick;
        public SwitchPreference darkTheme;
        public SwitchPreference disableCleanAnimation;
        public SwitchPreference hideJunkNotification;
        public SwitchPreference hideLockScreen;
        public SwitchPreference autoCloseApp;

        public SwitchPreference hideSmallIcon;
        public SwitchPreference cleanFromNotification;
        public SwitchPreference autoHideAfterReboot;
        public SwitchPreference installMonitor;

        public SwitchPreference hideDonation;
        public SwitchPreference removeAds;

        public static final int initialFlag;

        static {
            initialFlag = 0;
        }

        public SettingsFragment() {
        }

        /**
         * Must run after super.onCreate, because the manager in g0 is still null before that and
         * this throws.
         */
        @Override
        public void F(Bundle savedInstanceState, String rootKey) {
            // Inflate the preference hierarchy from XML and install it as the fragment's screen
            androidx.preference.e_2 manager = this.g0;
            if (manager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            Context context = getContext();
            PreferenceScreen currentScreen = this.g0.g;
            // Set before inflation and reset to false only after the editor has been applied.
            manager.e = true;
            PreferenceXmlInflater prefInflater = new PreferenceXmlInflater(context, manager);
            // The parser is closed in finally, so it is released even when inflation throws.
            XmlResourceParser xml = context.getResources().getXml(2132017154);
            Preference preference;
            try {
                preference = prefInflater.inflate(xml, currentScreen);
            } finally {
                xml.close();
            }
            PreferenceScreen screen = (PreferenceScreen) preference;
            screen.s(manager);
            // Pending edits made while inflating are written with apply(), which returns before
            // the write reaches disk.
            SharedPreferences.Editor editor = manager.d;
            if (editor != null) {
                editor.apply();
            }
            manager.e = false;
            androidx.preference.e_2 preferenceManager = this.g0;
            PreferenceGroup oldScreen = preferenceManager.g;
            boolean screenChanged;
            // Only a different screen replaces the old one. Installing the same screen again
            // changes nothing and posts no message.
            if (screen != oldScreen) {
                if (oldScreen != null) {
                    oldScreen.v();
                }
                preferenceManager.g = screen;
                screenChanged = true;
            } else {
                screenChanged = false;
            }
            if (screenChanged) {
                i0 = true;
                // Message 1 is posted only if none is already queued, so repeated calls produce a
                // single message.
                if (j0 && !l0.hasMessages(1)) {
                    l0.obtainMessage(1).sendToTarget();
                }
            }

            // Each key must name a SwitchPreference in the XML, or the cast throws
            // ClassCastException.
            hideDonation = (SwitchPreference) this.a("hide_donation");
            removeAds = (SwitchPreference) this.a("remove_ads");

            autoHideAfterReboot = (SwitchPreference) this.a("sh_auto_hide_after_reboot");
            cleanFromNotification = (SwitchPreference) this.a("nc_clean_from_notification");
            hideJunkNotification = (SwitchPreference) this.a("nc_hide_junk_notification");
            hideSmallIcon = (SwitchPreference) this.a("nc_hide_small_icon");
            disableCleanAnimation = (SwitchPreference) this.a("nc_disable_clean_animation");
            hideLockScreen = (SwitchPreference) this.a("nc_hide_lock_screen");
            autoCloseApp = (SwitchPreference) this.a("nc_auto_close_app");
            darkTheme = (SwitchPreference) this.a("nc_dark_theme");
            installMonitor = (SwitchPreference) this.a("nc_install_monitor");
            keepAfterClick = (SwitchPreference) this.a("nc_keep_after_click");
            hideDonation = (SwitchPreference) this.a("hide_donation");
            removeAds = (SwitchPreference) this.a("remove_ads");

            // On Android 10 and later the install monitor switch is taken off the screen. The
            // field still holds it, so the calls on it below still run.
            if (AppIcons.isAndroid10OrLater()) {
                // Detach the install monitor preference from its parent group
                Preference removed = this.installMonitor;
                PreferenceGroup group = removed.I;
                // The parent link is cleared only if it still points at this group. The rest of
                // the removal runs only when the group actually held the preference.
                synchronized (group) {
                    removed.H();
                    if (removed.I == group) {
                        removed.I = null;
                    }
                    if (group.P.remove(removed)) {
                        String key = removed.l;
                        if (key != null) {
                            group.N.put(key, removed.f());
                            group.O.removeCallbacks(group.U);
                            group.O.post(group.U);
                        }
                        if (group.S) {
                            removed.v();
                        }
                    }
                }
                // Called after the group's lock has been released.
                group.q();
            }

            // The same switches receive false here and true in the premium branch.
            if (!AppConfig.isPremium()) {
                installMonitor.D(false);

                darkTheme.D(false);
                hideDonation.D(false);
                removeAds.D(false);

                autoHideAfterReboot.D(false);

                cleanFromNotification.D(false);
                disableCleanAnimation.D(false);
                hideJunkNotification.D(false);
                hideSmallIcon.D(false);

                hideLockScreen.D(false);
                autoCloseApp.D(false);
                keepAfterClick.D(false);
            } else {
                installMonitor.D(true);
                darkTheme.D(true);
                hideDonation.D(true);
                removeAds.D(true);

                autoCloseApp.D(true);
                autoHideAfterReboot.D(true);
                cleanFromNotification.D(true);
                disableCleanAnimation.D(true);
                hideSmallIcon.D(true);
                keepAfterClick.D(true);

                // Only the premium branch stores this fragment into e_4 of the switches.
                autoHideAfterReboot.e_4 = this;
                cleanFromNotification.e_4 = this;
                hideJunkNotification.e_4 = this;
                hideSmallIcon.e_4 = this;
                hideLockScreen.e_4 = this;
                darkTheme.e_4 = this;
                installMonitor.e_4 = this;
                keepAfterClick.e_4 = this;
            }
        }
    }

    /**
     * The fragment is looked up by tag first. This lets a recreated activity reuse the fragment
     * the FragmentManager restored instead of adding a second one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        r().o(true);
        r().q(true);
        // Display the fragment as the main content.
        FragmentManager fragmentManager = n();
        SettingsFragment fragment = (SettingsFragment) fragmentManager.I("settings-fragment");
        if (fragment == null) {
            fragment = new SettingsFragment();
            androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(fragmentManager);
            fragmentTransaction.f(android.R.id.content, fragment, "settings-fragment", 2);
            fragmentTransaction.d();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The donate menu is inflated only for non-premium users.
        if (!AppConfig.isPremium()) {
            getMenuInflater().inflate(R.menu.menu_setting, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logs the event before opening donation with the source "settings". The item is consumed
        // by returning true.
        if (item.getItemId() == R.id.nc_donate) {
            Analytics.Holder.INSTANCE.tracker.logEvent("action", "go_donation", null);

            AppUtilsKt.openDonation(this, "settings");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
