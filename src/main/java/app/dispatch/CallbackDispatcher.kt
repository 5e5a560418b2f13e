package app.dispatch

import app.nativeads.NativeAdLoader
import analytics.Analytics
import android.app.Notification
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.CrossProfileApps
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Handler
import android.os.UserManager
import android.text.Html
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.RemoteViews
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import billing.BillingResultListener
import com.android.billingclient.api.BillingResult
import app.util.AppUtils
import app.compat.openMarketPage
import app.compat.openPremiumSettings
import app.policy.NotificationInfo
import app.storage.BlockHistoryCache
import app.storage.JunkItem
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.core.service.MireRiaService
import co.jalvanor.ncleaner.main.NCleanerApplication
import co.jalvanor.ncleaner.ui.donation.DonationActivity
import co.jalvanor.ncleaner.ui.hider.SystemHiderFragment
import co.jalvanor.ncleaner.ui.home.HomeFragment
import co.jalvanor.ncleaner.ui.main.MainActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.ads.nativead.NativeAd
import hider.ItemRefresher
import hub.NotificationHub
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import okhttp3.Call
import okhttp3.EventListener
import launcher.IntentLauncher
import logging.AppLog
import handler.FilterRule
import notifier.JunkNotifier
import prefs.PrefsStore
import settings.JunkCleanSettings
import ads.TraceEnd
import logging.EventLogger
import app.util.AppIcons
import app.util.ListenerAdapter
import app.util.NotificationUtils
import util.OptionalValue
import app.util.ToastUtils

/**
 * One object serves many callback interfaces. Each constructor records the wrapped target and a
 * `kind` number, and each method serves the kind whose target it casts. Calling a method whose branch expects a different target type fails with a
 * ClassCastException.
 */
