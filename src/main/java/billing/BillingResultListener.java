/*
 * Adapts the billing library's product-details callback to one method: the default
 * onProductDetailsResponse passes both arguments on unchanged, so implementers write only
 * onBillingResult.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/**
 * Receives the answer of a product-details query as onBillingResult.
 */
public interface BillingResultListener extends ProductDetailsResponseListener {
    /**
     * List<?> lets the same method take the ProductDetails list or a list of any other element
     * type.
     */
    void onBillingResult(BillingResult result, List<?> list);

    @Override
    default void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        onBillingResult(billingResult, productDetailsList);
    }
}
