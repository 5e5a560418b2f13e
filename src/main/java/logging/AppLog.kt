/*
 * Kotlin object that gives Java static logging calls through @JvmStatic. Every call forwards to
 * Timber's forest, and plant also records the tree in trees so the planted ones can be listed.
 */
package logging

import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log facade over Timber: trees planted here are planted in Timber, and the calls
 * log through Timber's forest.
 */
object AppLog {

    /** A log sink; subclasses implement `log(priority, tag, message, t)`. */
    abstract class Tree : Timber.Tree()

    /** The trees planted through [plant]. */
    @JvmField
    val trees: MutableList<Tree> = CopyOnWriteArrayList()

    @JvmStatic
    fun plant(tree: Tree) {
        /**
         * The CopyOnWriteArrayList lets trees be read while another thread plants one.
         */
        trees.add(tree)
        Timber.plant(tree)
    }

    /** A tagged logger for the next calls: Timber's `tag`. */
    @JvmStatic
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)

    @JvmStatic
    fun d(message: String, vararg args: Any?) = Timber.d(message, *args)

    /** Builds the message only when a tree is planted. */
    @JvmStatic
    fun d(message: () -> String) {
        // treeCount counts every tree planted in Timber, including trees not planted through this
        // object.
        if (Timber.treeCount > 0) Timber.d(message())
    }

    @JvmStatic
    fun w(message: String, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun e(t: Throwable?) = Timber.e(t)

    @JvmStatic
    fun e(t: Throwable?, message: String, vararg args: Any?) = Timber.e(t, message, *args)

    @JvmStatic
    fun e(message: String, vararg args: Any?) = Timber.e(message, *args)
}