class CallbackDispatcher : Consumer<Any?>, BaseQuickAdapter.OnItemClickListener, Toolbar.OnMenuItemClickListener, ObservableOnSubscribe<Any>, BillingResultListener,
    NativeAd.OnNativeAdLoadedListener, EventListener.Factory {


    /**
     * Emits exactly one OptionalValue and then completes. The value is empty when the query
     * returns null or no items, so subscribers still get a completion.
     */
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val notification: NotificationInfo?
        val context: Context = NCleanerApplication.instance
        val targetIntent = Intent(context, MainActivity::class.java)
        targetIntent.putExtra("from", "junk_noti")
        val junkItems = BlockHistoryCache.InstanceHolder.instance.queryEntries(65534, null)
        if (junkItems == null || junkItems.size <= 0) {
            notification = null
        } else {
            var builder: Notification.Builder
            val title = context.getString(R.string.junk_files_notification, junkItems.size)
            val pkgName = context.packageName
            val cleanFromNotification = PrefsStore.Holder.INSTANCE.getBoolean("nc_clean_from_notification", false)
            val remoteView =
                    if (PrefsStore.Holder.INSTANCE.getBoolean("nc_dark_theme", false)) RemoteViews(pkgName, R.layout.notification_junk_dark)
                    else RemoteViews(pkgName, R.layout.notification_junk)
            remoteView.setTextViewText(R.id.notification_junk_title, Html.fromHtml(context.getString(R.string.junk_files_notification, junkItems.size)))
            // Only the first four items are visited. Slots 0 to 2 show icons, and the fourth item
            // only reveals the "more" marker. Slots 0 to 2 each hide "more", so it stays visible
            // only when there are four or more items. Example: 2 items show icon0 and icon1, with
            // text taken from item 0's label and "more" hidden.
            for (i in junkItems.indices) {
                if (i >= 4) {
                    break
                }
                val item = junkItems[i]
                when (i) {
                    0 -> {
                        if (item.loadIcon() != null) {
                            remoteView.setImageViewBitmap(R.id.notification_junk_icon0, item.loadIcon())
                            remoteView.setViewVisibility(R.id.notification_junk_icon0, View.VISIBLE)
                        } else {
                            // A missing icon hides its slot, so gaps collapse rather than showing
                            // an empty image.
                            remoteView.setViewVisibility(R.id.notification_junk_icon0, View.GONE)
                        }
                        remoteView.setViewVisibility(R.id.notification_junk_more, View.GONE)
                        val label = AppIcons.getAppLabel(item.packageName)
                        if (!TextUtils.isEmpty(label)) {
                            // The label text is set and shown only when the label is non-empty.
                            // Otherwise the view keeps whatever the layout gives it.
                            remoteView.setTextViewText(R.id.notification_junk_text, label)
                            remoteView.setViewVisibility(R.id.notification_junk_text, View.VISIBLE)
                        }
                    }
                    1 -> {
                        if (item.loadIcon() != null) {
                            remoteView.setImageViewBitmap(R.id.notification_junk_icon1, item.loadIcon())
                            remoteView.setViewVisibility(R.id.notification_junk_icon1, View.VISIBLE)
                        } else {
                            remoteView.setViewVisibility(R.id.notification_junk_icon1, View.GONE)
                        }
                        remoteView.setViewVisibility(R.id.notification_junk_more, View.GONE)
                        remoteView.setViewVisibility(R.id.notification_junk_text, View.GONE)
                    }
                    2 -> {
                        if (item.loadIcon() != null) {
                            remoteView.setImageViewBitmap(R.id.notification_junk_icon2, item.loadIcon())
                            remoteView.setViewVisibility(R.id.notification_junk_icon2, View.VISIBLE)
                        } else {
                            remoteView.setViewVisibility(R.id.notification_junk_icon2, View.GONE)
                        }
                        remoteView.setViewVisibility(R.id.notification_junk_more, View.GONE)
                    }
                    else -> {
                        remoteView.setViewVisibility(R.id.notification_junk_more, View.VISIBLE)
                    }
                }
            }
            // The clean button is hidden only for a single item with the preference off. With two
            // or more items it is shown, but it gets a click intent only when the preference is
            // on.
            if (junkItems.size <= 1 && !cleanFromNotification) {
                remoteView.setViewVisibility(R.id.notification_junk_clean_btn, View.GONE)
            } else {
                remoteView.setTextViewText(R.id.notification_junk_clean_btn,
                    NCleanerApplication.instance.getString(R.string.clean_btn))
                remoteView.setViewVisibility(R.id.notification_junk_clean_btn, View.VISIBLE)
                if (cleanFromNotification) {
                    // From Android 12 on, a PendingIntent must state its mutability, so
                    // FLAG_IMMUTABLE is added wherever the helper reports it is needed.
                    val flags = if (AppIcons.isMarshmallowOrLater()) PendingIntent.FLAG_IMMUTABLE else 0
                    val intent = PendingIntent.getService(context, 10101, Intent(context, MireRiaService::class.java).setAction(
                            "co.jalvanor.ncleaner.core.service.action.CLEAN"), flags)
                    remoteView.setOnClickPendingIntent(R.id.notification_junk_clean_btn, intent)
                }
            }
            // Android 12 and later use the decorated style with the custom view as the expanded
            // content. Channel-capable versions use it as the collapsed content. Older versions
            // fall back to setContent without a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder = Notification.Builder(context, "ncleaner_channel_02")
                builder.setStyle(Notification.DecoratedCustomViewStyle())
                builder.setCustomBigContentView(remoteView)
            } else if (AppIcons.isOreoOrLater()) {
                builder = Notification.Builder(context, "ncleaner_channel_02")
                builder.setCustomContentView(remoteView)
            } else {
                builder = Notification.Builder(context)
                builder.setContent(remoteView)
            }
            builder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_notification_logo)
                    .setContentTitle(Html.fromHtml(title))
            // Premium switches: the minimum channel (before Android 8, the minimum priority) keeps
            // the small icon out of the status bar; secret keeps the summary off the lock screen.
            if (PrefsStore.Holder.INSTANCE.getBoolean("nc_hide_small_icon", false)) {
                if (AppIcons.isOreoOrLater()) builder.setChannelId("ncleaner_channel_min")
                else builder.setPriority(Notification.PRIORITY_MIN)
            }
            if (PrefsStore.Holder.INSTANCE.getBoolean("nc_hide_lock_screen", false)) {
                builder.setVisibility(Notification.VISIBILITY_SECRET)
            }
            // FLAG_UPDATE_CURRENT makes each post with request code 0 refresh the extras of the
            // existing PendingIntent instead of keeping stale ones.
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            if (AppIcons.isMarshmallowOrLater()) flags = flags or PendingIntent.FLAG_IMMUTABLE
            builder.setContentIntent(PendingIntent.getActivity(context, 0, targetIntent, flags))
            // The same id is used for every payload.
            notification = NotificationInfo(JunkNotifier.NOTIFICATION_ID, builder.build())
        }
        val result = OptionalValue(notification)
