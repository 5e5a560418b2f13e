/*
 * Keeps one shared Analytics in Holder.INSTANCE, built on first access. Its Tracker and
 * logDuration write Timber debug lines tagged Analytics. setProperty stores name-value pairs in a
 * map guarded by its own lock.
 */
package analytics

import android.os.SystemClock
import timber.log.Timber

/**
 * The app's analytics: events as category / action / label, user properties, and the length of
 * this launch. There is no analytics backend in this build, so events go to the log.
 */
class Analytics private constructor() {

    class Holder {
        companion object {
            @JvmField
            val INSTANCE = Analytics()
        }
    }

    /** Event sink. */
    class Tracker {
        fun logEvent(category: String, action: String?, label: String?) {
            Timber.tag("Analytics").d("%s %s %s", category, action, label)
        }
    }

    @JvmField
    val tracker = Tracker()

    /**
     * Taken when the instance is built, so getThisLaunchSeconds counts from the first use of
     * Holder.INSTANCE. Integer division truncates the result, so 59,999 ms gives 59.
     * elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
     */
    private val launchTime = SystemClock.elapsedRealtime()

    private val properties = HashMap<String, String?>()

    /** Seconds since this process's analytics started, i.e. since the app was launched. */
    fun getThisLaunchSeconds(): Long = (SystemClock.elapsedRealtime() - launchTime) / 1000

    fun logDuration(name: String, reason: String?, error: String?, duration: Long) {
        Timber.tag("Analytics").d("%s reason=%s error=%s duration=%dms", name, reason, error, duration)
    }

    /** A user property sent with later events. */
    fun setProperty(name: String, value: String?) {
        // Locking on the map lets setters on different threads write without corrupting the
        // HashMap; a null value is stored, not removed.
        synchronized(properties) { properties[name] = value }
        Timber.tag("Analytics").d("property %s=%s", name, value)
    }
}
