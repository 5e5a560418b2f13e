/*
 * Tracks which work specs a constraint applies to and reports through a WorkConstraintsTracker
 * whether they are met. track picks the matching specs, registers with the TrackerBase and
 * notifies; the first listener starts the tracking. onChanged stores each new value and notifies
 * again. Subclasses decide which specs match and which values block.
 */
package constraints;

import app.work.Logger;

import java.util.ArrayList;
import java.util.List;

import model.WorkSpec;

import trackers.TrackerBase;

import workconstraints.ConstraintListener;
import workconstraints.WorkConstraintsCallback;
import workconstraints.WorkConstraintsTracker;

public abstract class ConstraintController<T> implements ConstraintListener<T> {

    public interface  Callback {
    }

    /**
     * notifyState casts this to WorkConstraintsTracker, so another Callback type throws
     * ClassCastException. While null, nothing is reported.
     */
    public  Callback mCallback;
    public final  List<String> mMatchingWorkSpecIds = new ArrayList<>();
    public TrackerBase<T> mTracker;
    /**
     * Last value received; notifyState treats null as constrained.
     */
    public  T mCurrentValue;

    public ConstraintController(TrackerBase<T> tracker) {
        mTracker = tracker;
    }

    @Override
    public void onChanged(T currentValue) {
        mCurrentValue = currentValue;
        notifyState(mCallback, mCurrentValue);
    }

    
    /**
     * Rebuilds the matching id list on every call, and an empty result unregisters this
     * controller.
     */
    public void track( Iterable<WorkSpec> workSpecs) {
        mMatchingWorkSpecIds.clear();
        for ( WorkSpec workSpec : workSpecs) {
            if (matches(workSpec)) {
                mMatchingWorkSpecIds.add(workSpec.id);
            }
        }

        if (mMatchingWorkSpecIds.isEmpty()) {
            mTracker.removeListener(this);
        } else {
            TrackerBase<T> tracker = mTracker;
            synchronized (tracker.lock) {
                // add returns false for a listener already registered, so a repeat track skips
                // onChanged here.
                if (tracker.listeners.add(this)) {
                    // the first listener starts the tracking
                    if (tracker.listeners.size() == 1) {
                        tracker.currentState = tracker.getInitialState();
                        Logger.get().debug(TrackerBase.TAG,
                                String.format("%s: initial state = %s", tracker.getClass().getSimpleName(), tracker.currentState));
                        tracker.startTracking();
                    }
                    // onChanged stores the tracker state and notifies once, and the call after
                    // this block notifies again with the same value.
                    onChanged(tracker.currentState);
                }
            }
        }
        // Runs on every path; with no matching ids, notifyState returns at once and nothing is
        // sent.
        notifyState(mCallback, mCurrentValue);
    }

    
    public abstract boolean matches( WorkSpec workSpec);

    
    public abstract boolean isConstrained(T value);

    public final void notifyState(Callback callback, T value) {
        if (mMatchingWorkSpecIds.isEmpty() || callback == null) {
            return;
        }
        // A null or constraining value reports every matching id as not met. Otherwise only ids
        // whose constraints are all met pass: with ids a and b where only a passes,
        // onAllConstraintsMet gets [a].
        if (value == null || isConstrained(value)) {
            WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) callback;
            // The tracker's lock keeps the read of its callback field and the call together.
            synchronized (constraintsTracker.lock) {
                WorkConstraintsCallback constraintsCallback = constraintsTracker.callback;
                if (constraintsCallback != null) {
                    constraintsCallback.onAllConstraintsNotMet(mMatchingWorkSpecIds);
                }
            }
        } else {
            WorkConstraintsTracker constraintsTracker = (WorkConstraintsTracker) callback;
            synchronized (constraintsTracker.lock) {
                ArrayList<String> metWorkSpecIds = new ArrayList<>();
                for (String workSpecId : mMatchingWorkSpecIds) {
                    if (constraintsTracker.areAllConstraintsMet(workSpecId)) {
                        Logger.get().debug(WorkConstraintsTracker.TAG, String.format("Constraints met for %s", workSpecId));
                        metWorkSpecIds.add(workSpecId);
                    }
                }
                WorkConstraintsCallback constraintsCallback = constraintsTracker.callback;
                if (constraintsCallback != null) {
                    constraintsCallback.onAllConstraintsMet(metWorkSpecIds);
                }
            }
        }
    }
}
