/*
 * Feeds LiveData values into a MireRiaDetailFragment, with the payload type picked by the mode
 * given at construction. Mode 0 takes a NativeAd and shows it in the result view only while the
 * state view is in ERROR. Any other mode takes a JunkItem list: it switches the state view between
 * empty and content, hands the list to the adapter, reattaches that adapter to the RecyclerView,
 * resets the button animation and records the first non-empty item count in junkCount. In mode 0 a
 * null binding throws from checkNotNull; in the list mode the same failure is caught and logged.
 */
package app.mireria;

import androidx.lifecycle.Observer;

import app.databinding.MireRiaBinding;
import app.storage.JunkItem;
import co.jalvanor.ncleaner.ui.junk.MireRiaAdapter;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment;

import com.google.android.gms.ads.nativead.NativeAd;
import com.kennyc.view.MultiStateView;

import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLog;

/**
 * Observers of the junk clean detail screen.
 *
 * mode 0: native ad loaded
 * otherwise: junk item list
 */
public final class DetailDataObserver implements Observer<Object> {
    public final MireRiaDetailFragment fragment;

    public DetailDataObserver(MireRiaDetailFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    public final int mode;
    @Override public final void onChanged(Object arg) {
        switch (mode) {
            case 0: {
        MireRiaDetailFragment fragment = this.fragment;
        // A null value skips the whole branch, so clearing the LiveData has no effect here.
        NativeAd nativeAd = (NativeAd) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (nativeAd != null) {
            MireRiaBinding mireRiaBinding = fragment.binding;
            Intrinsics.checkNotNull(mireRiaBinding);
            // The ad is shown only when the view is in ERROR. In any other state the update is
            // dropped, and nothing in this observer shows it later.
            if (mireRiaBinding.multiStateView.getViewState() == MultiStateView.ViewState.ERROR) {
                fragment.showNativeAd(fragment.resultView);
            }
        }
                break;
            }
            default: {
        MireRiaDetailFragment fragment = this.fragment;
        List<JunkItem> items = (List<JunkItem>) arg;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // A null list is ignored. Any exception while updating the views is caught and passed to
        // AppLog.e instead of escaping the observer.
        if (items != null) {
            Object result;
            try {
                if (items.isEmpty()) {
                    MireRiaBinding mireRiaBinding = fragment.binding;
                    Intrinsics.checkNotNull(mireRiaBinding);
                    // An empty list leaves an ERROR state in place rather than replacing it with
                    // the empty view.
                    if (mireRiaBinding.multiStateView.getViewState() != MultiStateView.ViewState.ERROR) {
                        fragment.showEmptyState();
                    }
                } else {
                    MireRiaBinding mireRiaBinding2 = fragment.binding;
                    Intrinsics.checkNotNull(mireRiaBinding2);
                    mireRiaBinding2.multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                // replaceData also runs for an empty list, so the adapter is emptied when the list
                // becomes empty.
                MireRiaAdapter mireRiaAdapter = fragment.adapter;
                if (mireRiaAdapter != null) {
                    mireRiaAdapter.replaceData(items);
                }
                MireRiaBinding mireRiaBinding3 = fragment.binding;
                Intrinsics.checkNotNull(mireRiaBinding3);
                // The adapter is attached again on every update, so the RecyclerView always ends
                // up showing fragment.adapter.
                mireRiaBinding3.recyclerView.setAdapter(fragment.adapter);
                ButtonShakeHelper buttonShakeHelper = fragment.animator;
                if (buttonShakeHelper != null) {
                    buttonShakeHelper.resetAnimation();
                }
                // junkCount is taken only while it is still 0. An empty first list leaves it at 0,
                // so the next non-empty list sets it; after that, later lists never change it.
                if (fragment.junkCount == 0) {
                    fragment.junkCount += items.size();
                }
                result = Unit.INSTANCE;
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            // createFailure wraps the throwable in Result.Failure, and the instanceof test unwraps
            // it. On success result is Unit and nothing is logged.
            Throwable exceptionOrNull = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (exceptionOrNull != null) {
                AppLog.e(exceptionOrNull);
            }
        }
                break;
            }
        }
    }
}
