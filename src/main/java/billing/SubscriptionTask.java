package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import adapters.ServiceAdapter;
import config.ServiceConfig;
import scheduling.EventStore;
import services.ServiceHolder;
import transport.LogEventRecord;
*/

/**
 * The answer to the subscription purchase query.
 */
public final class SubscriptionTask implements PurchasesResponseListener {
    public final Object source;
    public final long amount;
    public final Object listener;
    public final Object payload;

/* First-commit lines kept out of the build (see README):
    @Override
    public Object execute() {
        EventStore eventStore = (EventStore) this.source;
        Iterable iterable = (Iterable) this.payload;
        LogEventRecord logEventRecord = (LogEventRecord) this.listener;
        long delay = this.amount;

        // Success is recorded before the next call time, which is the clock time plus the delay.
        eventStore.store.recordSuccess(iterable);
        eventStore.store.recordNextCallTime(logEventRecord, delay + eventStore.clock.getTime());
        return null;
    }

    public SubscriptionTask(EventStore eventStore, Iterable iterable, LogEventRecord logEventRecord, long l) {
        this.source = eventStore;
        this.payload = iterable;
        this.listener = logEventRecord;
        this.amount = l;
    }

*/
    /**
     * Forwards the two strings, the amount and the config to the adapter held by the service.
     */
/*
    @Override
    public void onServiceAvailable( ServiceHolder serviceHolder) {
        ( (ServiceAdapter) serviceHolder.get()).report((String) this.source, (String) this.payload, this.amount, (ServiceConfig) this.listener);
    }

    public SubscriptionTask(String first, String second, long value, ServiceConfig config) {
        this.source = first;
        this.payload = second;
        this.amount = value;
        this.listener = config;
    }

*/
    /**
     * Subscriptions are appended only on response code 0. On any error the in-app list alone is
     * reported, and always with the in-app result.
     */
    @Override
    public void onQueryPurchasesResponse( BillingResult queryPurchaseResult, List<Purchase> purchases) {
        BillingManager billingManager = (BillingManager) this.source;
        long startTransactionQueryTime = this.amount;
        ArrayList subscriptionList = (ArrayList) this.payload;
         BillingResult inappResult = (BillingResult) this.listener;

        AppLog.d("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTransactionQueryTime) + "ms");
        int responseCode = queryPurchaseResult.getResponseCode();
        if (responseCode == 0) {
            subscriptionList.addAll(purchases);
        } else {
            AppLog.e("Got an error response trying to query subscription purchases");
        }

        billingManager.onQueryPurchasesFinished(inappResult, subscriptionList);
    }

    /**
     * allPurchasesList already holds the in-app purchases and is filled further by this callback.
     */
    public SubscriptionTask(final BillingManager billingManager, final long startTransactionQueryTime, final ArrayList allPurchasesList, final BillingResult queryInAppPurchasesResult) {
        this.source = billingManager;
        this.amount = startTransactionQueryTime;
        this.payload = allPurchasesList;
        this.listener = queryInAppPurchasesResult;
    }
}
