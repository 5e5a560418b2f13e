package app.dispatch;

import co.jalvanor.ncleaner.ui.donation.DonationActivity;

import app.util.AppUtils;

import logging.EventLogger;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
/* First-commit lines kept out of the build (see README):
import android.app.job.JobParameters;
import android.os.Bundle;
import android.view.View;
import co.jalvanor.ncleaner.ui.popup.PopWindow;
import co.jalvanor.ncleaner.ui.popup.PopupManager;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import event.EventMessage;
import event.EventReceiver;
import java.util.Map;
*/

/**
 * One Runnable type for the app's posted tasks. The constructor used fixes kind, and run() casts
 * target and argument back to that constructor's parameter types, so the three fields must always
 * be set together by one constructor.
 */
public final class DispatchRunnable implements Runnable {
    public final Object target;
    public final Object argument;
    // Selects the task run() performs; set by the constructor used.
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DonationActivity activity = (DonationActivity) target;
                List<ProductDetails> products = (List<ProductDetails>) this.argument;
                activity.updatePremiumStatus(1);
                EventLogger logger = new EventLogger("DonationActivity", "updateProducts");
                logger.addParameter("list", products);
                logger.send();
                // The elapsed time passed to logDurationValue is measured from here, so it covers
                // only the button loop and not updatePremiumStatus or the entry log.
                long currentTimeMillis = System.currentTimeMillis();
                // Products whose id matches none of the cases are skipped. For a match, the button
                // text becomes the formatted price and the button's tag holds the ProductDetails
                // itself.
                for (ProductDetails product : products) {
                    String price = product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    switch (product.getProductId()) {
                        case "nc.premium.beer":
                            activity.binding.beerButton.setText(price);
                            activity.binding.beerButton.setTag(product);
                            break;
                        case "nc.premium.coke":
                            activity.binding.cokeButton.setText(price);
                            activity.binding.cokeButton.setTag(product);
                            break;
                        case "nc.premium.coffee":
                            activity.binding.coffeeButton.setText(price);
                            activity.binding.coffeeButton.setTag(product);
                            break;
                        case "nc.premium.dinner":
                            activity.binding.dinnerButton.setText(price);
                            activity.binding.dinnerButton.setTag(product);
                            break;
                        case "nc.premium.pizza":
                            activity.binding.pizzaButton.setText(price);
                            activity.binding.pizzaButton.setTag(product);
                            break;
                        case "nc.premium.toast":
                            activity.binding.toastButton.setText(price);
                            activity.binding.toastButton.setTag(product);
                            break;
                        default:
                            break;
                    }
                }
                AppUtils.logDurationValue("DonationActivity", "updateProducts",
                        System.currentTimeMillis() - currentTimeMillis, "void");
                return;
            }
/* First-commit lines kept out of the build (see README):
            case 1: {
                PopupManager manager = (PopupManager) target;
                PopWindow popWindow = (PopWindow) argument;
                // dismissed is set only after removeViewImmediate succeeds. If any step in the try
                // throws, the error is printed and the later steps in the try are skipped, so the
                // popup stays in popups with dismissed still false.
                if (!popWindow.dismissed) {
                    if (!popWindow.dismissed) {
                        popWindow.rootView.setVisibility(View.GONE);
                        popWindow.rootView.clearFocus();
                    }
                    popWindow.onHide();
                    try {
                        manager.windowManager.removeViewImmediate(popWindow.rootView);
                        manager.popups.remove(popWindow);
                        popWindow.dismissed = true;
                        popWindow.onDestroy();
                        popWindow.rootView = null;
                        popWindow.contentView = null;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The dismiss listener is called only when extras carry bundle_source 4.
                    // Missing extras skip it, and so does a missing key, which reads as 0. This
                    // check runs even when removal failed.
                    Bundle extras = popWindow.extras;
                    if (extras != null && extras.getByte("bundle_source", (byte) 0) == 4) {
                        PopupManager.DismissListener listener = manager.listener;
                        if (listener != null) {
                            listener.onDismiss(0);
                        }
                    }
                }
                return;
            }
            case 2: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) target;
                // Passing false tells JobScheduler not to reschedule this job.
                service.jobFinished((JobParameters) argument, false);
                return;
            }
            default: {
                // The entry's key is the receiver; its value is not read.
                Map.Entry entry = (Map.Entry) target;
                ((EventReceiver) entry.getKey()).receive((EventMessage) argument);
            }
*/
        }
    }

    public DispatchRunnable(DonationActivity target, List argument) {
        kind = 0;
        this.target = target;
        this.argument = argument;
    }
/* First-commit lines kept out of the build (see README):

    public DispatchRunnable(PopupManager target, PopWindow argument) {
        kind = 1;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(JobInfoSchedulerService target, JobParameters argument) {
        kind = 2;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(Map.Entry target, EventMessage argument) {
        kind = 3;
        this.target = target;
        this.argument = argument;
    }
*/
}
