/*
 * Builds the hider screen's list from three sources: snoozed notifications from the hub's service,
 * other apps' ongoing active notifications, and items held in the hub's store. getOngoings gathers
 * them on the IO dispatcher and keeps one item per key. loadData publishes the result through the
 * mutable LiveData fields, which the read-only fields expose.
 */
package hider

import android.app.Application
import android.app.Notification
import android.service.notification.StatusBarNotification
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.storage.JunkItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import hub.NotificationHub
import logging.AppLog

class SystemHiderViewModel(application: Application) : AndroidViewModel(application) {
    val mutableNotifications = MutableLiveData<List<JunkItem>>()
    val notifications: LiveData<List<JunkItem>> = mutableNotifications

    val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = mutableLoading

    /** Set by the fragment when it starts the (one) load. */
    val loadStarted = MutableLiveData<Boolean>()

    /**
     * Return hidden notifications + system ongoing notifications
     */
    suspend fun getOngoings(): List<JunkItem> {
        val list = mutableListOf<JunkItem>()
        withContext(Dispatchers.IO) {
            // 1) get snoozedNotifications
            val service = NotificationHub.Holder.INSTANCE.service
            // If no service is connected or the call throws, the snoozed list is empty and the
            // other sources are still read.
            val snoozedSbns: Array<StatusBarNotification> = if (service != null) {
                try {
                    service.snoozedNotifications
                } catch (e: Throwable) {
                    AppLog.e(e, "Failed to getSnoozedNotifications.")
                    emptyArray()
                }
            } else {
                emptyArray()
            }
            var snoozeNotifications = snoozedSbns.map { JunkItem(65532, it).apply { hidden = true } }
            // Snoozed items whose title is null or empty are dropped.
            snoozeNotifications = snoozeNotifications.filter { !TextUtils.isEmpty(it.title) }

            // 2) get system ongoing notifications
            val activeSbns: Array<StatusBarNotification> = NotificationHub.Holder.INSTANCE.activeNotifications
            var systemOngoingNotifications = activeSbns.map { JunkItem(65532, it).apply { hidden = false } }
            // Keep ongoing notifications that are not posted by this app
            systemOngoingNotifications = systemOngoingNotifications.filter {
                !TextUtils.equals(
                    getApplication<Application>().packageName,
                    it.packageName
                )
            }.filter {
                // Only notifications with FLAG_ONGOING_EVENT set are kept, and an item whose
                // notification is null is dropped.
                val notification = it.notification
                notification != null && (notification.flags and Notification.FLAG_ONGOING_EVENT) != 0
            }

            // 3) merge ongoing and snoozed notifications, then read the hidden ones
            val systemUnhiddenNotifications = mutableListOf<JunkItem>()
            systemUnhiddenNotifications.addAll(systemOngoingNotifications)
            systemUnhiddenNotifications.addAll(snoozeNotifications)
            val store = NotificationHub.Holder.INSTANCE.getStore(65532)
            val hiddenNotifications = try {
                // The read lock is held only while the store's items are copied into a local list,
                // and the finally block releases it even if the copy throws. Records with a null
                // item are skipped.
                store.lock.readLock().lock()
                val items = ArrayList<JunkItem>(store.records.size)
                for (record in store.records.values) {
                    val item = record.item
                    if (item != null) {
                        items.add(item as JunkItem)
                    }
                }
                items
            } finally {
                store.lock.readLock().unlock()
            }

            // 4) merge to get distinct item
            val sources = mutableListOf<JunkItem>()
            sources.addAll(systemUnhiddenNotifications)
            sources.addAll(hiddenNotifications)
            // Deduplication keeps the first item for each key, in the order ongoing, snoozed,
            // stored. A key found both in the ongoing list and in the store therefore appears
            // once, with hidden false. All items with a null key collapse into the first one.
            val uniqueKeySet = mutableSetOf<String?>()
            val result = sources.filter {
                uniqueKeySet.add(it.key)
            }

            list.addAll(result)
        }
        return list
    }
}
