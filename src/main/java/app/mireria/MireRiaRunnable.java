/*
 * Runs deferred work for a MireRiaFragment; MireRiaClickListener posts the non-zero mode after
 * starting a clean. Mode 0 pops the navigation stack. The other mode empties the adapter that
 * matches the current view type, restores the clean button and result view, clears
 * cleanerIadEnabled and may then show a rate dialog. The dialog needs all of these: remote config
 * enables rating, no result interstitial was loaded, the activity is not finishing, the user has
 * not rated, and the blocked count has reached the threshold. RateDialogClickListener and
 * RateLaterClickListener handle its buttons and write back the preferences read here.
 */
package app.mireria;

import android.graphics.Color;
import android.content.DialogInterface;
import android.app.Activity;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.navigation.fragment.NavHostFragment;

import analytics.Analytics;
import app.databinding.MireRiaBinding;
import prefs.PrefsStore;
import remoteconfig.RemoteConfig;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;
import co.jalvanor.ncleaner.ui.junk.MireRiaGroupAdapter;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLog;

/**
 * Tasks posted by the junk clean screen.
 *
 * mode 0: navigate back
 * otherwise: clear the list after cleaning and, once enough was blocked, show the rate dialog
 */
public final class MireRiaRunnable implements Runnable {
    public final MireRiaFragment fragment;

    public MireRiaRunnable(MireRiaFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    @Override public final void run() {
        switch (mode) {
            case 0: {
        MireRiaFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            default: {
        MireRiaFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Integer viewType = fragment.getJunkViewModel().viewType.getValue();
        // A null view type counts as grouped: only an explicit 0 clears the flat adapter.
        if (viewType == null || viewType.intValue() != 0) {
            MireRiaGroupAdapter mireRiaGroupAdapter = fragment.groupAdapter;
            if (mireRiaGroupAdapter != null) {
                // mData is cleared in place, and notifyDataSetChanged forces the full redraw since
                // no per-item change is reported.
                mireRiaGroupAdapter.mData.clear();
                mireRiaGroupAdapter.notifyDataSetChanged();
            }
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "clean_group_all", null);
        } else {
            MireRiaAdapter mireRiaAdapter = fragment.adapter;
            if (mireRiaAdapter != null) {
                mireRiaAdapter.mData.clear();
                mireRiaAdapter.notifyDataSetChanged();
            }
            Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "clean_all", null);
        }
        ButtonShakeHelper buttonShakeHelper = fragment.animator;
        if (buttonShakeHelper != null) {
            buttonShakeHelper.resetAnimation();
        }
        MireRiaBinding mireRiaBinding = fragment.binding;
        // Without a binding, the button, the result view, the cleanerIadEnabled reset and the rate
        // dialog are all skipped; the adapter clearing above has already happened.
        if (mireRiaBinding != null) {
            mireRiaBinding.btnClean.setClickable(true);
            fragment.showCleanResult(true);
            // This reset pairs with MireRiaClickListener, which sets cleanerIadEnabled to true
            // before posting this task.
            fragment.cleanerIadEnabled = false;
            if (RemoteConfig.getInstance().getBoolean("nc_rate_enable") && !fragment.resultIadLoaded) {
                Activity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                // The dialog is only built for an activity that is not finishing.
                if (!activity.isFinishing()) {
                    PrefsStore prefs = PrefsStore.Holder.INSTANCE;
                    if (!prefs.getBoolean("nc_rated", false)) {
                        int rateNotNowCount = prefs.getInt("nc_rate_not_now_count", 0);
                        // threshold doubles with every "not now"
                        int threshold = ((int) Math.pow(2.0d, rateNotNowCount)) * 50;
                        // For example, 0 stored not-now answers give 2^0 * 50 = 50, and 2 give 2^2
                        // * 50 = 200. A blocked count of 120 would show the dialog only in the
                        // first case.
                        long blockedCount = prefs.getLong("nc_blocked_count", 0L);
                        // blockedCount is a long, so the int threshold is widened to long for this
                        // comparison.
                        if (blockedCount >= threshold) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            Object result;
                            // If building or showing the dialog fails, the error goes to AppLog.e
                            // and no dialog is left on screen.
                            try {
                                String title = fragment.getString(R.string.rate_nc_title, fragment.getString(R.string.app_name));
                                Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.rate_nc_title, getString(R.string.app_name))");
                                // The message format takes blockedCount as its argument, and the
                                // result is parsed as HTML below.
                                String messageHtml = activity.getString(R.string.rate_nc_message, Long.valueOf(blockedCount));
                                Intrinsics.checkNotNullExpressionValue(messageHtml, "activity.getString(R.string.rate_nc_message, blockedCount)");
                                View msgView = View.inflate(activity, R.layout.view_rate_dialog, null);
                                ((TextView) msgView.findViewById(R.id.tv_title)).setText(title);
                                builder.setCustomTitle(msgView);
                                // With setCancelable(false), back presses and outside taps do not
                                // close the dialog; only the two buttons and the rate-later view
                                // do.
                                builder.setCancelable(false);
                                // When rate_emoj_enable is on, the HTML message goes into the
                                // emoji layout's text view. Otherwise it becomes the standard
                                // dialog message. Both use legacy HTML mode.
                                if (RemoteConfig.getInstance().getBoolean("rate_emoj_enable")) {
                                    View emoView = View.inflate(activity, R.layout.view_emoj_dialog, null);
                                    ((TextView) emoView.findViewById(R.id.tv_message)).setText(HtmlCompat.fromHtml(messageHtml, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    builder.setView(emoView);
                                } else {
                                    Spanned message = HtmlCompat.fromHtml(messageHtml, HtmlCompat.FROM_HTML_MODE_LEGACY);
                                    builder.setMessage(message);
                                }
                                // Both buttons share the activity: listener mode 0 opens the
                                // store, and mode 1 sends feedback.
                                builder.setPositiveButton(R.string.rate_nc_btn_rate, new RateDialogClickListener(activity, 0));
                                builder.setNegativeButton(R.string.rate_nc_btn_feedback, new RateDialogClickListener(activity, 1));
                                AlertDialog dialog = builder.show();
                                // Storing the dialog in result marks success, so the check below
                                // logs only when something threw.
                                result = dialog;
                                // The negative button exists only after
                                // show(), so this line must stay after show().
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.DKGRAY);
                                View rateLaterView = msgView.findViewById(R.id.tv_rate_later);
                                // The rate-later view is in the custom title layout. It gets the
                                // dialog and the count read above, so its click can dismiss the
                                // dialog and store the count plus one.
                                rateLaterView.setOnClickListener(new RateLaterClickListener(dialog, rateNotNowCount));
                            } catch (Throwable e) {
                                result = ResultKt.createFailure(e);
                            }
                            Throwable exceptionOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
                            if (exceptionOrNull != null) {
                                AppLog.e(exceptionOrNull);
                            }
                        }
                    }
                }
            }
        }
                break;
            }
        }
    }
}
