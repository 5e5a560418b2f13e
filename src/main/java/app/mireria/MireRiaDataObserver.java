/*
 * Feeds four kinds of LiveData values into a MireRiaFragment, with the kind picked by the mode
 * fixed at construction. The two list modes follow the same steps. They set the state view,
 * replace the adapter data, reattach that adapter to the RecyclerView, reset the button animation
 * and fill junkCount once. Because each list mode attaches its own adapter, whichever list arrives
 * last decides which view the RecyclerView shows. Failures in either list mode are caught and
 * logged rather than thrown; the ad and icon modes have no such guard.
 */
package app.mireria;

import android.view.MenuItem;

import app.databinding.MireRiaBinding;
import app.storage.JunkGroup;
import app.storage.JunkItem;
import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment;
import co.jalvanor.ncleaner.ui.junk.MireRiaGroupAdapter;

import com.google.android.gms.ads.nativead.NativeAd;
import com.kennyc.view.MultiStateView;

import java.util.List;

import androidx.lifecycle.Observer;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLog;

/**
 * Observers of the junk clean screen.
 *
 * mode 0: native ad loaded
 * mode 1: toolbar menu icon
 * mode 2: JunkItem list (ungrouped)
 * otherwise: JunkGroup list (grouped)
 */
public final class MireRiaDataObserver implements Observer<Object> {
    public final MireRiaFragment fragment;

    public MireRiaDataObserver(MireRiaFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    @Override public final void onChanged(Object arg) {
        switch (mode) {
            case 0: {
        MireRiaFragment fragment = this.fragment;
        NativeAd nativeAd = (NativeAd) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null ad skips the branch. A non-null ad with a null binding throws from checkNotNull,
        // since this mode has no try block.
        if (nativeAd != null) {
            MireRiaBinding mireRiaBinding = fragment.binding;
            Intrinsics.checkNotNull(mireRiaBinding);
            // The ad is shown only in ERROR; in any other state the value is ignored.
            if (mireRiaBinding.multiStateView.getViewState() == MultiStateView.ViewState.ERROR) {
                fragment.showNativeAd(fragment.resultView);
            }
        }
                break;
            }
            case 1: {
        MireRiaFragment fragment = this.fragment;
        Integer viewType = (Integer) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        MenuItem menuItem = fragment.viewTypeMenuItem;
        if (menuItem != null) {
            // Only a view type of exactly 0 gives the ignore icon. Null or any other value gives
            // the delete icon. If the menu item does not exist yet, the change is dropped.
            menuItem.setIcon((viewType != null && viewType.intValue() == 0) ? R.drawable.ic_ignore : R.drawable.ic_delete);
        }
                break;
            }
            case 2: {
        MireRiaFragment fragment = this.fragment;
        List<JunkItem> items = (List<JunkItem>) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null list is ignored. Exceptions from the update are caught and handed to AppLog.e.
        if (items != null) {
            Object result;
            try {
                MireRiaBinding mireRiaBinding2 = fragment.binding;
                Intrinsics.checkNotNull(mireRiaBinding2);
                MultiStateView multiStateView = mireRiaBinding2.multiStateView;
                if (items.isEmpty()) {
                    // An empty list never replaces an ERROR state with the empty view.
                    if (multiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                        fragment.showEmptyView(multiStateView);
                    }
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                MireRiaAdapter mireRiaAdapter = fragment.adapter;
                if (mireRiaAdapter != null) {
                    // The data is replaced before the adapter is attached below, so the
                    // RecyclerView binds the new items.
                    mireRiaAdapter.replaceData(items);
                }
                MireRiaBinding mireRiaBinding3 = fragment.binding;
                Intrinsics.checkNotNull(mireRiaBinding3);
                // Attaching fragment.adapter here replaces the group adapter if the grouped list
                // was shown before; the last mode does the reverse.
                mireRiaBinding3.recyclerView.setAdapter(fragment.adapter);
                ButtonShakeHelper buttonShakeHelper = fragment.animator;
                if (buttonShakeHelper != null) {
                    buttonShakeHelper.resetAnimation();
                }
                // junkCount counts items here, but only while it is still 0. An empty list
                // leaves it at 0 for the next list to set.
                if (fragment.junkCount == 0) {
                    fragment.junkCount += items.size();
                }
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            // On success result is Unit; only a Result.Failure yields a throwable to log.
            Throwable exceptionOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (exceptionOrNull != null) {
                AppLog.e(exceptionOrNull);
            }
        }
                break;
            }
            default: {
        MireRiaFragment fragment = this.fragment;
        // Unchecked cast. As in mode 2, a null list skips the branch.
        List<JunkGroup> groups = (List<JunkGroup>) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (groups != null) {
            Object result;
            try {
                MireRiaBinding mireRiaBinding4 = fragment.binding;
                Intrinsics.checkNotNull(mireRiaBinding4);
                MultiStateView multiStateView = mireRiaBinding4.multiStateView;
                if (groups.isEmpty()) {
                    if (multiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                        fragment.showEmptyView(multiStateView);
                    }
                } else {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                MireRiaGroupAdapter mireRiaGroupAdapter = fragment.groupAdapter;
                if (mireRiaGroupAdapter != null) {
                    // replaceData also runs for an empty list, which empties the grouped view.
                    mireRiaGroupAdapter.replaceData(groups);
                }
                MireRiaBinding mireRiaBinding5 = fragment.binding;
                Intrinsics.checkNotNull(mireRiaBinding5);
                // Attaching groupAdapter replaces the flat adapter that mode 2 may have set.
                mireRiaBinding5.recyclerView.setAdapter(fragment.groupAdapter);
                ButtonShakeHelper buttonShakeHelper = fragment.animator;
                if (buttonShakeHelper != null) {
                    buttonShakeHelper.resetAnimation();
                }
                // In the grouped view junkCount is the sum of group counts; for example, counts
                // 3 and 5 give 8. Modes 2 and 3 share this field, so the first non-empty list of
                // either kind fixes it.
                if (fragment.junkCount == 0) {
                    for (JunkGroup junkGroup : groups) {
                        fragment.junkCount += junkGroup.count;
                    }
                }
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            Throwable exceptionOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            // Any throwable from the grouped update, including a null binding, ends here instead
            // of escaping onChanged.
            if (exceptionOrNull != null) {
                AppLog.e(exceptionOrNull);
            }
        }
                break;
            }
        }
    }
}
