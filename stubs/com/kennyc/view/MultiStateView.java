// Stand-in for com.github.Kennyc1012:MultiStateView 2.x's com.kennyc.view.MultiStateView (not served here):
// a FrameLayout that shows one of its content / loading / error / empty views by state. The content view is
// the child the layout declares; the others are layouts named by app:msv_loadingView, app:msv_errorView and
// app:msv_emptyView; app:msv_viewState picks the first state (content by default).
package com.kennyc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.jalvanor.ncleaner.R;

public class MultiStateView extends FrameLayout {
    public enum ViewState { CONTENT, ERROR, EMPTY, LOADING }

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        loadingView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        errorView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        emptyView = inflateState(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
        showState();
    }

    private View inflateState(int layoutId) {
        if (layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        super.addView(view, -1, view.getLayoutParams());
        return view;
    }

    /** A child that is none of the state views becomes the content view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != loadingView && child != errorView && child != emptyView) {
            contentView = child;
        }
        super.addView(child, index, params);
        showState();
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            case EMPTY:
                return emptyView;
            default:
                return contentView;
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Showing a state here only switches visibility, unlike the library, which can fade between
     * views through msv_animateViewChanges and report changes to a state listener; this stub reads
     * no such attribute and has no listener.
     */
    public void setViewState(ViewState state) {
        viewState = state;
        showState();
    }

    private void showState() {
        for (ViewState state : ViewState.values()) {
            View view = getView(state);
            if (view != null) {
                view.setVisibility(state == viewState ? View.VISIBLE : View.GONE);
            }
        }
    }
}
