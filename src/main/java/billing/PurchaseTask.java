package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

/**
 * The answer to the in-app purchase query.
 */
public final class PurchaseTask implements PurchasesResponseListener {
    public final Object source;
    public final long amount;
    public final Object payload;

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
