/*
 * Wraps each observer in a PendingObserver kept in wrappers. setValue marks every wrapper pending
 * before dispatch. A wrapper passes a value on only while pending and then clears the flag.
 * removeObserver accepts either the wrapper or the original observer.
 */
package app.lifecycle

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * A MediatorLiveData for one-off events: each value set is delivered once to each observer that
 * was registered when it was set, never replayed to a later observer or after a configuration
 * change.
 */
class LiveEvent<T> : MediatorLiveData<T>() {

    private val wrappers = LinkedHashSet<PendingObserver<T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // An observer that is already registered, matched by identity, is ignored even when it
        // comes with a different owner.
        if (wrappers.any { it.observer === observer }) return
        val wrapper = PendingObserver<T>(observer)
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = wrappers.firstOrNull { it === observer || it.observer === observer }
        if (wrapper != null) {
            wrappers.remove(wrapper)
            super.removeObserver(wrapper)
        } else {
            super.removeObserver(observer)
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        // A wrapper added after this call starts not pending, so LiveData's replay of the current
        // value to a new observer is swallowed. A wrapper whose owner is stopped stays pending and
        // gets the latest value once the owner is active again.
        wrappers.forEach { it.pending = true }
        super.setValue(t)
    }

    private class PendingObserver<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
