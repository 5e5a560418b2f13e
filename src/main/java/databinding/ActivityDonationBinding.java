/*
 * Looks up the donation screen's views once from the root and lets the activity attach one click
 * listener to every price button in a single call. The status views are exposed only as plain
 * Views. The listener is both stored and installed on the buttons.
 */
package databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.donation.DonationActivity;

/**
 * Binding of activity_donation: the four status views, the six price buttons and the variable
 * premiumClickListener, which handles a click on any price button.
 */
public class ActivityDonationBinding extends ViewDataBinding {
    public final View statusView0;
    public final View statusView1;
    public final View statusView2;
    public final View statusView3;
    public final Button cokeButton;
    public final Button coffeeButton;
    public final Button beerButton;
    public final Button toastButton;
    public final Button pizzaButton;
    public final Button dinnerButton;
    /**
     * Remembers the last listener passed in; it is only written here, and the buttons hold their
     * own reference to it.
     */
    private DonationActivity.PremiumClickListener premiumClickListener;

    public ActivityDonationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        statusView0 = root.findViewById(R.id.status_view0);
        statusView1 = root.findViewById(R.id.status_view1);
        statusView2 = root.findViewById(R.id.status_view2);
        statusView3 = root.findViewById(R.id.status_view3);
        cokeButton = root.findViewById(R.id.button_coke);
        coffeeButton = root.findViewById(R.id.button_coffee);
        beerButton = root.findViewById(R.id.button_beer);
        toastButton = root.findViewById(R.id.button_toast);
        pizzaButton = root.findViewById(R.id.button_pizza);
        dinnerButton = root.findViewById(R.id.button_dinner);
    }

    public void setPremiumClickListener(DonationActivity.PremiumClickListener listener) {
        premiumClickListener = listener;
        // Every button gets the same listener instance, so it must tell the buttons apart by the
        // clicked View; passing null removes the listener from all six.
        for (Button button : new Button[] {cokeButton, coffeeButton, beerButton, toastButton, pizzaButton, dinnerButton}) {
            button.setOnClickListener(listener);
        }
    }
}
