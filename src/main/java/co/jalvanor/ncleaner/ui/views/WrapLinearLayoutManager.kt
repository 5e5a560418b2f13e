/*
 * Lays out RecyclerView items as a list, vertical and not reversed when built with the
 * one-argument constructor. If a layout pass throws either of the two caught exceptions, it logs a
 * warning and abandons that pass instead of crashing.
 */
package co.jalvanor.ncleaner.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import logging.AppLog

/**
 * LinearLayoutManager that swallows IndexOutOfBoundsException and IllegalStateException
 * thrown while laying out its children.
 */
class WrapLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context, RecyclerView.VERTICAL, false) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            AppLog.w("meet a IOOBE in RecyclerView")
        } catch (e:IllegalStateException) {
            AppLog.w("meet a IOOBE in RecyclerView")
        }
    }

    /**
     * Returning false turns off predictive item animations, so RecyclerView does not run the
     * pre-layout pass they need.
     */
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
