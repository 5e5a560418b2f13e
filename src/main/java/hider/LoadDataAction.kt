/*
 * Sets loading, publishes getOngoings' result, then clears loading.
 */
package hider

suspend fun SystemHiderViewModel.loadData() {
    mutableLoading.value = true
    val list = getOngoings()
    mutableNotifications.value = list
    mutableLoading.value = false
}
