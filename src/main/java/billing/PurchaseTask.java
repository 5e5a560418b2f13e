package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import cursors.CursorFunctions;
import metrics.DroppedEvent;
import persistence.DatabaseHelper;
import scheduling.EventStore;
import storage.StorageFlags;
import transport.LogEventRecord;
import util.StringUtil;
*/

/**
 * The answer to the in-app purchase query.
 */
public final class PurchaseTask implements PurchasesResponseListener {
    public final Object source;
    public final long amount;
    public final Object payload;

/* First-commit lines kept out of the build (see README):
    // adds the dropped events of a log source and reason to the stored count
    @Override
    public Object apply( Object target) {
         String str = (String) this.source;
         DroppedEvent.DropReason reason = (DroppedEvent.DropReason) this.payload;
        long droppedCount = this.amount;
        SQLiteDatabase database = (SQLiteDatabase) target;
        StorageFlags flags = DatabaseHelper.storageFlags;

        // With no row for this source and reason, a row is inserted with the count. Otherwise the
        // count is added, so a stored 3 plus 2 dropped becomes 5.
        if (!(Boolean) DatabaseHelper.tryWithCursor(database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?",
                new String[]{str, Integer.toString(reason.code)}), CursorFunctions.hasRows)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("log_source", str);
            contentValues.put("reason", Integer.valueOf(reason.code));
            contentValues.put("events_dropped_count", Long.valueOf(droppedCount));
            database.insert("log_event_dropped", null, contentValues);
        } else {
            // Only the numeric count is joined into the SQL text; the source and reason stay bound
            // parameters.
            database.execSQL(StringUtil.concat("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ", droppedCount, " WHERE log_source = ? AND reason = ?"), new String[]{str, Integer.toString(reason.code)});
        }
        return null;
    }

    @Override
    public Object execute() {
        EventStore eventStore = (EventStore) this.source;
         LogEventRecord logEventRecord = (LogEventRecord) this.payload;
        long delay = this.amount;

        // The next call time is the clock time plus the delay: clock 1000 plus delay 500 stores
        // 1500.
        eventStore.store.recordNextCallTime(logEventRecord, delay + eventStore.clock.getTime());
        return null;
    }

*/
    /**
     * Role for apply: counting dropped log events.
     */
/*
    public PurchaseTask( String logSource, DroppedEvent.DropReason reason, long eventsDropped) {
        this.source = logSource;
        this.payload = reason;
        this.amount = eventsDropped;
    }

*/
    /**
     * Role for execute: scheduling the next call.
     */
/*
    public PurchaseTask(EventStore eventStore, LogEventRecord logEventRecord, long l) {
        this.source = eventStore;
        this.payload = logEventRecord;
        this.amount = l;
    }

*/
    /**
     * Role for onQueryPurchasesResponse: the in-app purchase query.
     */
    public PurchaseTask(final BillingManager billingManager, final long startTransactionQueryTime, BillingClient billingClient) {
        this.source = billingManager;
        this.amount = startTransactionQueryTime;
        this.payload = billingClient;
    }

    /**
     * Handles the in-app purchase result. It then queries subscriptions if supported, or finishes
     * with the in-app purchases alone.
     */
    @Override
    public void onQueryPurchasesResponse( BillingResult queryPurchaseResult, List<Purchase> purchases) {
        BillingManager billingManager = (BillingManager) this.source;
        long startTransactionQueryTime = this.amount;
         BillingClient billingClient = (BillingClient) this.payload;

        AppLog.d("Querying purchases elapsed time: " + (System.currentTimeMillis() - startTransactionQueryTime) + "ms");

        // A new list, so that subscription purchases can be appended without touching the list
        // passed in.
        ArrayList array = new ArrayList(purchases);
        BillingClient billingClientInstance = billingManager.billingClient;

        boolean supportedSubscriptions;
        if (billingClientInstance != null) {
            // A client that is not ready reports SERVICE_DISCONNECTED. Only a response code of 0
            // counts as supported.
            int areSubscriptionsSupportedResponseCode = billingClientInstance.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();

            supportedSubscriptions = areSubscriptionsSupportedResponseCode == 0;
            if (!supportedSubscriptions) {
                AppLog.tag("BillingManager").i("areSubscriptionsSupported() got an error response: %s", areSubscriptionsSupportedResponseCode);
            }
        } else {
            supportedSubscriptions = false;
        }

        if (supportedSubscriptions) {
            QueryPurchasesParams.Builder queryPurchasesParamsBuilder = QueryPurchasesParams.newBuilder();
            queryPurchasesParamsBuilder.setProductType("subs");
            QueryPurchasesParams queryPurchasesParams = queryPurchasesParamsBuilder.build();
            // The in-app result goes along so that the finish reports it together with the
            // combined list.
            billingClient.queryPurchasesAsync(queryPurchasesParams, new SubscriptionTask(billingManager, startTransactionQueryTime, array, queryPurchaseResult));
        } else {
            AppLog.d("Skipped subscription purchases query since they are not supported");
            billingManager.onQueryPurchasesFinished(queryPurchaseResult, array);
        }
    }
}