/* First-commit lines kept out of the build (see README):
    }

    /**
     * Kind 5 posts one log batch through the wrapped uploader. Every other kind, such as the Map
     * constructor's kind 12, treats the target as a map of id to metadata sets and `o1` as a
     * cursor to drain into it.
     */
    override fun apply(o1: Any?): Any? {
        val uploader: LogUploader
        val request: LogUploader.Request
        when (kind) {
            5 -> {
                uploader = target as LogUploader
                request = o1 as LogUploader.Request
                TransportLog.debug("CctTransportBackend", "Making request to: %s", request.url)
                val connection = request.url.openConnection() as HttpURLConnection
                // The connect timeout is fixed at 30000 ms (30 s). The read timeout comes from the
                // uploader.
                connection.connectTimeout = 30000
                connection.readTimeout = uploader.readTimeout
                connection.doOutput = true
                // Redirects are not followed here. A 301, 302 or 307 comes back as a Response
                // carrying the Location URL, so the caller decides whether to post again.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.7"))
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                val apiKey = request.apiKey
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }

                // The body is gzip-compressed JSON, which matches the Content-Encoding header set
                // above. The `use` blocks close the gzip stream, and so write its trailer, before
                // the response code is read.
                try {
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { gzipOS ->
                            val bufferedWriter = BufferedWriter(OutputStreamWriter(gzipOS))
                            (uploader.encoder as JsonEncoder).encode(request.batch, bufferedWriter)
                        }
                    }
                } catch (e: ConnectException) {
                    TransportLog.error("CctTransportBackend")
                    return LogUploader.Response(500, null, 0)
                } catch (e: UnknownHostException) {
                    TransportLog.error("CctTransportBackend")
                    return LogUploader.Response(500, null, 0)
                } catch (e: EncodingException) {
                    TransportLog.error("CctTransportBackend")
                    return LogUploader.Response(400, null, 0)
                } catch (e: IOException) {
                    TransportLog.error("CctTransportBackend")
                    return LogUploader.Response(400, null, 0)
                }

                // Reading the status code is the point where the request is completed and the
                // reply awaited, bounded by the read timeout.
                val responseCode = connection.responseCode

                TransportLog.debug("CctTransportBackend", "Status Code: %d", responseCode)
                TransportLog.trace("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
                TransportLog.trace("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
                // Redirect codes return only the target URL with a wait of 0. Any other non-200
                // code returns just the code.
                if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP && responseCode != HttpURLConnection.HTTP_MOVED_PERM
                    && responseCode != 307
                ) {
                    return if (responseCode != HttpURLConnection.HTTP_OK) {
                        LogUploader.Response(responseCode, null, 0)
                    } else {
                        // The reply is unzipped only when the server labels it gzip. The parsed
                        // waitMillis becomes the third field of the Response.
                        connection.inputStream.use { inputStream ->
                            val gzipIS = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                                GZIPInputStream(inputStream)
                            } else {
                                inputStream
                            }
                            gzipIS.use { finalInputStream ->
                                val response = (ServerResponse.parse(
                                        BufferedReader(InputStreamReader(finalInputStream))) as ServerResponseValue).waitMillis
                                return LogUploader.Response(responseCode, null, response)
                            }
                        }
                    }
                } else {
                    val location = connection.getHeaderField("Location")
                    return LogUploader.Response(responseCode, URL(location), 0)
                }
            }
            else -> {
                // Column 0 is the id, and columns 1 and 2 fill the metadata. Rows sharing an id
                // collect into one set, which is created the first time that id is seen. An empty
                // cursor leaves the map unchanged.
                val mapRequests = target as MutableMap<Long, MutableSet<EventStore.Metadata>>
                val cursor = o1 as Cursor
                while (cursor.moveToNext()) {
                    val conversionId = cursor.getLong(0)
                    val callbackSet = mapRequests[conversionId] ?: HashSet<EventStore.Metadata>().also { mapRequests[conversionId] = it }
                    callbackSet.add(EventStore.Metadata(cursor.getString(1), cursor.getString(2), null))
                }
            }
        }
        return null
