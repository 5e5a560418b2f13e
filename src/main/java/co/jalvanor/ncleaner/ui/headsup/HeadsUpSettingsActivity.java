/*
 * Settings screen for heads-up notifications. The activity hosts a preference fragment loaded from
 * an XML resource, and its preview menu action posts a sample maximum-priority notification that
 * reopens this screen when tapped. The fragment listens to the priority checkbox and the timeout
 * preference and logs an analytics event for each change. It shows the timeout summary in whole
 * seconds: it first reads the stored value after initializing the preference config, then updates
 * it from each new value.
 */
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
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;

import co.jalvanor.ncleaner.R;
import analytics.Analytics;
import co.jalvanor.ncleaner.config.prefs.PreferenceConfig;
import base.BaseActivity;

public class HeadsUpSettingsActivity extends BaseActivity {
  /**
   * A fixed id means repeated previews replace the earlier sample instead of stacking up.
   */
  public static final int NOTIFICATION_ID_SAMPLE = 3721;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActionBarCompat().setDisplayHomeAsUpEnabled(true);
    getActionBarCompat().setHomeButtonEnabled(true);

    /**
     * Will show the preferences
     */
    FragmentManager fragmentManager = getFragmentManager();
    // Looking the fragment up by tag reuses the one the framework restores after a configuration
    // change, so a second copy is not layered over it.
    HeadsUpSettingsFragment fragment = (HeadsUpSettingsFragment) fragmentManager.findFragmentByTag("settings-fragment");
    if (fragment == null) {
      fragment = new HeadsUpSettingsFragment();
      fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "settings-fragment").commit();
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
        // On Android 8 and later the notification is posted only if a channel with this id exists.
        // PRIORITY_MAX is what makes it pop up as heads-up on earlier versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "ncleaner_channel_02").setSmallIcon(R.drawable.nc_logo).setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(getString(R.string.hu_preview_title))
                .setContentText(getString(R.string.hu_preview_body));

        Intent settingsIntent = new Intent(this, HeadsUpSettingsActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the parent activities declared for this activity, so Back from the screen reopened
        // by the notification leads to its parent rather than out of the app.
        stackBuilder.addParentStack(HeadsUpSettingsActivity.class);
        stackBuilder.addNextIntent(settingsIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across previews.
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID_SAMPLE, builder.build());
        Analytics.Holder.INSTANCE.tracker.logEvent("headsup", "preview", null);
        // Returning true marks the item as consumed so it is not passed on to the base class.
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
    Analytics.Holder.INSTANCE.tracker.logEvent("headsup", "enter", null);
  }

  /**
   * Static nested so the framework can re-create it on restore through its no-argument
   * constructor.
   */
  public static final class HeadsUpSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private CheckBoxPreference priorityPreference;
    private Preference timeoutPreference;

    private void updateTimeoutSummary(Context context, int value) {
      // Integer division drops the remainder: 4500 ms shows as 4, and anything under 1000 shows as
      // 0.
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
      PreferenceConfig.PreferenceInitializer.initialize();
      // The summary is filled once here from the stored value. After that, onPreferenceChange
      // keeps it current from each new value before it is persisted.
      int timeoutValue = PreferenceConfig.getTimeout();
      updateTimeoutSummary(context, timeoutValue);
    }

    /**
     * Returning true lets the preference store the new value. Only the two registered preferences
     * are accepted; any other preference returns false, and its change is rejected.
     */
    @Override public final boolean onPreferenceChange(Preference preference, Object newValue) {
      boolean ret = true;
      if (preference == priorityPreference) {
        Analytics.Holder.INSTANCE.tracker.logEvent("headsup", "updatePriority", null);
      } else if (preference == timeoutPreference) {
        // The cast relies on the timeout preference reporting an Integer in milliseconds, which
        // TimeoutPreference passes to callChangeListener.
        updateTimeoutSummary(timeoutPreference.getContext(), (Integer) newValue);
        Analytics.Holder.INSTANCE.tracker.logEvent("headsup", "updateTimeout", null);
      } else {
        ret = false;
      }
      return ret;
    }
  }
}
