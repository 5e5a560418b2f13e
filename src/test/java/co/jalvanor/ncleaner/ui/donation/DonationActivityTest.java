/*
 * Drives the donation screen against the test billing client. Owned purchases live on the
 * BillingClient class, so setUp and tearDown clear them and the donations preference. A Timber
 * tree collects log messages so billing results can be asserted. open() starts the screen and
 * idles the main looper so billing connection callbacks have run before the checks. The tests
 * cover the price display, a purchase that ends as cancelled, restoring an owned purchase, the
 * failed state without the store package, and the disconnect on destroy.
 */
package co.jalvanor.ncleaner.ui.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.premium.PremiumSettingsActivity;
import config.AppConfig;
import prefs.PrefsStore;
import timber.log.Timber;

/** The donation screen on the billing stand-in, which sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Receives every message the planted tree logs during one test; a new list is made for each
     * test instance.
     */
    private final List<String> log = new ArrayList<>();
    private final Timber.Tree tree = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            log.add(message);
        }
    };

    @Before
    public void setUp() {
        // Owned purchases are held on the BillingClient class and outlive a single test, so they
        // are cleared on both sides of it.
        BillingClient.clearOwnedPurchasesForTest();
        // Empties the stored donations so no purchase from another test makes the user premium.
        PrefsStore.Holder.INSTANCE.putString(AppConfig.KEY_DONATIONS, "");
        // Planted here and uprooted in tearDown; without the uproot, trees from earlier tests
        // would keep adding messages to their old lists.
        Timber.plant(tree);
    }

    @After
    public void tearDown() {
        Timber.uproot(tree);
        BillingClient.clearOwnedPurchasesForTest();
    }

    /**
     * Registers a package named com.android.vending; the screen needs it to connect, and without
     * it the screen shows the failed state.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    private ActivityController<DonationActivity> open() {
        ActivityController<DonationActivity> controller = Robolectric.buildActivity(DonationActivity.class,
                new Intent(app, DonationActivity.class).putExtra("_from", "home")).setup();
        // Lets queued billing callbacks run so prices and status are set before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void showsTheSixPricesAndATapBuysNothing() {
        installPlayStore();
        DonationActivity activity = open().get();

        // Status 1 goes with statusView1 visible and statusView0 gone.
        assertEquals(1, activity.premiumStatus);
        assertEquals(View.VISIBLE, activity.binding.statusView1.getVisibility());
        assertEquals(View.GONE, activity.binding.statusView0.getVisibility());
        // The stand-in prices the requested products 1, 2, 3 ... dollars in request order.
        assertEquals("$1.00", activity.binding.cokeButton.getText().toString());
        assertEquals("$2.00", activity.binding.coffeeButton.getText().toString());
        assertEquals("$3.00", activity.binding.beerButton.getText().toString());
        assertEquals("$4.00", activity.binding.toastButton.getText().toString());
        assertEquals("$5.00", activity.binding.pizzaButton.getText().toString());
        assertEquals("$6.00", activity.binding.dinnerButton.getText().toString());

        // Beer is the third product, priced $3.00 above.
        activity.binding.beerButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tapped product is remembered as pending even though the purchase does not complete.
        assertEquals("nc.premium.beer", activity.pendingSku);
        assertEquals(1, activity.premiumStatus);
        assertTrue(activity.binding.beerButton.isEnabled());
        assertFalse(AppConfig.isPremium());
        // The cancelled flow is logged as iap_fail with the response code and null; passing
        // log.toString() as the message prints all entries when the check fails.
        assertTrue(log.toString(), log.contains("iap_fail " + BillingClient.BillingResponseCode.USER_CANCELED + " null"));
    }

    @Test
    public void restoreWithAnOwnedPurchaseMakesTheUserPremium() {
        installPlayStore();
        ActivityController<DonationActivity> controller = open();
        assertFalse(AppConfig.isPremium());

        // Added after the screen has opened; the pause and resume then run a restore that finds
        // it.
        BillingClient.addOwnedPurchaseForTest("nc.premium.pizza");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppConfig.isPremium());
        // The restore stores the owned product under the donations key, and only that product's
        // button is disabled.
        assertEquals("nc.premium.pizza", PrefsStore.Holder.INSTANCE.getString(AppConfig.KEY_DONATIONS, ""));
        assertFalse(controller.get().binding.pizzaButton.isEnabled());
        assertTrue(controller.get().binding.beerButton.isEnabled());
    }

    @Test
    public void withoutThePlayStoreTheScreenShowsTheFailedState() {
        DonationActivity activity = open().get();

        // Status 2 shows statusView2, and statusView1 is INVISIBLE rather than GONE.
        assertEquals(2, activity.premiumStatus);
        assertEquals(View.VISIBLE, activity.binding.statusView2.getVisibility());
        assertEquals(View.INVISIBLE, activity.binding.statusView1.getVisibility());
    }

    @Test
    public void menuOpensPremiumSettingsAndLeavingEndsTheConnection() {
        installPlayStore();
        ActivityController<DonationActivity> controller = open();
        DonationActivity activity = controller.get();
        // The client is kept before destroy so the same instance can be checked as disconnected
        // afterwards.
        BillingClient client = activity.billingManager.billingClient;
        assertTrue(client.isReady());

        shadowOf(activity).clickMenuItem(R.id.menu_premium_settings);
        assertEquals(PremiumSettingsActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop().destroy();
        assertFalse(client.isReady());
    }
}
