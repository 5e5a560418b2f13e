/*
 * Tests the junk clean settings screen against the real stores. Installed apps come from
 * Robolectric's package manager. The black and white lists are colon-separated package strings in
 * PrefsStore under nc_junk_black and nc_junk_white. The junk handler from NotificationHandlers
 * holds a rule for each unblocked app. setUp empties both lists and the handler and makes IO work
 * run on the calling thread, so a screen opened by open() has its list loaded after one idle.
 * tearDown undoes that Rx hook. rows and row read the RecyclerView, and menu drives the toolbar
 * items.
 */
package co.jalvanor.ncleaner.ui.junk

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.mireria.Policy
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.main.NCleanerApplication
import co.jalvanor.ncleaner.ui.junk.JunkScreens.app
import co.jalvanor.ncleaner.ui.junk.JunkScreens.idle
import hub.NotificationHandlers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore
import settings.JunkCleanSettings
import android.app.AlertDialog as FrameworkDialog
import androidx.appcompat.app.AlertDialog

/** The junk clean settings with three installed apps and one system app. */
@RunWith(RobolectricTestRunner::class)
class MireRiaSettingsActivityTest {
    private val prefs = PrefsStore.Holder.INSTANCE
    /**
     * A getter, so each use looks the junk handler up again by Policy.JUNK_TYPE instead of keeping
     * one instance.
     */
    private val handler get() = NotificationHandlers.handlers.get(Policy.JUNK_TYPE)

    private fun install(pkg: String, label: String, system: Boolean = false) {
        val info = PackageInfo()
        info.packageName = pkg
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo.packageName = pkg
        // The package manager returns nonLocalizedLabel as the app's label, so the rows show
        // Gamma, Alpha, Beta and Phone.
        info.applicationInfo.nonLocalizedLabel = label
        // Only apps flagged FLAG_SYSTEM stay hidden until action_system is chosen, as the Phone
        // checks show.
        if (system) info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM
        shadowOf(app.packageManager).installPackage(info)
    }

    @Before
    fun setUp() {
        // The apps are installed out of label order, so the Alpha, Beta, Gamma order expected
        // later shows the screen sorts by label.
        install("com.example.gamma", "Gamma")
        install("com.example.alpha", "Alpha")
        install("com.example.beta", "Beta")
        install("com.android.phone", "Phone", system = true)
        prefs.putString("nc_junk_black", "")
        prefs.putString("nc_junk_white", "")
        JunkCleanSettings.setEnabled(true)
        // Emptied so that any rule found later can only come from the switch or menu action under
        // test.
        handler.clear()
        // The lists load on the IO scheduler: run that work at once, the main-thread part on idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun open(): MireRiaSettingsActivity {
        val activity = Robolectric.buildActivity(MireRiaSettingsActivity::class.java).setup().get()
        idle()
        assertEquals(View.GONE, activity.settingsBinding.progressBar.visibility)
        return activity
    }

    /** The rows bound on screen (the header row left out): label to switch state. */
    private fun rows(activity: MireRiaSettingsActivity): Map<String, Boolean> {
        idle()
        val list: RecyclerView = activity.settingsBinding.recyclerView
        // Only children the RecyclerView has laid out are read, so any row scrolled off screen
        // would be missing. If two rows shared a label, associate would keep only the last.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.item_label) != null }
            .associate { it.findViewById<TextView>(R.id.item_label).text.toString() to it.findViewById<CompoundButton>(R.id.item_switch).isChecked }
    }

