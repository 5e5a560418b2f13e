/*
 * AndroidViewModel that exposes three LiveData streams read-only. checkNotificationPermission sets
 * the access flag at once. It then counts the junk entries on the IO dispatcher and publishes the
 * count followed by EmittingFinished, so status observers find the count already set. sendReport
 * puts the latest values into a plain-text share intent.
 */
package main

import android.app.Application
import android.content.Intent
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.policy.PolicyManager
import app.util.AppIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.IntentLauncher

/**
 * The main screen's state: whether notification access is granted and how many junk
 * notifications are stored. Shared by MainActivity and its fragments.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    sealed class Status {
        /** A refresh has emitted its results. */
        object EmittingFinished : Status()
    }

    private val status = MutableLiveData<Status>()
    val statusLiveData: LiveData<Status> = status

    private val permission = MutableLiveData<Boolean>()
    /** true while the notification listener access is granted. */
    val permissionState: LiveData<Boolean> = permission

    private val junkCount = MutableLiveData<Int>()
    /** Number of junk notifications stored. */
    val junkCountState: LiveData<Int> = junkCount

    /** Reads the listener access, then counts the stored junk notifications. */
    fun checkNotificationPermission() {
        // Set synchronously through value, so this call must run on the main thread.
        permission.value = AppIcons.isNotificationListenerEnabled(getApplication())
        viewModelScope.launch {
            // withContext returns to viewModelScope's main dispatcher, so value can be set
            // directly here.
            junkCount.value = withContext(Dispatchers.IO) { PolicyManager.SingletonHolder.INSTANCE.countEntries(JUNK_TYPE) }
            status.value = Status.EmittingFinished
        }
    }

    /** Shares a short debug report: app and Android versions, device, listener access, junk count. */
    fun sendReport() {
        val app = getApplication<Application>()
        val report = "NCleaner ${IntentLauncher.getVersionName(app)}\n" +
                "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}\n" +
                "listener access: ${permission.value}, junk: ${junkCount.value}"
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report)
        // The application is not an Activity, so launch adds FLAG_ACTIVITY_NEW_TASK. When nothing
        // can take the share, the call returns false.
        IntentLauncher.launch(app, Intent.createChooser(send, null))
    }

    companion object {
        /** The junk cleaner's handler type. */
        const val JUNK_TYPE = 65534
    }
}
