/*
 * Builds a debug settings screen from a preference XML resource that shows stored identifiers and
 * ad unit settings, and attaches a click handler to each entry. onCreatePreferences inflates the
 * screen and can narrow it to a sub-screen by rootKey. It then fills summaries from PrefsStore,
 * PrefsConfig, AdConfigs, the Android id and the Firebase Analytics instance id. Every listener
 * except the crash trigger is handed this fragment, and the ad entries also get their own
 * preference. copyToClipboard and showEditDialog are the public helpers the fragment offers. The
 * view model's state is observed only in onViewCreated, once a view lifecycle exists.
 */
package co.jalvanor.ncleaner.ui.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import co.jalvanor.ncleaner.R
import com.google.firebase.analytics.FirebaseAnalytics
import app.compat.getAppRepository
import app.ads.AdConfigs
import prefs.PrefsStore
import logging.AppLog
import java.util.concurrent.TimeUnit

class DebugFragment : PreferenceFragmentCompat() {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Created lazily on first access, using the factory that getAppRepository returns.
     */
    private val viewModel: DebugViewModel by viewModels { getAppRepository() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties state updates to the view's lifecycle rather than
        // the fragment's, so updates stop once the view is destroyed.
        viewModel.state.observe(viewLifecycleOwner, ObserverAdapter(DebugStateObserver(this)))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The preference manager is needed to inflate the XML, so this method must run after the
        // base class has set it up.
        val pm = preferenceManager ?: throw RuntimeException(
            "This should be called after super.onCreate."
        )
        val screen = pm.inflateFromResource(requireContext(), R.xml.pref_debug, null)
        var root: Preference? = screen
        // If rootKey matches nothing, findPreference returns null, and null is not a
        // PreferenceScreen, so that case also throws.
        if (rootKey != null) {
            root = screen.findPreference<Preference>(rootKey)
            if (root !is PreferenceScreen) {
                throw IllegalArgumentException(
                    "Preference object with key $rootKey is not a PreferenceScreen"
                )
            }
        }
        preferenceScreen = root as PreferenceScreen

        findPreference<Preference>("key_trigger_crash")?.setOnPreferenceClickListener(CrashTriggerClickListener)

        findPreference<Preference>("key_firebase_token")?.apply {
            // A missing token becomes an empty string, leaving a blank summary. The listener gets
            // the value read here, so a token stored later shows up only after the preferences are
            // rebuilt.
            val token = PrefsStore.Holder.INSTANCE.getString("push_token", "")
            summary = token
            setOnPreferenceClickListener(FirebaseTokenClickListener(this@DebugFragment, token))
        }

        findPreference<Preference>("key_firebase_id")?.apply {
            // The instance id arrives asynchronously, so this preference and the fragment are
            // handed to the success callback instead of a summary being set here.
            FirebaseAnalytics.getInstance(context).getAppInstanceId()
                .addOnSuccessListener(SuccessListenerAdapter(FirebaseIdCallback(this, this@DebugFragment)))
        }

        findPreference<Preference>("key_device_id")?.apply {
            val deviceId = PrefsStore.Holder.INSTANCE.getString("device_id", "")
            summary = deviceId
            setOnPreferenceClickListener(DeviceIdClickListener(this@DebugFragment, deviceId))
        }

        findPreference<Preference>("key_android_id")?.apply {
            val id = AndroidIdProvider.getAndroidId(requireContext())
            summary = id
            setOnPreferenceClickListener(AndroidIdClickListener(this@DebugFragment, id))
        }

        findPreference<Preference>("key_admob_ad_inspector")?.apply {
            setOnPreferenceClickListener(AdInspectorClickListener(this@DebugFragment))
        }

        findPreference<Preference>("key_nad")?.apply {
            // An override string in PrefsConfig wins over the ad config's admobId, and the
            // placeholder text is used only when both are null.
            val id = PrefsConfig.getString("nad_config")
                ?: AdConfigs.getNadConfig()?.admobId
                ?: "YOUR_NAD_AD_UNIT_ID"
            // Free time is shown only when no override string exists. For example, freeMinutes 5
            // gives 300 seconds, while an override or a missing config gives 0.
            val freeSeconds = if (PrefsConfig.getString("nad_config") == null) {
                TimeUnit.MINUTES.toSeconds(AdConfigs.getNadConfig()?.freeMinutes ?: 0L)
            } else {
                0L
            }
            summary = "$id, free_s = $freeSeconds"
            setOnPreferenceClickListener(NadClickListener(this@DebugFragment, this, id))
        }

        findPreference<Preference>("key_iad")?.apply {
            val id = PrefsConfig.getString("iad_config")
                ?: AdConfigs.getIadConfig()?.admobId
                ?: "YOUR_IAD_AD_UNIT_ID"
            val freeSeconds = if (PrefsConfig.getString("iad_config") == null) {
                TimeUnit.MINUTES.toSeconds(AdConfigs.getIadConfig()?.freeMinutes ?: 0L)
            } else {
                0L
            }
            summary = "$id, free_s = $freeSeconds"
            setOnPreferenceClickListener(IadClickListener(this@DebugFragment, this, id))
        }

        findPreference<Preference>("key_rad")?.apply {
            // Unlike the other ad entries, this one has no free-time part, so its summary is only
            // the id.
            val id = PrefsConfig.getString("rad_config")
                ?: AdConfigs.getRadConfig()?.admobId
                ?: "YOUR_RAD_AD_UNIT_ID"
            summary = id
            setOnPreferenceClickListener(RadClickListener(this@DebugFragment, this, id))
        }

        findPreference<Preference>("key_bad")?.apply {
            val id = PrefsConfig.getString("bad_config")
                ?: AdConfigs.getBadConfig()?.admobId
                ?: "YOUR_BAD_AD_UNIT_ID"
            val freeSeconds = if (PrefsConfig.getString("bad_config") == null) {
                TimeUnit.MINUTES.toSeconds(AdConfigs.getBadConfig()?.freeMinutes ?: 0L)
            } else {
                0L
            }
            summary = "$id, free_s = $freeSeconds"
            setOnPreferenceClickListener(BadClickListener(this@DebugFragment, this, id))
        }
    }

    /**
     * Logs the text, replaces the primary clip with a plain-text clip, and confirms with a short
     * toast. The text may be null.
     */
    fun copyToClipboard(text: String?) {
        AppLog.d("Copy to clipboard: $text")
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), "Copied to clipboard.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Opens a text dialog titled with defaultKey and prefilled with defaultValue. OK and RESET
     * delegate to listeners that receive the key, the preference and this fragment. The padding
     * values are raw pixels.
     */
    fun showEditDialog(preference: Preference, defaultKey: String, defaultValue: String) {
        val input = EditText(requireContext())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setPadding(16, 16, 16, 16)
        input.setText(defaultValue)

        AlertDialog.Builder(requireContext()).apply {
            setTitle(defaultKey)
            setView(input)
            setPositiveButton("OK", ResetEditListener(input, preference, defaultKey, this@DebugFragment))
            setNegativeButton("RESET", ResetListener(defaultKey, preference, defaultValue, this@DebugFragment))
        }.show()
    }
}
