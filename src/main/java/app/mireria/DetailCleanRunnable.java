/*
 * Runs one of two deferred actions on a MireRiaDetailFragment, chosen by the mode fixed at
 * construction. Mode 0 pops the navigation back stack. Any other mode resets the detail screen
 * after a clean: it stops the button animation, empties the adapter, re-enables the clean button,
 * shows the result view and logs an analytics event. It reads and writes the fragment's animator,
 * adapter, binding and adEnabled fields directly, and checks each one for null before use.
 */
package app.mireria;

import androidx.navigation.fragment.NavHostFragment;

import analytics.Analytics;
import app.databinding.MireRiaBinding;
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Tasks posted by the junk clean detail screen.
 *
 * mode 0: navigate back
 * otherwise: clear the list after cleaning
 */
public final class DetailCleanRunnable implements Runnable {
    public final MireRiaDetailFragment fragment;

    public DetailCleanRunnable(MireRiaDetailFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    @Override public final void run() {
        switch (mode) {
            case 0: {
        MireRiaDetailFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        NavHostFragment.findNavController(fragment).navigateUp();
                break;
            }
            default: {
        MireRiaDetailFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Each fragment field is null-checked on its own, so a missing animator or adapter skips
        // only its own step and the rest still runs.
        ButtonShakeHelper buttonShakeHelper = fragment.animator;
        if (buttonShakeHelper != null) {
            buttonShakeHelper.resetAnimation();
        }
        MireRiaAdapter mireRiaAdapter = fragment.adapter;
        if (mireRiaAdapter != null) {
            // mData is cleared in place, so notifyDataSetChanged is needed to make the
            // RecyclerView redraw; no per-item change is reported.
            mireRiaAdapter.mData.clear();
            mireRiaAdapter.notifyDataSetChanged();
        }
        // The button, the result view and adEnabled change only when binding is non-null; the
        // analytics event below is logged either way.
        MireRiaBinding mireRiaBinding = fragment.binding;
        if (mireRiaBinding != null) {
            mireRiaBinding.btnClean.setClickable(true);
            fragment.showCleanResult(true);
            fragment.adEnabled = false;
        }
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "clean_all", null);
                break;
            }
        }
    }
}
