/*
 * Robolectric helpers for the junk screen tests. storeJunk resets process-wide singletons and
 * feeds five notifications through a NotificationMonitor, and the engine stores them as junk;
 * stored then counts what the cache holds. The screens load off the main thread, so waitForRows
 * and doubleTap alternate main-looper idling with short sleeps until the expected state appears,
 * giving up after 100 rounds. open and openFromNotification take MainActivity through its whole
 * startup, current finds the fragment its nav host shows, and runCleanService executes queued
 * clean requests synchronously. storeJunk has to run before a screen opens, because each screen
 * reads the stored junk when it loads.
 */
package co.jalvanor.ncleaner.ui.junk

import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.mireria.Policy
import app.policy.PolicyManager
import app.storage.BlockHistoryCache
import co.jalvanor.ncleaner.core.service.MireRiaService
import co.jalvanor.ncleaner.core.service.NotificationMonitor
import co.jalvanor.ncleaner.ui.main.MainActivity
import hub.NotificationHandlers
import co.jalvanor.ncleaner.core.db.BlockHistoryDb
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** What the junk screen tests share: junk stored by the engine, the screens opened as the app opens them. */
object JunkScreens {
    const val ALPHA = "com.example.alpha"
    const val BETA = "com.example.beta"
    /**
     * Read anew on each access, so it always follows the application of the test that is running.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Fresh statics, then 3 notifications of ALPHA and 2 of BETA posted to the listener and blocked. */
    fun storeJunk() {
        // The cache, database holder, blocked counter and junk handlers are statics that outlive a
        // single Robolectric test. Each is reset here so that counts from an earlier test do not
        // add to these five.
        BlockHistoryCache.InstanceHolder.instance.cacheByType.clear()
        BlockHistoryDb.InstanceHolder.instance = BlockHistoryDb(app)
        PolicyManager.blockedCount = 0L
        NotificationHandlers.handlers.get(Policy.JUNK_TYPE).clear()
        // The service is created but not bound, and onNotificationPosted is called directly, as
        // the system would call it on a listener.
        val monitor = Robolectric.buildService(NotificationMonitor::class.java).create().get()
        for (i in 1..3) monitor.onNotificationPosted(sbn(ALPHA, i))
        for (i in 1..2) monitor.onNotificationPosted(sbn(BETA, i))
    }

    fun sbn(pkg: String, id: Int): StatusBarNotification {
        // The request code id keeps the PendingIntents of one package apart, because extras alone
        // do not distinguish PendingIntents. Tests check the action "$pkg.OPEN" after a tap.
        val content = PendingIntent.getActivity(app, id, Intent("$pkg.OPEN").putExtra("id", id), PendingIntent.FLAG_IMMUTABLE)
        val n = Notification.Builder(app, "c").setContentTitle("$pkg title $id").setContentText("text $id")
            .setContentIntent(content).build()
        // The uid is 10000 + id and the post time is 1000 ms × id. ALPHA's third notification,
        // posted at 3000, is therefore the newest of the five, while BETA's newest is 2000.
        return StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, n, Process.myUserHandle(), null, 1000L * id)
    }

    /**
     * A null pkg counts junk entries of every package. A package name counts only that package's
     * entries.
     */
    fun stored(pkg: String?) = BlockHistoryCache.InstanceHolder.instance.queryEntries(Policy.JUNK_TYPE, pkg).size

    /**
     * With 0, only tasks already due run. A positive value also advances the clock, so delayed
     * posts run too; for example, idle(6) covers anything scheduled up to six seconds ahead.
     */
    fun idle(seconds: Long = 0) {
        if (seconds > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        else shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until the list has [rows] rows and [loading] (the view model's) is over: it loads on an IO thread. */
    fun waitForRows(list: RecyclerView, rows: Int, loading: LiveData<Boolean>? = null) {
        for (i in 0 until 100) {
            idle()
            // The childCount check requires rows to be laid out, not just counted by the adapter,
            // except when zero rows are expected. A null loading counts as finished.
            if (list.adapter?.itemCount == rows && (rows == 0 || list.childCount > 0) && loading?.value != true) return
            // Gives the background loader time to post its result before the next idle.
            Thread.sleep(20)
        }
        throw AssertionError("rows: ${list.adapter?.itemCount} shown ${list.childCount}, expected $rows")
    }

    /** Taps row twice before the first tap's work is done; returns the two intents opened once both taps' work ran. */
    fun doubleTap(row: View, firstRemoved: () -> Boolean): List<Intent> {
        // Both clicks are made before any idle, so the second lands while the first one's queued
        // work is still pending.
        row.performClick()
        row.performClick()
        val opened = ArrayList<Intent>()
        for (i in 0 until 100) {
            idle()
            // Drains every activity start recorded so far. nextStartedActivity returns null once
            // none are left, and break ends the inner loop.
            while (true) opened += shadowOf(app).nextStartedActivity ?: break
            // Stops only when both taps have started an activity and the caller's check shows the
            // row removal happened.
            if (opened.size == 2 && firstRemoved()) break
            Thread.sleep(20)
        }
        // A final sleep and idle let late work from the second tap finish, so callers assert on
        // the settled state.
        Thread.sleep(100)
        idle()
        return opened
    }

    fun open(intent: Intent? = null): ActivityController<MainActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup takes the activity through create, start, post-create, resume and visible. idle
        // then runs what those posted.
        controller.setup()
        idle()
        return controller
    }

    /**
     * The "from" = "junk_noti" extra is what makes MainActivity land on MireRiaFragment in the
     * tests that use this.
     */
    fun openFromNotification() = open(Intent(app, MainActivity::class.java).putExtra("from", "junk_noti"))

    fun current(activity: MainActivity): Fragment {
        // first throws if the activity holds no NavHostFragment.
        val host = activity.supportFragmentManager.fragments.first { it is NavHostFragment }
        // The primary navigation fragment is the destination the NavController shows. The !! fails
        // the test if there is none.
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Runs the clean requests the screen started at once, as an IntentService's worker thread does, before the main looper goes on. */
    fun runCleanService() {
        while (true) {
            // Returns once Robolectric has no more recorded service starts. Starts of other
            // services are consumed and skipped.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className != MireRiaService::class.java.name) continue
            // The service is built but never created. onHandleIntent runs on the test thread, so
            // storage is cleaned before this returns.
            Robolectric.buildService(MireRiaService::class.java, intent).get().onHandleIntent(intent)
        }
    }
}
