/*
 * Runs a first-run guide that plays a chained intro animation and then leads the user to turn on
 * notification listener access. Every animation set is created in onCreate with this activity as
 * its listener. onAnimationEnd tells the sets apart by object identity and starts the next step,
 * so the title, icon, four step items, result panel, sparkles and button reveal follow one
 * another. The action button asks for the notification permission on Android 13 and later. After
 * that, while listener access is off, it opens the listener settings and starts pollHandler, which
 * checks once a second for up to a minute. onResume forwards to MainActivity and finishes once
 * access is on.
 */
package co.jalvanor.ncleaner.ui.junk;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.core.service.NotificationMonitor;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.main.MainActivity;

import analytics.Analytics;
import base.BaseActivity;
import databinding.ActivityJunkCleanGuideBinding;
import app.util.AppUtils;
import junk.GuideRunnable;
import junk.RevealListener;
import launcher.IntentLauncher;
import prefs.PrefsStore;
import tasks.ListenerTask;
import logging.EventLogger;
import app.util.AppIcons;
import app.util.ListenerAdapter;
import app.util.NotificationUtils;

public class MireRiaGuideActivity extends BaseActivity implements Animation.AnimationListener, View.OnClickListener {
    /**
     * Set in onCreate, and every view access in this class goes through it, so no callback here
     * may run before onCreate has finished.
     */
    public ActivityJunkCleanGuideBinding binding;
    /**
     * Starts false and is set by the first button tap on Android 13 and later, so the permission
     * prompt is shown once per activity instance and later taps go on to the listener settings.
     */
    public boolean nextClicked = false;

    /**
     * Each set is a separate object even when loaded from the same resource, because
     * onAnimationEnd picks its branch by reference equality; if two fields shared one instance,
     * only the earlier branch could ever match.
     */
    public AnimationSet titleAnim;
    public AnimationSet subtitleAnim;
    public AnimationSet iconAnim;
    public AnimationSet labelAnim;

    /**
     * Built in onCreate from four createStepAnimation slides with staggered offsets; its end is
     * the branch that swaps item4 for its done marker.
     */
    public AnimationSet iconSlideSet;
    public AnimationSet step1Anim;
    public AnimationSet step2Anim;
    public AnimationSet step3Anim;
    public AnimationSet step4Anim;
    public AnimationSet step1ShowAnim;
    public AnimationSet step2ShowAnim;
    public AnimationSet step3ShowAnim;
    public AnimationSet step4ShowAnim;

    public AnimationSet flickerAnim;
    public AnimationSet revealAnim;

    /**
     * SystemClock.elapsedRealtime when the listener settings were launched; pollHandler measures
     * its one-minute timeout from it, and this clock does not jump when the wall clock is changed.
     */
    public long settingsOpenTime;
    /**
     * Set once GuideRunnable has started the intro animation; onResume posts it only while this is
     * false.
     */
    public boolean introStarted;

