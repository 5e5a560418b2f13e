package app.mireria;

import android.os.Handler;
import android.view.View;

import app.databinding.MireRiaBinding;
import launcher.IntentLauncher;
import settings.JunkCleanSettings;
import app.util.ListenerAdapter;
import co.jalvanor.ncleaner.core.service.MireRiaService;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Junk clean screen clicks.
 *
 * mode 0: close
 * otherwise: clean button, starts the clean and posts the list update
 */
public final class MireRiaClickListener implements View.OnClickListener {
    public final MireRiaFragment fragment;

    public MireRiaClickListener(MireRiaFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    @Override public final void onClick(View v) {
        switch (mode) {
            case 0: {
        MireRiaFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.closeCleaner();
                break;
            }
            default: {
        MireRiaFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        MireRiaBinding mireRiaBinding = fragment.binding;
        Intrinsics.checkNotNull(mireRiaBinding);
        // The button stays unclickable until MireRiaRunnable mode 1 re-enables it, so a second
        // clean cannot start meanwhile.
        mireRiaBinding.btnClean.setClickable(false);
        // With no animator the delay stays 0 and the list is cleared at once.
        long delay = 0;
        ButtonShakeHelper buttonShakeHelper = fragment.animator;
        if (buttonShakeHelper != null) {
            MireRiaBinding mireRiaBinding2 = fragment.binding;
            Intrinsics.checkNotNull(mireRiaBinding2);
            buttonShakeHelper.startShake(mireRiaBinding2.btnClean);
            long computeShakeDelay = buttonShakeHelper.computeShakeDelay();
            // The delay is a fixed 1200 ms when an ad is loaded, a refresh is due, the user is
            // ad free, or Google Play is not there. Otherwise it follows the shake animation.
            delay = (fragment.getNativeAdViewModel().nativeAdData.getValue() != null || NCleanerApplication.isRefreshDue() || JunkCleanSettings.isAdFree() || !IntentLauncher.isSupported(fragment.getContext())) ? 1200 : computeShakeDelay;
        }
        // The list clearing is posted for later, but the clean service below starts immediately
        // and does not wait for this delay.
        ListenerAdapter instance = ListenerAdapter.getInstance();
        ((Handler) instance.handler).postDelayed(new MireRiaRunnable(fragment, 1), delay);
        // cleanerIadEnabled is set here and reset to false by MireRiaRunnable mode 1.
        fragment.cleanerIadEnabled = true;
        MireRiaService.startClean(fragment.requireContext(), null);
                break;
            }
        }
    }
}
