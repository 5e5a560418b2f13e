/*
 * Builds the debug summary line once, when the view model is created, and publishes it through
 * state; it is never refreshed, so a later change shows only in a new view model.
 */
package co.jalvanor.ncleaner.ui.debug

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.util.NotificationUtils
import config.AppConfig
import prefs.PrefsStore
import settings.JunkCleanSettings

/**
 * State of the app for the debug screen: notification access, premium, the junk cleaner switch
 * and the blocked count, as one summary line.
 */
class DebugViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableState = MutableLiveData<String>()
    val state: LiveData<String> = mutableState

    init {
        val app = getApplication<Application>()
        // Example line: access = true, premium = false, cleaner = true, blocked = 12; blocked is 0
        // while nc_blocked_count has never been stored.
        mutableState.value = "access = ${NotificationUtils.isNotificationListenerEnabled(app, app.packageName)}" +
                ", premium = ${AppConfig.isPremium()}" +
                ", cleaner = ${JunkCleanSettings.isEnabled()}" +
                ", blocked = ${PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)}"
    }
}