    private fun row(activity: MireRiaSettingsActivity, label: String): View {
        val list = activity.settingsBinding.recyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.item_label)?.text == label }
    }

    private fun menu(activity: MireRiaSettingsActivity, id: Int) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        activity.onOptionsItemSelected(toolbar.menu.findItem(id))
        idle()
    }

    /**
     * Splits on colons and drops empty parts, so "a:b:" gives the set {a, b} with no empty name.
     */
    private fun list(key: String) = prefs.getString(key, "")!!.split(":").filter { it.isNotEmpty() }.toSet()

    /** ToastUtils shows the text in its own view. */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.content).text.toString()

    @Test
    fun opensWithTheInstalledAppsByNameAllBlocked() {
        val activity = open()
        // A checked switch means the app is not on the white list. With both lists empty, all
        // three show checked, and Phone is absent as a hidden system app.
        assertEquals(listOf("Alpha" to true, "Beta" to true, "Gamma" to true), rows(activity).toList())
    }

    @Test
    fun flippingOneSwitchMovesTheAppBetweenTheListsAndTheRules() {
        val activity = open()
        row(activity, "Beta").performClick()
        assertEquals(setOf("com.example.beta"), list("nc_junk_white"))
        assertEquals(emptySet<String>(), list("nc_junk_black"))
        // Unblocking adds a rule with action 1 for the package, and the toast names the app by its
        // label.
        assertEquals(1, handler.find("com.example.beta")!!.action)
        assertEquals(app.getString(R.string.nc_single_notification_disabled, "Beta"), toastText())
        assertFalse(rows(activity)["Beta"]!!)

        row(activity, "Beta").performClick()
        // Switching back puts the app on the black list rather than on neither list. Only the
        // reset action empties both lists.
        assertEquals(setOf("com.example.beta"), list("nc_junk_black"))
        assertEquals(emptySet<String>(), list("nc_junk_white"))
        assertNull(handler.find("com.example.beta"))
    }

    @Test
    fun unblockAllBlockAllAndReset() {
        val activity = open()
        val all = setOf("com.example.alpha", "com.example.beta", "com.example.gamma")
        menu(activity, R.id.action_batch_unblock_all)
        // The exact set shows the batch action leaves the hidden system app Phone off the white
        // list.
        assertEquals(all, list("nc_junk_white"))
        assertTrue(all.all { handler.find(it)?.action == 1 })
        assertEquals(setOf(false), rows(activity).values.toSet())

        menu(activity, R.id.action_batch_block_all)
        assertEquals(all, list("nc_junk_black"))
        assertEquals(emptySet<String>(), list("nc_junk_white"))
        assertTrue(all.all { handler.find(it) == null })

        menu(activity, R.id.action_batch_unblock_all)
        // Unblocking all first gives reset white-list entries and rules to clear, so the checks
        // below show reset removes both.
        menu(activity, R.id.action_batch_reset)
        assertEquals(emptySet<String>(), list("nc_junk_white") + list("nc_junk_black"))
        assertTrue(all.all { handler.find(it) == null })
        assertEquals(setOf(true), rows(activity).values.toSet())
    }

    @Test
    fun searchFiltersByLabelAndBackClosesIt() {
        val activity = open()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        // The filter ignores case: "gam" finds Gamma and "BET" finds Beta.
        activity.findViewById<EditText>(R.id.searchTextView).setText("gam")
        assertEquals(listOf("Gamma"), rows(activity).keys.toList())
        activity.findViewById<EditText>(R.id.searchTextView).setText("BET")
        assertEquals(listOf("Beta"), rows(activity).keys.toList())

        // With the search open, back closes the search and brings back the full list instead of
        // finishing the activity.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(listOf("Alpha", "Beta", "Gamma"), rows(activity).keys.toList())
    }

    @Test
    fun systemAppsShowOnRequestAndTheTitleFollows() {
        val activity = open()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        menu(activity, R.id.action_system)
        assertTrue(rows(activity).containsKey("Phone"))
        // The menu is rebuilt and the looper idled, so the item's title is read after the first
        // toggle.
        activity.invalidateOptionsMenu()
        idle()
        assertEquals(app.getString(R.string.action_hide_system), toolbar.menu.findItem(R.id.action_system).title.toString())
        menu(activity, R.id.action_system)
        assertFalse(rows(activity).containsKey("Phone"))
    }

    @Test
    fun featureSwitchTurnsCleaningOffAndMasksTheList() {
        val activity = open()
        val switch = activity.featureSwitch
        assertTrue(switch.isChecked)
        // Setting isChecked in code fires the switch's change listener, which the test expects to
        // store the setting and show the mask.
        switch.isChecked = false
        assertFalse(JunkCleanSettings.isEnabled())
        assertEquals(View.VISIBLE, activity.settingsBinding.disabledMask.visibility)
    }

    @Test
    fun newAppPromptPutsTheAppOnTheBlackList() {
        val application = app as NCleanerApplication
        // The package receiver is on only for this broadcast and is turned off in finally, so it
        // cannot react in other tests.
        application.setPackageReceiverEnabled(true)
        try {
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")))
            idle()
        } finally {
            application.setPackageReceiverEnabled(false)
        }
        val started = shadowOf(application).nextStartedActivity
        assertEquals(AppInstallActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(AppInstallActivity::class.java, started).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // BUTTON_POSITIVE comes from the framework AlertDialog, imported under another name so it
        // does not clash with the androidx class the dialog is cast to.
        dialog.getButton(FrameworkDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(list("nc_junk_black").contains("com.example.delta"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun promptWithoutAPackageClosesWithoutADialog() {
        // Built with no intent carrying a package, the prompt is expected to finish without
        // showing a dialog.
        val activity = Robolectric.buildActivity(AppInstallActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
