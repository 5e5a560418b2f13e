package co.jalvanor.ncleaner.ui.headsup;

import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.am;
import android.support.v4.app.w;
import android.view.Menu;
import android.view.MenuItem;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.analytics.EventTracker;
import co.jalvanor.ncleaner.config.prefs.PreferenceConfig;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import base.BaseActivity;

public class HeadsUpSettingsActivity extends BaseActivity {
  /**
   * A fixed id means each preview replaces the previous sample notification instead of adding
   * another.
   */
  public static final int NOTIFICATION_ID_SAMPLE = 3721;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    c().b(true);
    c().a(true);

    /**
     * Will show the preferences
     */
    FragmentManager fm = getFragmentManager();
    // Looking the fragment up by tag first means a recreated activity keeps its restored fragment
    // and does not stack a second one on the content view.
    HeadsUpSettingsFragment fragment = (HeadsUpSettingsFragment) fm.findFragmentByTag("settings-fragment");
    if (fragment == null) {
      fragment = new HeadsUpSettingsFragment();
      fm.beginTransaction().replace(android.R.id.content, fragment, "settings-fragment").commit();
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_heads_up_settings, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    switch (item.getItemId()) {
      case R.id.action_preview:
        w.c_2 builder = new w.c_2(this).a(R.drawable.nc_logo).b()
                .a(getString(R.string.hu_preview_title))
                .b(getString(R.string.hu_preview_body));

        Intent profileIntent = new Intent(this, HeadsUpSettingsActivity.class);
        am tb = am.a(this);
        tb.a(HeadsUpSettingsActivity.class);
        tb.a(profileIntent);

        PendingIntent pendingIntent = tb.a();
        builder.a(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID_SAMPLE, builder.c());
        EventTracker.trackEvent(NCleanerApplication.getInstance().getApplicationContext(), "preview");
        ret = true;
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
  }

  @Override protected void onResume() {
    super.onResume();
    EventTracker.trackEvent(NCleanerApplication.getInstance().getApplicationContext(), "enter");
  }

  public static final class HeadsUpSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private CheckBoxPreference priorityPreference;
    private Preference timeoutPreference;

    private void updateTimeoutSummary(Context context, int value) {
      // The timeout is kept in milliseconds but shown in whole seconds, e.g. 4500 becomes 4.
      int seconds = value / 1000;
      timeoutPreference.setSummary(context.getString(R.string.hu_timeout_summary, String.valueOf(seconds)));
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.heads_up_settings);

      priorityPreference = (CheckBoxPreference) findPreference("hu_key_priority");
      priorityPreference.setOnPreferenceChangeListener(this);

      timeoutPreference = findPreference("hu_key_timeout");
      timeoutPreference.setOnPreferenceChangeListener(this);

      Context context = timeoutPreference.getContext();
      // The config is initialized before the timeout is read for the first summary.
      PreferenceConfig.PreferenceInitializer.initialize();
      int timeoutValue = PreferenceConfig.getTimeout();
      updateTimeoutSummary(context, timeoutValue);
    }

    @Override public final boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean ret = true;
      if (preference == priorityPreference) {
        EventTracker.trackEvent(NCleanerApplication.getInstance().getApplicationContext(), "updatePriority");
      } else if (preference == timeoutPreference) {
        // The new value is the Integer that TimeoutPreference passes to callChangeListener,
        // already rounded down to whole seconds.
        updateTimeoutSummary(timeoutPreference.getContext(), (Integer) newValue);
        EventTracker.trackEvent(NCleanerApplication.getInstance().getApplicationContext(), "updateTimeout");
      } else {
        // Returning false for any other preference rejects the change, so it is not persisted.
        ret = false;
      }
      return ret;
    }
  }
}
