/*
 * Hosts the debug preference fragment in a bare activity and drives its entries. It checks that ID
 * entries show their values and copy them to the clipboard with a toast. It also checks the state
 * summary, the ad inspector message, and that the crash entry throws. A second test edits and
 * resets an ad unit override through a dialog and checks both the stored value and the summary.
 * Values are put into PrefsStore before start() because the fragment reads them when it builds its
 * summaries.
 */
package co.jalvanor.ncleaner.ui.debug

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore

/** The debug preferences in a host activity (the fragment has no destination of its own). */
@RunWith(RobolectricTestRunner::class)
class DebugFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun start(): DebugFragment {
        // MobileAds is process-wide; MainActivity started by another test registered its test device id.
        com.google.android.gms.ads.MobileAds.setRequestConfiguration(com.google.android.gms.ads.RequestConfiguration.Builder().build())
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = DebugFragment()
        // commitNow attaches the fragment synchronously; the following idle runs work the fragment
        // posts to the main looper, such as summary updates.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    /**
     * Non-null lookup: a wrong key fails at once with NullPointerException instead of a later,
     * less clear assertion.
     */
    private fun DebugFragment.pref(key: String) = findPreference<Preference>(key)!!

    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none;
     * the dialog's input is found without knowing the dialog's layout.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Text of the first item of the primary clip; the !! fails if nothing has been copied yet.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun idsShowAndCopyToTheClipboard() {
        PrefsStore.Holder.INSTANCE.putString("device_id", "dev-42")
        PrefsStore.Holder.INSTANCE.putString("push_token", "tok-7")
        // Robolectric lets the secure ANDROID_ID be set, so the expected value is known.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val fragment = start()

        assertEquals("a1b2c3", fragment.pref("key_android_id").summary)
        fragment.pref("key_android_id").performClick()
        assertEquals("a1b2c3", clip())
        assertEquals("Copied to clipboard.", ShadowToast.getTextOfLatestToast())

        fragment.pref("key_device_id").performClick()
        assertEquals("dev-42", clip())
        fragment.pref("key_firebase_token").performClick()
        assertEquals("tok-7", clip())

        // Task.result throws if the task is not complete, so this also asserts that the instance
        // id is already available.
        val instanceId = FirebaseAnalytics.getInstance(app).appInstanceId.result
        assertEquals(instanceId, fragment.pref("key_firebase_id").summary)
        fragment.pref("key_firebase_id").performClick()
        assertEquals(instanceId, clip())

        // With fresh preferences both flags are false; only the prefix is checked, so later parts
        // of the summary may change.
        assertTrue(fragment.pref("key_state").summary.toString().startsWith("access = false, premium = false"))
        // No test device is registered: the inspector reports it.
        fragment.pref("key_admob_ad_inspector").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not in test mode"))

        // The crash entry throws on the click itself, on the test thread, which is why
        // assertThrows can catch it.
        assertThrows(RuntimeException::class.java) { fragment.pref("key_trigger_crash").performClick() }
    }

    @Test
    fun adUnitDialogStoresAndResetsTheOverride() {
        // Only the rewarded override is set, so the two entries show different sources: rad-unit
        // for key_rad and the default for key_nad.
        PrefsStore.Holder.INSTANCE.putString("rad_config", "rad-unit")
        val fragment = start()
        // The rewarded entry reads its own override, not the interstitial's.
        assertEquals("rad-unit", fragment.pref("key_rad").summary)
        // Without an override, the nad summary is the default unit followed by the free_s count,
        // here 0.
        assertEquals("YOUR_NAD_AD_UNIT_ID, free_s = 0", fragment.pref("key_nad").summary)

        fragment.pref("key_nad").performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText("nad-unit")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button stores the typed text under nad_config, and the summary shows it
        // alone, without the free_s part.
        assertEquals("nad-unit", PrefsConfig.getString("nad_config"))
        assertEquals("nad-unit", fragment.pref("key_nad").summary)

        fragment.pref("key_nad").performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button clears the override: getString then returns null, and the summary
        // falls back to the bare default unit.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(PrefsConfig.getString("nad_config"))
        assertEquals("YOUR_NAD_AD_UNIT_ID", fragment.pref("key_nad").summary)
    }
}
