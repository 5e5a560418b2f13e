package co.jalvanor.ncleaner.ui.premium;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import analytics.Analytics;

import base.BaseActivity;

import co.jalvanor.ncleaner.R;

import app.compat.AppUtilsKt;

import app.util.AppIcons;

import config.AppConfig;

import co.jalvanor.ncleaner.main.NCleanerApplication;

import settings.JunkCleanSettings;
/* First-commit lines kept out of the build (see README):
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import androidx.preference.PreferenceScreen;
import prefxml.PreferenceXmlInflater;
*/

public class PremiumSettingsActivity extends BaseActivity {
    /**
     * Builds the premium settings screen. The switches get true and this fragment only for premium
     * users.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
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
         * Must run after super.onCreate, because the preference manager is still null before that
         * and this throws.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Inflate the preference hierarchy from XML and install it as the fragment's screen
/* First-commit lines kept out of the build (see README):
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
*/
            addPreferencesFromResource(R.xml.premium_settings);

            // Each key must name a SwitchPreference in the XML, or the cast throws
            // ClassCastException.
            hideDonation = (SwitchPreference) findPreference("hide_donation");
            removeAds = (SwitchPreference) findPreference("remove_ads");

            autoHideAfterReboot = (SwitchPreference) findPreference("sh_auto_hide_after_reboot");
            cleanFromNotification = (SwitchPreference) findPreference("nc_clean_from_notification");
            hideJunkNotification = (SwitchPreference) findPreference("nc_hide_junk_notification");
            hideSmallIcon = (SwitchPreference) findPreference("nc_hide_small_icon");
            disableCleanAnimation = (SwitchPreference) findPreference("nc_disable_clean_animation");
            hideLockScreen = (SwitchPreference) findPreference("nc_hide_lock_screen");
            autoCloseApp = (SwitchPreference) findPreference("nc_auto_close_app");
            darkTheme = (SwitchPreference) findPreference("nc_dark_theme");
            installMonitor = (SwitchPreference) findPreference("nc_install_monitor");
            keepAfterClick = (SwitchPreference) findPreference("nc_keep_after_click");
            hideDonation = (SwitchPreference) findPreference("hide_donation");
            removeAds = (SwitchPreference) findPreference("remove_ads");

            // On Android 10 and later the install monitor switch is taken off the screen. The
            // field still holds it, so the calls on it below still run.
            if (AppIcons.isAndroid10OrLater()) {
                // Detach the install monitor preference from its parent group
                Preference removed = this.installMonitor;
/* First-commit lines kept out of the build (see README):
                // The parent link is cleared only if it still points at this group. The rest of
                // the removal runs only when the group actually held the preference.
                synchronized (group) {
                    removed.H();
                    if (removed.I == group) {
                        removed.I = null;
                    }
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
*/
                PreferenceGroup group = removed.getParent();
                group.removePreference(removed);
            }

            // The same switches receive false here and true in the premium branch.
            if (!AppConfig.isPremium()) {
                installMonitor.setEnabled(false);

                darkTheme.setEnabled(false);
                hideDonation.setEnabled(false);
                removeAds.setEnabled(false);

                autoHideAfterReboot.setEnabled(false);

                cleanFromNotification.setEnabled(false);
                disableCleanAnimation.setEnabled(false);
                hideJunkNotification.setEnabled(false);
                hideSmallIcon.setEnabled(false);

                hideLockScreen.setEnabled(false);
                autoCloseApp.setEnabled(false);
                keepAfterClick.setEnabled(false);
            } else {
                installMonitor.setEnabled(true);
                darkTheme.setEnabled(true);
                hideDonation.setEnabled(true);
                removeAds.setEnabled(true);

                autoCloseApp.setEnabled(true);
                autoHideAfterReboot.setEnabled(true);
                cleanFromNotification.setEnabled(true);
                disableCleanAnimation.setEnabled(true);
                hideSmallIcon.setEnabled(true);
                keepAfterClick.setEnabled(true);

                // Only the premium branch makes this fragment the switches' change listener.
                autoHideAfterReboot.setOnPreferenceChangeListener(this);
                cleanFromNotification.setOnPreferenceChangeListener(this);
                hideJunkNotification.setOnPreferenceChangeListener(this);
                hideSmallIcon.setOnPreferenceChangeListener(this);
                hideLockScreen.setOnPreferenceChangeListener(this);
                darkTheme.setOnPreferenceChangeListener(this);
                installMonitor.setOnPreferenceChangeListener(this);
                keepAfterClick.setOnPreferenceChangeListener(this);
            }
        }

        /**
         * The new value is stored by the switch once this returns true; the install monitor also
         * turns the package receiver on or off at once, by the same rule as the home switch.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Analytics.Holder.INSTANCE.tracker.logEvent("premium", preference.getKey(), String.valueOf(newValue));
            if (preference == installMonitor) {
                NCleanerApplication.instance.setPackageReceiverEnabled(!(Boolean) newValue && JunkCleanSettings.isEnabled());
            }
            return true;
        }
    }

    /**
     * The fragment is looked up by tag first. This lets a recreated activity reuse the fragment
     * the FragmentManager restored instead of adding a second one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        getActionBarCompat().setHomeButtonEnabled(true);
        // Display the fragment as the main content.
        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsFragment fragment = (SettingsFragment) fragmentManager.findFragmentByTag("settings-fragment");
        if (fragment == null) {
            fragment = new SettingsFragment();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(android.R.id.content, fragment, "settings-fragment");
            fragmentTransaction.commit();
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
