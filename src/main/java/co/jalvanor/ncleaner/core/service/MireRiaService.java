/*
 * Handles clean requests on the IntentService worker thread. For each request it asks the shared
 * block history cache for a package's entries, dismisses them through the notification hub, and
 * adds their number to a blocked total kept both in memory and in the settings store. For requests
 * not marked as source 1, it also refreshes the junk notifier and posts a reload event. startClean
 * marks every request it sends as source 1.
 */
package co.jalvanor.ncleaner.core.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.storage.BlockHistoryCache;

import hub.NotificationHub;

import java.util.ArrayList;
import java.util.Arrays;

import app.storage.JunkItem;

import app.policy.PolicyManager;

import prefs.PrefsStore;

import app.util.ListenerAdapter;

import core.common.cleaner.event.JunkReloadEvent;

import org.greenrobot.eventbus.EventBus;

import notifier.JunkNotifier;

public class MireRiaService extends IntentService {

    private static final String ACTION_CLEAN = "co.jalvanor.ncleaner.core.service.action.CLEAN";

    private static final String EXTRA_PKG_NAME = "co.jalvanor.ncleaner.core.service.extra.PKG_NAME";

    private static final String EXTRA_FROM = "co.jalvanor.ncleaner.core.service.extra.FROM";

    public static final int DEFAULT_SOURCE = 0;

    public MireRiaService() {
        super("MireRiaService");
    }

    /**
     * Builds an explicit intent for this service; the source extra 1 makes onHandleIntent skip the
     * notifier refresh and the reload event.
     */
    public static void startClean(Context ctx, String pkgName) {
        Intent intent = new Intent(ctx, MireRiaService.class);
        intent.setAction(ACTION_CLEAN);
        intent.putExtra(EXTRA_PKG_NAME, pkgName);
        intent.putExtra(EXTRA_FROM, 1);
        ctx.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (intent == null)
            return;

        final String action = intent.getAction();
        if (ACTION_CLEAN.equals(action)) {

            final String pkgName = intent.getStringExtra(EXTRA_PKG_NAME);
            // An intent without the source extra reads as DEFAULT_SOURCE, 0, which takes the
            // refresh branch below.
            final int from = intent.getIntExtra(EXTRA_FROM, DEFAULT_SOURCE);

            final NotificationHub notificationHub = NotificationHub.Holder.INSTANCE;

            final BlockHistoryCache cache = BlockHistoryCache.InstanceHolder.instance;

            // The query takes the fixed code 65534 and the package name, and only a non-empty
            // result leads to dismissal and counting.
            JunkItem[] blockedList = cache.queryEntries(65534, pkgName);

            if (blockedList.length > 0) {
                ArrayList<JunkItem> itemList = new ArrayList<>(Arrays.asList(blockedList));
                notificationHub.dismissItems(itemList);

                final int itemCount = blockedList.length;
                if (itemCount > 0) {
                    // Load the persisted total once, then keep the cached value and the store in sync
                    if (PolicyManager.blockedCount == 0L) {
                        PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L);
                    }
                    // Example: a stored total of 10 and 3 dismissed entries give 13, written to
                    // both the static field and the store.
                    long blockCount = PolicyManager.blockedCount + itemCount;
                    PolicyManager.blockedCount = blockCount;
                    PrefsStore.Holder.INSTANCE.putLong("nc_blocked_count", blockCount);
                }
            }

            if (from != 1) {
                ListenerAdapter listenerAdapter = ListenerAdapter.getInstance();
                // The notifier update is posted to the adapter's handler rather than run on this
                // worker thread.
                Runnable task = JunkNotifier::update;
                ((Handler) listenerAdapter.handler).post(task);
                // An open old junk screen shows its result card for the clean it did not start.
                EventBus.getDefault().post(new JunkReloadEvent(true));
            }
        }
    }
}
