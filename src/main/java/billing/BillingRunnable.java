package billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import co.jalvanor.ncleaner.ui.donation.DonationActivity;

import java.util.List;

import logging.AppLog;
/* First-commit lines kept out of the build (see README):
import android.text.TextUtils;
import billingapi.BillingClientImpl;
import billingapi.BillingResponseCode;
import billingapi.QueryPurchasesTask;
import billingapi.TimeoutRunnable;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
*/

/**
 * Action 0 queries in-app purchases. Any other action refreshes product details and then runs
 * action 0, connecting first when needed.
 */
public final class BillingRunnable implements Runnable {
    public final int action;
    public final BillingManager billingManager;

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                 BillingManager billingManager2 = this.billingManager;
                 BillingClient billingClient = billingManager2.billingClient;
                if (billingClient != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    billing.PurchaseTask purchaseTask = new billing.PurchaseTask(billingManager2, currentTimeMillis, billingClient);
                    // A client that is not ready is answered at once with SERVICE_DISCONNECTED,
                    // without a query.
/* First-commit lines kept out of the build (see README):
                    if (!((BillingClientImpl) billingClient).isReady()) {
                        purchaseTask.onPurchasesResponse(BillingResponseCode.SERVICE_DISCONNECTED, zzu.zzl());
                    } else if (TextUtils.isEmpty("inapp")) {
                        zzb.zzo("BillingClient", "Please provide a valid product type.");
                        purchaseTask.onPurchasesResponse(BillingResponseCode.INVALID_PRODUCT_TYPE, zzu.zzl());
                    } else if (((BillingClientImpl) billingClient).executeAsync(new QueryPurchasesTask((BillingClientImpl) billingClient, "inapp", purchaseTask), 30000L, new TimeoutRunnable(purchaseTask), ((BillingClientImpl) billingClient).getHandler()) == null) {
                        purchaseTask.onPurchasesResponse(((BillingClientImpl) billingClient).getFailureResult(), zzu.zzl());
                    }
*/
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), purchaseTask);
                }
                return;
            }
            default: {
                 BillingManager billingManager = this.billingManager;
                 BillingManager.BillingStateListener listener = billingManager.listener;
                if (listener != null) {
                    // The listener must be a DonationActivity.PurchaseFailureListener. Product
                    // details are queried only while the activity holds a client.
                    DonationActivity donationActivity = ((DonationActivity.PurchaseFailureListener) listener).activity;
                    if (donationActivity.billingManager != null) {
                        DonationActivity.queryProductDetails(donationActivity);
                    }
                }
                List<AppLog.Tree> trees = AppLog.trees;
                 BillingRunnable billingRunnable = new BillingRunnable(billingManager, 0);
                // Runs the purchase query now if connected, otherwise hands it to the connection
                // to run.
                if (billingManager.serviceConnected) {
                    billingRunnable.run();
                } else {
                    billingManager.startServiceConnection(billingRunnable);
                }
                return;
            }
        }
    }

    public BillingRunnable(BillingManager billingManager, int action) {
        this.action = action;
        this.billingManager = billingManager;
    }
}
