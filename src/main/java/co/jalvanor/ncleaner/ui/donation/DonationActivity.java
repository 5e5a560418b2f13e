package co.jalvanor.ncleaner.ui.donation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import androidx.appcompat.app.ActionBar;
import analytics.Analytics;
import base.BaseActivity;
import billing.PremiumSkus;
import billing.BillingManager;
import billing.BillingRunnable;
import databinding.ActivityDonationBinding;
import co.jalvanor.ncleaner.R;
import app.compat.AppUtilsKt;
import app.dispatch.CallbackDispatcher;
import logging.AppLog;
import ads.TraceEnd;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
/* First-commit lines kept out of the build (see README):
import playbilling.BillingConnectionImpl;
import playbilling.BillingServiceConnection;
import com.google.android.gms.internal.play_billing.zzb;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
*/

/**
 * Donation screen. It owns a BillingManager from onCreate to onDestroy and shows one of four
 * status views according to premiumStatus.
 */
public class DonationActivity extends BaseActivity {

    public static final int initialState = 0;

    public BillingManager billingManager;
    public String source;
    public int premiumStatus;
    public String statusLabel;
    /** The product whose purchase flow was started last. */
    public String pendingSku;

    public ActivityDonationBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "_from" is the opening source. It is null when the extra is absent.
        source = getIntent().getStringExtra("_from");

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_donation, null, false);
        setContentView(binding.getRoot());

        binding.setPremiumClickListener(new PremiumClickListener());

        ActionBar actionBar = getActionBarCompat();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        PurchaseFailureListener listener = new PurchaseFailureListener();
        // The failure listener only logs the error code and reports it to analytics.
        billingManager = new BillingManager(this, listener);

        // The screen starts in status 0 before any billing result arrives.
        updatePremiumStatus(initialState);

        Analytics.Holder.INSTANCE.tracker.logEvent("iap_imp", null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_donation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BillingManager billingManager = this.billingManager;
        if (billingManager != null) {
            // The state listener is cleared first so that no billing callback reaches this
            // destroyed activity.
            billingManager.listener = null;
            BillingClient connection = billingManager.billingClient;
            // Only a ready connection is torn down. Either way, both references are dropped below.
            if (connection != null && connection.isReady()) {
/* First-commit lines kept out of the build (see README):
                // End the billing connection and release its service binding and executor
                BillingConnectionImpl impl = (BillingConnectionImpl) billingManager.client;
                Objects.requireNonNull(impl);
                try {
                    impl.broadcastManager.destroy();
                    if (impl.serviceConnection != null) {
                        BillingServiceConnection serviceConnection = impl.serviceConnection;
                        // The listener and disconnected flag are changed under the connection's
                        // lock, so a callback holding the same lock sees either the old state or
                        // the new state.
                        synchronized (serviceConnection.lock) {
                            serviceConnection.listener = null;
                            serviceConnection.disconnected = true;
                        }
                    }
                    // The service is unbound only if a service was bound. unbindService on an
                    // unbound connection throws IllegalArgumentException.
                    if (impl.serviceConnection != null && impl.service != null) {
                        zzb.zzn("BillingClient", "Unbinding from service.");
                        impl.context.unbindService(impl.serviceConnection);
                        impl.serviceConnection = null;
                    }
                    impl.service = null;
                    ExecutorService executorService = impl.executorService;
                    if (executorService != null) {
                        // shutdownNow interrupts running billing tasks and drops queued ones.
                        executorService.shutdownNow();
                        impl.executorService = null;
                    }
                } catch (Exception e) {
                    // A failure in any step is logged and does not abort onDestroy.
                    zzb.zzp("BillingClient", "There was an exception while ending connection!", e);
                } finally {
                    // clientState is set to 3 even when a step above threw.
                    impl.clientState = 3;
                }
*/
                connection.endConnection();
            }
            // With the reference null, onResume skips the purchase restore.
            billingManager.billingClient = null;
            this.billingManager = null;
        }
    }

    /**
     * Stores the status and shows exactly one status view. statusView1 is made INVISIBLE rather
     * than GONE in states 0, 2 and 3, so it keeps its space. A value outside 0 to 3 is stored but
     * changes no view.
     */
    public final void updatePremiumStatus(int status) {
        new StringBuilder("\u21e2 ").append("updatePremiumStatus").append("[")
                .append(String.format("%s=\"%s\"", "status", Integer.valueOf(status))).append("]");
        // The start time is passed to TraceEnd.log to measure this call.
        long startMillis = System.currentTimeMillis();
        premiumStatus = status;
        switch (status) {
            case 0:
                binding.statusView0.setVisibility(View.VISIBLE);
                binding.statusView1.setVisibility(View.INVISIBLE);
                binding.statusView2.setVisibility(View.GONE);
                binding.statusView3.setVisibility(View.GONE);
                break;
            case 1:
                binding.statusView1.setVisibility(View.VISIBLE);
                binding.statusView0.setVisibility(View.GONE);
                binding.statusView2.setVisibility(View.GONE);
                binding.statusView3.setVisibility(View.GONE);
                break;
            case 2:
                binding.statusView2.setVisibility(View.VISIBLE);
                binding.statusView0.setVisibility(View.GONE);
                binding.statusView1.setVisibility(View.INVISIBLE);
                binding.statusView3.setVisibility(View.GONE);
                break;
            case 3:
                binding.statusView3.setVisibility(View.VISIBLE);
                binding.statusView0.setVisibility(View.GONE);
                binding.statusView1.setVisibility(View.INVISIBLE);
                binding.statusView2.setVisibility(View.GONE);
                break;
        }

        TraceEnd.log(startMillis, "DonationActivity", "updatePremiumStatus", "void");
    }

    public class PremiumClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A button's tag holds its product once the prices are shown.
            ProductDetails product = (ProductDetails) view.getTag();
            if (product != null && billingManager != null) {
                pendingSku = product.getProductId();
                billingManager.initiatePurchaseFlow(product);
            }
        }
    }

    public class PurchaseFailureListener implements BillingManager.BillingStateListener {
        public final DonationActivity activity = DonationActivity.this;

        @Override
        public void onPurchaseFailed(int errorCode) {
            AppLog.d("Report purchase failure: %d", errorCode);
            Analytics.Holder.INSTANCE.tracker.logEvent("iap_fail", String.valueOf(errorCode), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BillingManager billingManager = this.billingManager;
        // Purchases are restored only while connectionState is 0. The restore runs at once if the
        // manager is ready, otherwise it is queued until the manager becomes ready.
        if (billingManager != null && billingManager.connectionState == 0) {
            BillingRunnable restore = new BillingRunnable(billingManager, 0);
            if (billingManager.serviceConnected) {
                restore.run();
            } else {
                billingManager.startServiceConnection(restore);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_premium_settings) {
            AppUtilsKt.openPremiumSettings(this);
            Analytics.Holder.INSTANCE.tracker.logEvent("donation_go_premium", null, null);
        }
        // Every item, including the one handled above, is also passed to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the screen to status 0, then queries all product ids in a single request: premiumSku
     * entries as one-time "inapp" products and emptySku entries as "subs". The query runs now or,
     * if the manager is not ready, after it becomes ready.
     */
    public static void queryProductDetails(DonationActivity activity) {
        if (activity.premiumStatus != 0) {
            activity.updatePremiumStatus(0);
        }

        BillingManager billingManager = activity.billingManager;
        ArrayList<QueryProductDetailsParams.Product> entries = new ArrayList<>();
        for (String premiumSkuId : PremiumSkus.premiumSkuList) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(premiumSkuId);
            builder.setProductType("inapp");
            entries.add(builder.build());
        }
        String[] emptySku = PremiumSkus.emptySkuList;
        for (String premiumSkuId : emptySku) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(premiumSkuId);
            builder.setProductType("subs");
            entries.add(builder.build());
        }

        CallbackDispatcher callback = new CallbackDispatcher(activity);
        Runnable command = () -> billingManager.billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(entries).build(), callback);
        if (billingManager.serviceConnected) {
            command.run();
        } else {
            billingManager.startServiceConnection(command);
        }
    }
}