*/
        emitter.onNext(result)
        emitter.onComplete()
    }

    /**
     * Success needs response code 0 and a non-empty list. Either outcome is posted to the UI
     * thread through runOnUiThread.
     */
    override fun onBillingResult(result: BillingResult, list: List<*>) {
        val activity = target as DonationActivity
        if (result.responseCode == 0 && list.size > 0) {
            for (i in list) {
                i.toString()
            }
            activity.runOnUiThread(DispatchRunnable(activity, list))
        } else {
            activity.runOnUiThread { activity.updatePremiumStatus(2) }
        }
    }

    /**
     * Disables the button for each donation id already owned. Ids not in the list are ignored.
     */
    override fun accept(o1: Any?) {
        val listener = target as DonationActivity.PurchaseFailureListener
        val pids = o1 as List<String>
        val donationActivity = listener.activity
        val entryLog = EventLogger("DonationActivity", "updatePurchases")
        entryLog.addParameter("purchases", pids)
        entryLog.send()
        val currentTimeMillis = System.currentTimeMillis()
        for (pid in pids) {
            when (pid) {
                "nc.premium.beer" -> donationActivity.binding.beerButton.isEnabled = false
                "nc.premium.coke" -> donationActivity.binding.cokeButton.isEnabled = false
                "nc.premium.coffee" -> donationActivity.binding.coffeeButton.isEnabled = false
                "nc.premium.dinner" -> donationActivity.binding.dinnerButton.isEnabled = false
                "nc.premium.pizza" -> donationActivity.binding.pizzaButton.isEnabled = false
                "nc.premium.toast" -> donationActivity.binding.toastButton.isEnabled = false
            }
        }
        TraceEnd.log(currentTimeMillis, "DonationActivity", "updatePurchases", "void")
        val pref = PrefsStore.Holder.INSTANCE
        // Stored comma-joined, e.g. ["nc.premium.beer", "nc.premium.coke"] becomes
        // "nc.premium.beer,nc.premium.coke".
        pref.putString("donations", TextUtils.join(",", pids))
        // This flag depends only on the activity's purpose, not on which ids are in the list.
        if (TextUtils.equals(listener.activity.source, "remove_ads")) {
            JunkCleanSettings.setRemoveAds(true)
        }
        val sku = listener.activity.pendingSku
        // The state change and the "iap_ret" event happen only when the pending sku is among the
        // returned ids.
        if (sku != null && pids.contains(sku)) {
            listener.activity.updatePremiumStatus(3)
            Analytics.Holder.INSTANCE.tracker.logEvent("iap_ret", listener.activity.pendingSku, null)
        }
    }

/* First-commit lines kept out of the build (see README):
    /**
     * Kinds 6 and 8 return the wrapped task's result. Kind 7 clears stats, and every other kind
     * re-schedules each active context. Both of those return null.
     */
    override fun execute(): Any? {

        when (kind) {
            6 -> {
                val wrapper = target as StoreTask
                return wrapper.run()
            }
            7 -> {
                val wrapper = target as SchedulerTask
                wrapper.stats.clear()
            }
            8 -> {
                val wrapper = target as StoreJob
                return wrapper.run()
            }
            else -> {
                val wrapper = target as ContextScheduler
                val dao = wrapper.eventStore
                for (di in dao.loadActiveContexts()) {
                    wrapper.scheduler.schedule(di, 1)
                }
            }
        }
        return null
    }

    /**
     * Installs the provided Connector as the proxy's delegate. `provider.get()` must yield a
     * Connector or the cast throws.
     */
    override fun storeResult(provider: ValueProvider) {
        val cbDispatcher = target as ConnectorProxy
        val cb = provider.get() as Connector
        cbDispatcher.delegate.set(cb)
    }

