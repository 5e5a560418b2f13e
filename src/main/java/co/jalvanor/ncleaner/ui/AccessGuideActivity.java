/*
 * Shows a guide screen with a switch forced off, a deploy link and, from API 30 on, replaced title
 * and description texts. While the activity exists it listens for the close-system-dialogs
 * broadcast and finishes itself when one arrives. Each onResume schedules an AccessCheckTask one
 * second later on the shared ListenerAdapter handler.
 */
package co.jalvanor.ncleaner.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import guide.AccessCheckTask;

import base.BaseActivity;
import co.jalvanor.ncleaner.R;
import guide.GuideClickListener;
import app.util.ListenerAdapter;

public class AccessGuideActivity extends BaseActivity {

    public CompoundButton accessSwitch;
    public CloseDialogsReceiver closeDialogsReceiver;

    public static final int defaultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_services);

        // The null check keeps one registration per instance; onDestroy unregisters this same
        // receiver, and the two must stay paired, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (closeDialogsReceiver == null) {
            closeDialogsReceiver = new CloseDialogsReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(closeDialogsReceiver, filter);
        }

        accessSwitch = findViewById(R.id.access_switch);
        // The switch always starts unchecked; onCreate reads no state into it.
        accessSwitch.setChecked(false);

        View link = findViewById(R.id.button_guide_deploy);
        link.setOnClickListener(new GuideClickListener(this));

        // Build.VERSION_CODES.R is API 30; older versions keep the layout's own texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            TextView title = findViewById(R.id.title_text);
            title.setText(R.string.title_access_service_requirements);

            TextView accessibilityIconDesc = findViewById(R.id.desc_accessibility_icon);
            accessibilityIconDesc.setText(R.string.desc_settings_location_android11);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeDialogsReceiver != null) {
            unregisterReceiver(closeDialogsReceiver);
        }
    }

    public class CloseDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //noinspection deprecation
            String closeAction = Intent.ACTION_CLOSE_SYSTEM_DIALOGS;
            // The filter already limits delivery to this action; the check keeps any other action
            // reaching onReceive from closing the screen.
            if (TextUtils.equals(intent.getAction(), closeAction)) {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, and no earlier task is removed, so several quick resumes post
        // several checks, each 1000 ms after its own resume.
        delayCheckEnabled(1000L);
    }

    private void delayCheckEnabled(long delay) {
        ((Handler) ListenerAdapter.getInstance().handler).postDelayed(new AccessCheckTask(this), delay);
    }
}
