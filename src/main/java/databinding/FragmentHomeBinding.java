/*
 * A view binding for the home fragment that extends nothing. bind() wraps a root that is already
 * inflated, looks each view up once and hands back the fields, and getRoot() returns that same
 * root. It has no inflate method, so the caller inflates the layout first.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import co.jalvanor.ncleaner.R;
import layouts.ToolbarBinding;

/** View binding of layout/fragment_home. */
public final class FragmentHomeBinding {
    private final View rootView;
    public final ToolbarBinding toolbarInclude;
    public final ImageView headerIcon;
    public final TextView cleanTitle;
    public final CardView cleanLayout;
    public final CardView junkLayout;
    public final CardView appsLayout;
    public final CardView storageLayout;
    public final CardView donationLayout;
    public final CardView androidHintCard;
    public final LinearLayout nlFeatureLayout;
    public final SwitchCompat nlFeatureSwitch;

    private FragmentHomeBinding(View rootView) {
        this.rootView = rootView;
        // The toolbar comes from an included layout, so it is bound as its own ToolbarBinding on
        // the include's root rather than as single views.
        toolbarInclude = ToolbarBinding.bind(rootView.findViewById(R.id.toolbar_include));
        headerIcon = rootView.findViewById(R.id.header_icon);
        cleanTitle = rootView.findViewById(R.id.clean_title);
        cleanLayout = rootView.findViewById(R.id.clean_layout);
        junkLayout = rootView.findViewById(R.id.junk_layout);
        appsLayout = rootView.findViewById(R.id.apps_layout);
        storageLayout = rootView.findViewById(R.id.storage_layout);
        donationLayout = rootView.findViewById(R.id.donation_layout);
        androidHintCard = rootView.findViewById(R.id.android_hint_card);
        nlFeatureLayout = rootView.findViewById(R.id.nl_feature_layout);
        nlFeatureSwitch = rootView.findViewById(R.id.nl_feature_switch);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The constructor is private, so this is the only way to build the binding.
     */
    public static FragmentHomeBinding bind(View rootView) {
        return new FragmentHomeBinding(rootView);
    }
}
