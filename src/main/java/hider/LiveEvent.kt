/*
 * Wraps every observer in a private Once, whose pending flag is set by setValue and cleared on its
 * first delivery. The wrapper list lets setValue reach every wrapper and lets removeObserver find
 * the wrapper for a raw observer.
 */
package hider

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * A [MediatorLiveData] that hands each value to each observer once: an observer added later, or
 * one coming back to the started state, does not see a value it already had (nor one set before it
 * came).
 */
class LiveEvent<T> : MediatorLiveData<T>() {

    private val wrappers = mutableListOf<Once<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = Once(observer)
        // Each registration adds a new wrapper, so registering the same observer twice gives two
        // deliveries per value.
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    override fun observeForever(observer: Observer<in T>) {
        val wrapper = Once(observer)
        wrappers.add(wrapper)
        super.observeForever(wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        if (observer is Once<*>) {
            wrappers.remove(observer)
            super.removeObserver(observer)
            return
        }
        // A raw observer is matched by equality against the wrappers' inner observers, and every
        // wrapper of it is removed.
        val iterator = wrappers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {
                iterator.remove()
                super.removeObserver(wrapper)
            }
        }
    }

    override fun setValue(t: T?) {
        // The flags must be set before super.setValue, which delivers right away to active
        // observers; an inactive observer keeps its flag and gets the value when it becomes
        // active.
        wrappers.forEach { it.pending = true }
        super.setValue(t)
    }

    private class Once<T>(val observer: Observer<T>) : Observer<T> {
        var pending = false

        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
