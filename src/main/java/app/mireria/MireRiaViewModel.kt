/*
 * Loads blocked junk notifications from BlockHistoryCache on the IO dispatcher and publishes them
 * as LiveData, either as a flat list or as one group per package. The view type read from
 * preferences at construction, together with the package argument, decides which load loadData
 * runs. The loading flag is set synchronously and cleared through postValue when a load finishes,
 * so calls made in between are ignored.
 */
package app.mireria

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.storage.BlockHistoryCache
import app.storage.JunkGroup
import app.storage.JunkItem
import prefs.PrefsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MireRiaViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableNotifications = MutableLiveData<List<JunkItem>>()
    val notifications: LiveData<List<JunkItem>> = mutableNotifications
    private val mutableGroups = MutableLiveData<List<JunkGroup>>()
    val groups: LiveData<List<JunkGroup>> = mutableGroups
    val mutableViewType = MutableLiveData<Int>()
    @JvmField val viewType: LiveData<Int> = mutableViewType
    val loading = MutableLiveData<Boolean>()

    init {
        // The stored view type defaults to 1, which loadData treats as grouped.
        mutableViewType.value = PrefsStore.Holder.INSTANCE.getInt("nc_view_type", 1)
    }

    private suspend fun loadJunkNotifications(packageName: String?) =
        ArrayList<JunkItem>().apply {
            withContext(Dispatchers.IO) {
                val items = BlockHistoryCache.InstanceHolder.instance.queryEntries(Policy.JUNK_TYPE, packageName)
                // Keep only the first item for each key.
                val keys = HashSet<String>()
                val unique = ArrayList<JunkItem>()
                for (item in items) {
                    // HashSet.add returns false for a key already seen, so for keys a, b, a only
                    // the first two items are kept.
                    if (keys.add(item.key)) {
                        unique.add(item)
                    }
                }
                // The remaining items are ordered largest size first.
                addAll(unique.sortedByDescending(JunkItem::size))
            }
        }

    private suspend fun loadJunkGroups() =
        ArrayList<JunkGroup>().apply {
            withContext(Dispatchers.IO) {
                BlockHistoryCache.InstanceHolder.instance.queryEntries(
                    Policy.JUNK_TYPE, null
                ).groupBy(JunkItem::packageName).map {
                    JunkGroup(item = it.value[0], size = it.value.size)
                }.sortedByDescending { it.item.size }.also { addAll(it) }
            }
        }

    fun loadData(packageName: String? = null) {
        // While a load is running, further calls return at once; the flag is cleared only when the
        // posted false arrives on the main thread.
        if (loading.value == true) return
        val type = viewType.value
        loading.value = true
        // Any view type other than 0 shows groups, unless a package is given.
        if (type != 0 && packageName == null) {
            viewModelScope.launch {
                mutableGroups.postValue(loadJunkGroups())
                loading.postValue(false)
            }
        } else {
            viewModelScope.launch {
                mutableNotifications.postValue(loadJunkNotifications(packageName = packageName))
                loading.postValue(false)
            }
        }
    }
}
