/*
 * Wraps a BillingClient whose purchase updates come back to this object. Every request goes
 * through startServiceConnection, which stores the connection result and then runs the request;
 * initiatePurchaseFlow skips that step when already connected. Finished purchases go to
 * onQueryPurchasesFinished, which turns them into a list of product ids for the donation screen.
 * Failed or cancelled flows go to the listener's onPurchaseFailed.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Collections;
import java.util.List;

import app.dispatch.CallbackDispatcher;
import co.jalvanor.ncleaner.ui.donation.DonationActivity;
import io.reactivex.Observable;
import logging.AppLog;

/**
 * Holds the Play Billing client of the donation screen: connects it, runs requests once connected,
 * launches purchase flows and hands the owned product ids to the screen.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /** Told when a purchase flow ends without a purchase. */
    public interface BillingStateListener {
        void onPurchaseFailed(int errorCode);
    }

    public final Activity activity;
    public BillingStateListener listener;
    public BillingClient billingClient;
    /**
     * True only after a setup that returned OK. A disconnect sets it back to false, so the next
     * purchase reconnects first.
     */
    public boolean serviceConnected;
    /** Response code of the last connection attempt; -1 before the first one ends. */
    public int connectionState = -1;

    public BillingManager(Activity activity, BillingStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        // enablePendingPurchases is set at build time, before any connection starts.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Once connected: the prices, then the owned purchases.
        startServiceConnection(new BillingRunnable(this, 1));
    }

    /**
     * Connects the client, then runs the request. The request also runs when the connection failed,
     * so that it is answered with the client's error.
     */
    public void startServiceConnection(Runnable request) {
        // Each call registers its own state listener, so every reconnect writes connectionState
        // and serviceConnected again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connectionState = billingResult.getResponseCode();
                serviceConnected = connectionState == BillingClient.BillingResponseCode.OK;
                AppLog.d("Setup finished. Response code: %d", connectionState);
                // The request runs whatever the response code was. billingClient is checked
                // because the field is public and can be set to null from outside.
                if (request != null && billingClient != null) {
                    request.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing is retried here; the connection is only rebuilt when
                // initiatePurchaseFlow next runs while not connected.
                serviceConnected = false;
            }
        });
    }

    /** Starts the purchase flow for product. */
    public void initiatePurchaseFlow(ProductDetails product) {
        // The parameters are built only when the lambda runs, which is after any reconnect.
        Runnable purchaseFlow = () -> {
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build()))
                    .build();
            billingClient.launchBillingFlow(activity, params);
        };
        if (serviceConnected) {
            purchaseFlow.run();
        } else {
            startServiceConnection(purchaseFlow);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // An OK code with a null list reaches the listener as a failure with code OK. Any other
        // code, including a user cancel, goes there too.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            onQueryPurchasesFinished(billingResult, purchases);
        } else if (listener != null) {
            listener.onPurchaseFailed(responseCode);
        }
    }

    /** Hands the first product id of each owned purchase to the donation screen. */
    public void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // The code is checked again because this public method can also be called directly.
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            AppLog.w("Billing client was null or result code (%d) was bad - quitting", result.getResponseCode());
            return;
        }
        // Only a DonationActivity.PurchaseFailureListener is given the ids; any other listener
        // gets nothing.
        if (listener instanceof DonationActivity.PurchaseFailureListener) {
            // With no scheduler this runs on the calling thread, and each purchase maps to its
            // first product id. toList emits one list, which is empty when there are no purchases.
            // A purchase with no products throws inside map, and that error reaches AppLog::e
            // instead of the dispatcher.
            Observable.fromIterable(purchases)
                    .map(purchase -> purchase.getProducts().get(0))
                    .toList()
                    .subscribe(new CallbackDispatcher((DonationActivity.PurchaseFailureListener) listener), AppLog::e);
        }
    }
}
