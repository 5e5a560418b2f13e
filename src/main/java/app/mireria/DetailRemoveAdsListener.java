/*
 * Handles a tap on the detail screen's remove-ads control. Premium users go to premium settings,
 * and everyone else goes to the donation screen tagged "remove_ads". After that, the captured ads
 * container is hidden, the fragment's blocked count is updated and two analytics events are
 * logged. The fragment and the container are both fixed at construction.
 */
package app.mireria;

import android.view.View;
import android.widget.LinearLayout;

import analytics.Analytics;
import config.AppConfig;
import app.compat.AppUtilsKt;
import co.jalvanor.ncleaner.ui.junk.MireRiaDetailFragment;
import kotlin.jvm.internal.Intrinsics;

// Detail remove-ads button click
public final class DetailRemoveAdsListener
        implements View.OnClickListener {
    public final MireRiaDetailFragment fragment;
    public final LinearLayout adsContainer;

    public DetailRemoveAdsListener(MireRiaDetailFragment fragment, LinearLayout adsContainer) {
        this.fragment = fragment;
        this.adsContainer = adsContainer;
    }

    @Override
    public final void onClick(View v) {
        MireRiaDetailFragment fragment = this.fragment;
        LinearLayout adsContainer = this.adsContainer;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullParameter(adsContainer, "$this_run");

        // The navigation call comes first. The container is hidden and the events are logged
        // whichever screen opened.
        if (AppConfig.isPremium()) {
            AppUtilsKt.openPremiumSettings(fragment.requireActivity());
        } else {
            AppUtilsKt.openDonation(fragment.requireActivity(), "remove_ads");
        }

        // hide ads
        adsContainer.setVisibility(View.GONE);
        // updateBlockedCount runs after the container is hidden, so it sees the ads view already
        // gone.
        fragment.updateBlockedCount(true);

        // report remove-ads clicked
        Analytics analytics = Analytics.Holder.INSTANCE;
        // One click logs two events: a remove-ads click and an ad-close.
        analytics.tracker.logEvent("remove_ads_clk", null, null);
        analytics.tracker.logEvent("nads_close", null, null);
    }
}