    /**
     * Polls with message code 1: each pass either relaunches this activity once access is on,
     * stops once 60000 ms have passed since settingsOpenTime, or queues itself again after 1000
     * ms, giving about 60 checks per settings launch. The handler is created in a field
     * initializer, so it binds to the looper of the thread that constructs the activity.
     */
    public final Handler pollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (AppIcons.isNotificationListenerEnabled(getApplicationContext())) {
                    // Queued code 1 messages are dropped before the relaunch so no later pass can
                    // launch again.
                    pollHandler.removeMessages(1);

                    Intent intent = new Intent(getApplicationContext(), MireRiaGuideActivity.class);
                    IntentLauncher.launch(MireRiaGuideActivity.this, intent);
                    return true;
                }
                long now = SystemClock.elapsedRealtime();
                // Example: settings opened at 10000; a pass at 70000 sees 60000 and ends polling
                // without a relaunch.
                if (now - settingsOpenTime >= 60 * 1000) {// set a timeout: 1 min
                    pollHandler.removeMessages(1);
                    return true;
                }
                pollHandler.sendEmptyMessageDelayed(1, 1000L);
                return true;
            }
            // Other message codes are not handled here and fall through to the Handler's own
            // handleMessage.
            return false;
        }
    });

    /**
     * Order of the chain: the title's end starts the subtitle and icon; the icon's end starts the
     * label, the container slide and item1's exit; each exit's end shows its done marker, and that
     * marker's end starts the next item's exit; the fourth marker's end starts the flicker and the
     * panel reveal; the flicker's end starts the sparkles and the button reveal. An animation with
     * no branch, such as subtitleAnim or step4Anim, ends with no further effect.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == titleAnim) {
            binding.subtitleView.startAnimation(subtitleAnim);
            binding.iconView.startAnimation(iconAnim);
        } else if (animation == iconAnim) {
            binding.labelView.startAnimation(labelAnim);
            binding.labelView.setVisibility(View.VISIBLE);
            // The container slide runs alongside the item exits; its children start at 200, 800,
            // 1400 and 2000 ms and each lasts 300 ms, so it ends about 2300 ms after this point.
            binding.itemContainer.startAnimation(iconSlideSet);
            binding.item1.getRoot().startAnimation(step1Anim);
        } else if (animation == labelAnim) {
            // nothing to do
        } else if (animation == step1ShowAnim) {
            binding.item2.getRoot().startAnimation(step2Anim);
        } else if (animation == step2ShowAnim) {
            binding.item3.getRoot().startAnimation(step3Anim);
        } else if (animation == step3ShowAnim) {
            binding.item4.getRoot().startAnimation(step4Anim);
        } else if (animation == step4ShowAnim) {
            binding.subtitleView.startAnimation(flickerAnim);

            // createCircularReveal exists from API 21; on older devices the panel only becomes
            // visible below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The centre is half the panel's width across and 94 dp below its top value, and
                // the radius is its larger side; for example, a 1080x600 px panel gives cx 540 and
                // a radius of 1080.
                int cx = (binding.resultPanel.getRight() - binding.resultPanel.getLeft()) / 2;
                int cy = binding.resultPanel.getTop() + AppUtils.dpToPx(NCleanerApplication.instance, 94);
                int finalRadius = Math.max(binding.resultPanel.getWidth(), binding.resultPanel.getHeight());

                Animator anim = ViewAnimationUtils.createCircularReveal(binding.resultPanel, cx, cy, 0f, finalRadius);
                anim.setDuration(500);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
            }
            // Runs on every API level, so the panel ends up visible whether or not the reveal ran.
            binding.resultPanel.setVisibility(View.VISIBLE);
        } else if (animation == step1Anim) {
            // The finished exit animation is cleared first so any transform it still holds cannot
            // affect the hidden item.
            binding.item1.getRoot().clearAnimation();
            binding.item1.getRoot().setVisibility(View.INVISIBLE);

            binding.stepDone1.startAnimation(step1ShowAnim);
            binding.stepDone1.setVisibility(View.VISIBLE);
            // The counter goes from 1 to 4 as each done marker appears.
            binding.stepCountText.setText("1");
        } else if (animation == step2Anim) {
            binding.item2.getRoot().clearAnimation();
            binding.item2.getRoot().setVisibility(View.INVISIBLE);

            binding.stepDone2.startAnimation(step2ShowAnim);
            binding.stepDone2.setVisibility(View.VISIBLE);
            binding.stepCountText.setText("2");
        } else if (animation == step3Anim) {
            binding.item3.getRoot().clearAnimation();
            binding.item3.getRoot().setVisibility(View.INVISIBLE);

            binding.stepDone3.startAnimation(step3ShowAnim);
            binding.stepDone3.setVisibility(View.VISIBLE);
            binding.stepCountText.setText("3");
        } else if (animation == iconSlideSet) {
            binding.item4.getRoot().clearAnimation();
            binding.item4.getRoot().setVisibility(View.INVISIBLE);

            binding.stepDone4.setVisibility(View.VISIBLE);
            binding.stepDone4.startAnimation(step4ShowAnim);
            binding.stepCountText.setText("4");
        } else if (animation == flickerAnim) {
            binding.sparkle1.setVisibility(View.VISIBLE);
            // Each sparkle loads its own set so it can carry its own random start offset of 0 to
            // 99 ms, since the cast to long truncates Math.random() * 100; with one shared
            // instance, all six sparkles would start together.
            AnimationSet sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle1.startAnimation(sparkleAnim);
            binding.sparkle2.setVisibility(View.VISIBLE);
            sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle2.startAnimation(sparkleAnim);
            binding.sparkle3.setVisibility(View.VISIBLE);
            sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle3.startAnimation(sparkleAnim);
            binding.sparkle4.setVisibility(View.VISIBLE);
            sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle4.startAnimation(sparkleAnim);
            binding.sparkle5.setVisibility(View.VISIBLE);
            sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle5.startAnimation(sparkleAnim);
            binding.sparkle6.setVisibility(View.VISIBLE);
            sparkleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_sparkle);
            sparkleAnim.setStartOffset((long) (Math.random() * 100d));
            binding.sparkle6.startAnimation(sparkleAnim);

            // The button reveal waits 400 ms and lasts 1000 ms, centred in the view with the full
            // width as its radius; for example, a 900x150 px view gives a centre of (450, 75) and
            // a radius of 900.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int cx = (binding.revealView.getRight() - binding.revealView.getLeft()) / 2;
                int cy = (binding.revealView.getBottom() - binding.revealView.getTop()) / 2;
                int finalRadius = binding.revealView.getWidth();

                Animator animator = ViewAnimationUtils.createCircularReveal(binding.revealView, cx, cy, 0f, finalRadius);
                animator.setDuration(1000);
                animator.setStartDelay(400);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new RevealListener(this));
                // The button background stays cleared while the reveal runs; the revealAnim branch
                // puts nc_guide_btn_bg back.
                binding.actionButton.setBackgroundResource(0);
                animator.start();
            }
        } else if (animation == revealAnim) {
            binding.actionButton.setBackgroundResource(R.drawable.nc_guide_btn_bg);
            binding.actionButton.invalidate();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
        // super is not called here, so back press does only what the back dispatcher and the event log do.
        Analytics.Holder.INSTANCE.tracker.logEvent("guide_back_clk", null, null);
    }

    /**
     * Only the clean button is handled. On Android 13 and later the first tap is spent on the
     * permission prompt and a label change, and the second tap continues below; on older releases
     * the first tap continues straight away.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_clean) {
            boolean android13 = AppIcons.isAndroid13OrLater();
            if (android13 && !nextClicked) {
                // Channels are created before the runtime request, so they exist whatever answer
                // the user gives.
                NCleanerApplication.instance.createNotificationChannels();
                // Targeting Android 13+, new channels raise no prompt: the permission is asked for.
                requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 0);
                nextClicked = true;
                binding.actionButton.setText(R.string.nc_guide_btn_grant);
                Analytics.Holder.INSTANCE.tracker.logEvent("guide_next_clk", null, null);
                return;
            }
            NCleanerApplication.instance.createNotificationChannels();
            // The settings are opened only while listener access is off; if access is already on,
            // the tap only logs guide_clean_clk.
            if (!NotificationUtils.isNotificationListenerEnabled(getApplicationContext(), getPackageName())) {
                // The delayed task depends on the release: ListenerTask after 800 ms before Oreo,
                // or GuideRunnable with argument 0 after 600 ms from Oreo on. Both are posted to
                // ListenerAdapter's handler before the settings are launched.
                if (!AppIcons.isOreoOrLater()) {
                    ((Handler) ListenerAdapter.getInstance().handler).postDelayed(ListenerTask.INSTANCE, 800L);
                } else {
                    ((Handler) ListenerAdapter.getInstance().handler).postDelayed(new GuideRunnable(this, 0), 600L);
                }
                // Build the intent that opens the notification listener settings
                String packageName = getPackageName();
                // Logs the package name, and logDurationValue records the milliseconds spent
                // building the intent.
                EventLogger logger = new EventLogger("NotificationUtils", "getNotificationServiceSettingIntent");
                logger.addParameter("packageName", packageName);
                logger.send();
                long startTime = System.currentTimeMillis();
                Intent intent;
                // API 30 and later open the detail page of one listener, named by the flattened
                // component of NotificationMonitor in this package in the form pkg/cls; older
                // releases open the list of all listeners.
                if (Build.VERSION.SDK_INT >= 30) {
                    intent = new Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS");
                    intent.putExtra("android.provider.extra.NOTIFICATION_LISTENER_COMPONENT_NAME",
                            new ComponentName(packageName, NotificationMonitor.class.getName()).flattenToString());
                } else {
                    intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppUtils.logDurationValue("NotificationUtils", "getNotificationServiceSettingIntent",
                        System.currentTimeMillis() - startTime, intent);
                IntentLauncher.launch(this, intent);
                // Taken right after the launch and before polling starts, so the 60-second window
                // counts from the settings launch.
                settingsOpenTime = SystemClock.elapsedRealtime();
                pollHandler.sendEmptyMessageDelayed(1, 1000L);
            }
            Analytics.Holder.INSTANCE.tracker.logEvent("guide_clean_clk", null, null);
        }
    }

    /**
     * Every animation registers this activity as its listener; an animation without one would not
     * advance the chain in onAnimationEnd.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent and then attached by setContentView, so binding.getRoot() is
        // the whole content view.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_junk_clean_guide, null, false);
        setContentView(binding.getRoot());
        binding.actionButton.setOnClickListener(this);

        titleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_title);
        titleAnim.setAnimationListener(this);

        subtitleAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_subtitle);
        subtitleAnim.setAnimationListener(this);

        flickerAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_flicker);
        flickerAnim.setAnimationListener(this);

        iconAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_icon);
        iconAnim.setAnimationListener(this);

        labelAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_label);
        labelAnim.setAnimationListener(this);

        step1ShowAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_done);
        step1ShowAnim.setAnimationListener(this);
        step2ShowAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_done);
        step2ShowAnim.setAnimationListener(this);
        step3ShowAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_done);
        step3ShowAnim.setAnimationListener(this);
        step4ShowAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_done);
        step4ShowAnim.setAnimationListener(this);

        // Passing false keeps each child's own AccelerateInterpolator instead of one interpolator
        // shared by the set.
        iconSlideSet = new AnimationSet(false);
        iconSlideSet.addAnimation(createStepAnimation(1));
        iconSlideSet.addAnimation(createStepAnimation(2));
        iconSlideSet.addAnimation(createStepAnimation(3));
        iconSlideSet.addAnimation(createStepAnimation(4));
        iconSlideSet.setAnimationListener(this);

        binding.item1.icon.setImageResource(R.drawable.nc_guide_item_icon1);
        step1Anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_out);
        step1Anim.setAnimationListener(this);

        binding.item2.icon.setImageResource(R.drawable.nc_guide_item_icon2);
        step2Anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_out);
        step2Anim.setAnimationListener(this);

        binding.item3.icon.setImageResource(R.drawable.nc_guide_item_icon3);
        step3Anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_out);
        step3Anim.setAnimationListener(this);

        binding.item4.icon.setImageResource(R.drawable.nc_guide_item_icon4);
        step4Anim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_step_out);
        step4Anim.setAnimationListener(this);

        revealAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.nc_guide_reveal);
        revealAnim.setAnimationListener(this);

        // On Android 13 and later the button starts with the nc_guide_btn_next label, and onClick
        // switches it to nc_guide_btn_grant after the first tap.
        if (AppIcons.isAndroid13OrLater()) {
            binding.actionButton.setText(R.string.nc_guide_btn_next);
        }

        // The privacy text is parsed as HTML, and LinkMovementMethod makes its links respond to
        // taps.
        TextView textView = findViewById(R.id.nc_guide_privacy);
        textView.setText(Html.fromHtml(getString(R.string.nc_guide_privacy)));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onDestroy() {
        super.onDestroy();
        // Pending polls are removed so a queued check cannot relaunch the guide after this
        // instance is destroyed.
        pollHandler.removeMessages(1);
    }

    /**
     * Runs on first show and on each return, including the return from the listener settings.
     */
    public void onResume() {
        super.onResume();

        // Checking introStarted keeps a return from settings from posting the intro again once it
        // has begun.
        if (!introStarted) {
            ((Handler) ListenerAdapter.getInstance().handler).postDelayed(new GuideRunnable(this, 1), 250L);
        }

        Context context = getApplicationContext();
        // Once access is on, polling stops, MainActivity opens, tutorial_complete is logged and
        // the guide finishes; the return skips the tutorial_begin check.
        if (AppIcons.isNotificationListenerEnabled(context)) {
            pollHandler.removeMessages(1);
            Intent intent = new Intent(context, MainActivity.class);
            IntentLauncher.launch(this, intent);
            Analytics.Holder.INSTANCE.tracker.logEvent("tutorial_complete", null, null);
            finish();
            return;
        }

        // A missing tutorial_begin value reads as 0, so the event is logged; this method only
        // reads the value, so the event is logged on each resume until something stores a positive
        // number.
        if (PrefsStore.Holder.INSTANCE.getLong("tutorial_begin", 0L) <= 0L) {
            Analytics.Holder.INSTANCE.tracker.logEvent("tutorial_begin", null, null);
        }
    }

    /**
     * Builds the slide for the given step, 54 dp higher per step from a start of 81 dp. Step 1
     * goes from 81 to 37 dp, since the extra 10 dp applies only there; step 2 from 27 to -27; step
     * 3 from -27 to -81; step 4 from -81 to -135. Start offsets are 200, 800, 1400 and 2000 ms,
     * each slide lasts 300 ms, and fillAfter keeps the end position.
     */
    public final Animation createStepAnimation(int step) {
        float fromY = AppUtils.dpToPx(this, 81.0f + (-54.0f * (step - 1)));

        float extraOffset = (step == 1 ? 10.0f : 0.0f);
        float toY = AppUtils.dpToPx(this, 81.0f + (-54.0f * step) + extraOffset);

        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
        translateAnimation.setStartOffset(200 + ((step - 1) * 600));
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }
}
