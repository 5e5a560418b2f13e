/*
 * Handles two buttons on the cleaner detail screen, chosen by kind. Kind 0 locks the clean button
 * and shakes it through the fragment's ButtonShakeHelper when one exists. It then posts
 * DetailCleanRunnable kind 1 on the shared handler after a delay and starts the clean service for
 * the fragment's package. Any other kind closes the cleaner.
 */
package app.mireria;

import android.os.Handler;
import android.view.View;

import co.jalvanor.ncleaner.core.service.MireRiaService;
import co.jalvanor.ncleaner.main.NCleanerApplication;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment;

import app.databinding.MireRiaBinding;
import settings.JunkCleanSettings;
import launcher.IntentLauncher;
import app.util.ListenerAdapter;

public final class DetailClickListener implements View.OnClickListener {
    public final MireRiaDetailFragment fragment;
    public final int kind;
    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Starts the shake animation and the cleaning run
            case 0:
                MireRiaDetailFragment detailFragment = this.fragment;
                MireRiaBinding binding = detailFragment.binding;
                // The button is made unclickable first, so a second tap cannot start another run
                // while this one is under way.
                binding.btnClean.setClickable(false);

                // Without a shake helper the delay stays 0, so the runnable is posted with no
                // wait.
                long delay = 0L;
                if (detailFragment.animator != null) {
                    MireRiaBinding shakeBinding = detailFragment.binding;
                    ButtonShakeHelper animator = detailFragment.animator;
                    animator.startShake(shakeBinding.btnClean);
                    // This delay comes from the visible row count and is at least 3000 ms, before
                    // the shorter 1200 ms case below may replace it.
                    delay = animator.computeShakeDelay();
                    // The delay is cut to 1200 ms when a native ad is already loaded, the user is
                    // ad free, a refresh is due, or Google Play is not there.
                    if (detailFragment.getResultViewModel().nativeAdData.getValue() != null || JunkCleanSettings.isAdFree() || NCleanerApplication.isRefreshDue() || !IntentLauncher.isSupported(detailFragment.getContext())) {
                        delay = 1200L;
                    }
                }

                ((Handler) ListenerAdapter.getInstance().handler).postDelayed(new DetailCleanRunnable(detailFragment, 1), delay);
                detailFragment.adEnabled = true;
                MireRiaService.startClean(detailFragment.requireContext(), detailFragment.packageName);
                break;

            default:
                MireRiaDetailFragment closingFragment = this.fragment;

                closingFragment.closeCleaner();
                break;
        }
    }

    public DetailClickListener(MireRiaDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
