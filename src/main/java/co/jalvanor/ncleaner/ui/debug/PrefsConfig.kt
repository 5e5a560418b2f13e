/*
 * Reads and writes the debug overrides as plain strings in PrefsStore, under the config key
 * itself; getString gives null when nothing is stored.
 */
package co.jalvanor.ncleaner.ui.debug

import prefs.PrefsStore

/**
 * Local overrides of the remote ad configs (keys nad_config, iad_config, rad_config, bad_config),
 * set from the debug screen; null when there is none.
 */
object PrefsConfig {
    fun getString(key: String): String? = PrefsStore.Holder.INSTANCE.getString(key, null)

    /** null removes the override. */
    fun putString(key: String, value: String?) = PrefsStore.Holder.INSTANCE.putString(key, value)
}
