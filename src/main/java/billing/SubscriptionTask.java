package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

/**
 * The answer to the subscription purchase query.
 */
public final class SubscriptionTask implements PurchasesResponseListener {
    public final Object source;
    public final long amount;
    public final Object listener;
    public final Object payload;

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
