/*
 * Reads Settings.Secure.ANDROID_ID for the debug screen; the result may be null.
 */
package co.jalvanor.ncleaner.ui.debug

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object AndroidIdProvider {
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