*/
    /**
     * Clicking a row toggles its hidden state. Hiding dismisses the notification, adds a filter
     * rule and persists the key under "sh_black". Un-hiding reverses the rule and the stored key.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val fragment = target as SystemHiderFragment
        val item = adapter.getItem(position)
        if (item is JunkItem) {
            val key = item.getKey()
            if (!item.hidden) {
                // to : black
                NotificationUtils.snoozeNotification(item.sbn)
                item.hidden = true
                NotificationHub.Holder.INSTANCE.getHandler(65532).addRule(FilterRule(key, 3, 65532, item))
                JunkCleanSettings.addPackages("sh_black", ArrayList<String>(1).apply { add(key) })
                val status = item.title
                Analytics.Holder.INSTANCE.tracker.logEvent("system_hide", status, null)
                val text = fragment.getString(R.string.sh_system_noti_hidden, item.title)
                ToastUtils.showToast(fragment.requireContext(), text, Toast.LENGTH_SHORT)
            } else {
                // to : !black
                val statusBarNotification = item.sbn
                val service = NotificationHub.Holder.INSTANCE.getService()
                if (service != null) {
                    try {
                        // Snoozing for 1000 ms makes the system post the notification again about
                        // a second later. A failure is only logged, and the item still flips to
                        // visible.
                        service.snoozeNotification(statusBarNotification.key, 1000)
                    } catch (e: Exception) {
                        AppLog.e(e)
                    }
                }
                item.hidden = false
                NotificationHub.Holder.INSTANCE.getHandler(65532).removeRule(FilterRule(key, 3, 65532))
                JunkCleanSettings.removePackages("sh_black", ArrayList<String>(1).apply { add(key) })
                ToastUtils.showToast(fragment.requireContext(), fragment.getString(R.string.sh_unhidden), Toast.LENGTH_SHORT)
            }
            val mainThread = ListenerAdapter.getInstance()
            val refresher = ItemRefresher(adapter, position)
            (mainThread.handler as Handler).postDelayed(refresher, 500)
        }
    }

    /**
     * Returns true for the ids handled here and false otherwise, so the toolbar can pass other
     * items on.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val fragment = target as HomeFragment
        when (item.itemId) {
            R.id.n_go_permission -> {
                openMarketPage(fragment.requireContext(), fragment.requireContext().packageName, null)
                Analytics.Holder.INSTANCE.tracker.logEvent("home", "go_update", null)
                return true
            }
            R.id.n_go_premium -> {
                openPremiumSettings(fragment.requireContext())
                Analytics.Holder.INSTANCE.tracker.logEvent("home", "go_premium", null)
                return true
            }
            R.id.n_go_settings -> {
                val context = fragment.requireContext()
                val i = android.content.Intent(context, co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity::class.java)
                IntentLauncher.launch(context, i)
                Analytics.Holder.INSTANCE.tracker.logEvent("home", "go_settings", null)
                return true
            }
            R.id.n_go_share -> {
                val context = fragment.requireContext()
                val intent = Intent("android.intent.action.SEND")
                intent.type = "text/plain"
                // Sharing happens only if some activity accepts plain-text ACTION_SEND. The
                // analytics event is logged either way.
                if (!context.packageManager.queryIntentActivities(intent, 0).isEmpty()) {
                    val text = context.getString(R.string.share_message) + " \nhttps://play.google.com/store/apps/details?id=" + context.packageName
                    intent.putExtra("android.intent.extra.TEXT",
                        if (!TextUtils.isEmpty("share")) text + "&referrer=utm_source%3D" + "share" else text)
                    intent.putExtra("android.intent.extra.SUBJECT", String.format("%s", context.getString(R.string.app_name)))
                    try {
                        // A missing chooser is silently ignored.
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)))
                    } catch (e: ActivityNotFoundException) {
                        // no activity can show the chooser
                    }
                }
                Analytics.Holder.INSTANCE.tracker.logEvent("home", "go_share", null)
                return true
            }
            // Each missing system service is logged with the elapsed time and then rethrown as a
            // NullPointerException, so the exit log below is reached only when every lookup
            // succeeds.
            R.id.n_go_test -> {
                val startTime = System.currentTimeMillis()
                val policyService = fragment.requireContext().getSystemService(Context.DEVICE_POLICY_SERVICE)
                if (policyService == null) {
                    val e = NullPointerException("null cannot be cast to non-null type android.app.admin.DevicePolicyManager")
                    AppUtils.logDurationValue("HomeFragment", "onActionTest", System.currentTimeMillis() - startTime, e)
                    throw e
                }
                val devicePolicyManager = policyService as DevicePolicyManager
                if (Build.VERSION.SDK_INT >= 21) {
                    val userService = fragment.requireContext().getSystemService(Context.USER_SERVICE)
                    if (userService == null) {
                        val e = NullPointerException("null cannot be cast to non-null type android.os.UserManager")
                        AppUtils.logDurationValue("HomeFragment", "onActionTest", System.currentTimeMillis() - startTime, e)
                        throw e
                    }
                    val userManager = userService as UserManager
                    for (profile in userManager.userProfiles) {
                        "User Profile: $profile"
                        val caps = userManager.getUserRestrictions(profile)
                    }
                    val launcherService = fragment.requireContext().getSystemService(Context.LAUNCHER_APPS_SERVICE)
                    if (launcherService == null) {
                        val e = NullPointerException("null cannot be cast to non-null type android.content.pm.LauncherApps")
                        AppUtils.logDurationValue("HomeFragment", "onActionTest", System.currentTimeMillis() - startTime, e)
                        throw e
                    }
                    val launcherApps = launcherService as LauncherApps
                    if (Build.VERSION.SDK_INT >= 26 && userManager.userProfiles.size > 1) {
                        val appInfo = launcherApps.getApplicationInfo("co.jalvanor.tester", 0, userManager.userProfiles[1])
                        appInfo.toString()
                        val name = NCleanerApplication.instance.packageManager.getApplicationLabel(appInfo)
                        "tester app name: $name"
                    }
                    "tester app name: ${AppIcons.getAppLabel("co.jalvanor.tester")}"
                    "tester status: ${devicePolicyManager.isDeviceOwnerApp("co.jalvanor.tester")}"
                    for (admin in devicePolicyManager.activeAdmins ?: emptyList()) {
                        admin.packageName
                        val isOwner = devicePolicyManager.isProfileOwnerApp(admin.packageName)
                    }
                    if (Build.VERSION.SDK_INT >= 30) {
                        val crossProfileApps = fragment.requireContext().getSystemService(CrossProfileApps::class.java)
                        if (crossProfileApps == null) {
                            val e = NullPointerException("null cannot be cast to non-null type android.content.pm.CrossProfileApps")
                            AppUtils.logDurationValue("HomeFragment", "onActionTest", System.currentTimeMillis() - startTime, e)
                            throw e
                        }
                        for (profile in crossProfileApps.targetUserProfiles) {
                            "CrossProfileApps.targetUserProfiles $profile"
                        }
                        "Profile status: ${userManager.isManagedProfile}"
                    }
                }
                TraceEnd.log(startTime, "HomeFragment", "onActionTest", "void")
                return true
            }
        }
        return false
    }

    /**
     * The ad is stored on the loader before the listener is told, so the listener can read it back
     * from the loader.
     */
    override fun onNativeAdLoaded(ad: NativeAd) {
        val loader = target as NativeAdLoader

        loader.nativeAd = ad
/* First-commit lines kept out of the build (see README):
    }

    /**
     * Kind 14 deletes the sent report file and returns true on success. The delete result does not
     * change the return value. Kind 15 releases the latch and returns null. Every other kind
     * handles a remote settings fetch.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            14 -> {
                val callback = target as ReportUploader

                if (task.isSuccessful) {
                    val fileHandle = task.result as SentReport
                    fileHandle.getReportId()
                    val file = fileHandle.getReportFile()
                    val isDeleted = file.delete()
                    if (isDeleted) {
                        file.path
                    } else {
                        file.path
                    }
                    return true
                } else {
                    task.exception
                }
                return false
            }
            15 -> {
                val latch = target as CountDownLatch
                val ignored = TaskUtils.executor
                latch.countDown()
                return null
            }
            else -> {
                val client = target as RemoteSettings
                // On success the pending task is reset to a completed null task and the cached
                // file is deleted. The two locks are taken one after the other, never nested.
                if (task.isSuccessful) {
                    val storage = client.cache
                    synchronized(storage) {
                        storage.pendingTask = Tasks.forResult(null)
                    }
                    val fileStore = storage.file
                    synchronized(fileStore) {
                        fileStore.context.deleteFile(fileStore.fileName)
                    }
                    if (task.result != null) {
                        val fetchedTemplate = (task.result as ConfigSnapshot).experiments
                        if (client.experimentSink != null) {
                            // JSON and ABT errors are swallowed, so a fetch that succeeded still
                            // returns true even if the experiments were not replaced.
                            try {
                                val experiments = RemoteSettings.toExperimentList(fetchedTemplate)
                                client.experimentSink.replace(experiments)
                            } catch (e: JSONException) {
                            } catch (ex: AbtException) {
                            }
                        }
                    }
                    return true
                }
                return false
            }
        }
    }

    /**
     * Ignores the snapshot and returns an already completed task holding the target.
     */
    override fun then(o1: Any?): Task<Any?> {
        val b1 = target as com.google.firebase.remoteconfig.internal.a_2.a_3
        val snapshot = o1 as ConfigSnapshot
        return Tasks.forResult<Any?>(b1)
*/
        loader.listener?.onNativeAdLoaded(ad)
    }

    /**
     * Creates one listener per call from the wrapped listener.
     */
    override fun create(call: Call): EventListener {
        val listener = target as EventListener
        return listener
    }

/* First-commit lines kept out of the build (see README):
    override fun finish() {
        ct.a(target as ct)
    }

*/
    // selects which wrapped callback this instance serves
    val kind: Int
    /**
     * Held as Any and cast in each method. Every constructor sets it together with `kind`, exactly
     * once.
     */
    val target: Any?

    constructor(target: DonationActivity.PurchaseFailureListener) {
        kind = 1
        this.target = target
    }

    constructor(target: HomeFragment) {
        kind = 3
        this.target = target
    }

    constructor(target: SystemHiderFragment) {
        kind = 2
        this.target = target
    }

    constructor(target: DonationActivity) {
        kind = 0
        this.target = target
    }

/* First-commit lines kept out of the build (see README):
    constructor(target: Map<*, *>) {
        kind = 12
        this.target = target
    }

    constructor(target: CountDownLatch) {
        kind = 15
        this.target = target
    }

    constructor(target: StoreTask) {
        kind = 6
        this.target = target
    }

    constructor(target: SchedulerTask) {
        kind = 7
        this.target = target
    }

    constructor(target: StoreJob) {
        kind = 8
        this.target = target
    }

    constructor(target: ContextScheduler) {
        kind = 9
        this.target = target
    }

    constructor(target: ConnectorProxy) {
        kind = 13
        this.target = target
    }

*/
    constructor(target: JunkNotifier.Source) {
        kind = 4
        this.target = target
    }

/* First-commit lines kept out of the build (see README):
    constructor(target: LogUploader) {
        kind = 5
        this.target = target
    }

    constructor(target: ReportUploader) {
        kind = 14
        this.target = target
    }

    constructor(target: RemoteSettings) {
        kind = 16
        this.target = target
    }

    constructor(target: com.google.firebase.remoteconfig.internal.a_2.a_3) {
        kind = 17
        this.target = target
    }

    constructor(target: ct) {
        kind = 18
        this.target = target
    }

*/
    constructor(target: NativeAdLoader) {
        kind = 19
        this.target = target
    }

    constructor(target: EventListener) {
        kind = 20
        this.target = target
    }

}
