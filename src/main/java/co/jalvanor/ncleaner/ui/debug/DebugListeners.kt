/*
 * Small callback classes the debug screen wires to its preferences, observers and dialogs. The
 * adapters turn Kotlin functions into Observer and OnSuccessListener; copy listeners hand a fixed
 * value to DebugFragment.copyToClipboard; ad unit listeners open DebugFragment's edit dialog for
 * one config key, whose OK and RESET buttons then write or clear that key in PrefsConfig.
 */
package co.jalvanor.ncleaner.ui.debug

import android.content.DialogInterface
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.preference.Preference
import com.google.android.gms.tasks.OnSuccessListener

/** An Observer calling a function. */
class ObserverAdapter<T>(private val onChanged: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = onChanged.invoke(value)
}

/** An OnSuccessListener calling a function. */
class SuccessListenerAdapter<T>(private val onSuccess: (T) -> Unit) : OnSuccessListener<T> {
    override fun onSuccess(result: T) = onSuccess.invoke(result)
}

/** Shows the view model's state summary on the "key_state" entry. */
class DebugStateObserver(private val fragment: DebugFragment) : (String) -> Unit {
    override fun invoke(state: String) {
        // ?. leaves the summary untouched when no key_state entry is found.
        fragment.findPreference<Preference>("key_state")?.summary = state
    }
}

/** Shows the Firebase app instance id once it arrives; a click copies it. */
class FirebaseIdCallback(private val preference: Preference, private val fragment: DebugFragment) : (String) -> Unit {
    override fun invoke(id: String) {
        preference.summary = id
        // The copy listener is bound to this id, so a later id replaces both the summary and what
        // a click copies.
        preference.onPreferenceClickListener = CopyClickListener(fragment, id)
    }
}

/** A click copies the value to the clipboard. */
open class CopyClickListener(private val fragment: DebugFragment, private val value: String?) :
    Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        // value may be null when no token or id was available; it is passed to copyToClipboard as
        // is.
        fragment.copyToClipboard(value)
        return true
    }
}

/**
 * These three subclasses only fix which value is copied; they add no behaviour.
 */
class FirebaseTokenClickListener(fragment: DebugFragment, token: String?) : CopyClickListener(fragment, token)
class DeviceIdClickListener(fragment: DebugFragment, deviceId: String?) : CopyClickListener(fragment, deviceId)
class AndroidIdClickListener(fragment: DebugFragment, androidId: String?) : CopyClickListener(fragment, androidId)

/** A click opens the edit dialog of the ad unit id kept under key (a PrefsConfig override). */
open class AdUnitClickListener(
    private val fragment: DebugFragment,
    private val preference: Preference,
    private val key: String,
    private val id: String
) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(p: Preference): Boolean {
        // Uses the preference given at construction rather than p, the one clicked.
        fragment.showEditDialog(preference, key, id)
        return true
    }
}

/**
 * Each subclass only fixes the key its edits are stored under; id is passed on to showEditDialog.
 */
class NadClickListener(f: DebugFragment, p: Preference, id: String) : AdUnitClickListener(f, p, "nad_config", id)
class IadClickListener(f: DebugFragment, p: Preference, id: String) : AdUnitClickListener(f, p, "iad_config", id)
class RadClickListener(f: DebugFragment, p: Preference, id: String) : AdUnitClickListener(f, p, "rad_config", id)
class BadClickListener(f: DebugFragment, p: Preference, id: String) : AdUnitClickListener(f, p, "bad_config", id)

/** OK: stores the typed id as the override of key and shows it. */
class ResetEditListener(
    private val input: EditText,
    private val preference: Preference,
    private val key: String,
    private val fragment: DebugFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The typed text is stored unchecked; only ResetListener, passing null, removes the
        // override.
        val id = input.text.toString()
        PrefsConfig.putString(key, id)
        preference.summary = id
    }
}

/** RESET: drops the override of key and shows defaultValue, the id the entry was built with. */
class ResetListener(
    private val key: String,
    private val preference: Preference,
    private val defaultValue: String,
    private val fragment: DebugFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // null removes the stored override, so PrefsConfig.getString returns null again for key.
        PrefsConfig.putString(key, null)
        preference.summary = defaultValue
    }
}
