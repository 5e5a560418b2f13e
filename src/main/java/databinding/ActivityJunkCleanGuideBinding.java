/*
 * Resolves the junk clean guide's views once, so the animation code can drive them through typed
 * fields instead of repeated lookups. Each of the four sample rows is wrapped in its own
 * ItemNcGuideBinding, built from the root of its include. The reveal view and the sparkle images
 * sit beside the result panel.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import co.jalvanor.ncleaner.R;

/**
 * Binding of activity_junk_clean_guide: the views of the intro animation, the four sample rows
 * (item_nc_guide includes) and the action button.
 */
public class ActivityJunkCleanGuideBinding extends ViewDataBinding {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final TextView labelView;
    public final View itemContainer;
    /**
     * Each field wraps the root of one include, and its icon is found inside that include, so the
     * four rows can share one view id without clashing.
     */
    public final ItemNcGuideBinding item1;
    public final ItemNcGuideBinding item2;
    public final ItemNcGuideBinding item3;
    public final ItemNcGuideBinding item4;
    public final ImageView stepDone1;
    public final ImageView stepDone2;
    public final ImageView stepDone3;
    public final ImageView stepDone4;
    public final TextView stepCountText;
    public final View resultPanel;
    public final View revealView;
    public final ImageView sparkle1;
    public final ImageView sparkle2;
    public final ImageView sparkle3;
    public final ImageView sparkle4;
    public final ImageView sparkle5;
    public final ImageView sparkle6;
    public final Button actionButton;

    public ActivityJunkCleanGuideBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Field names differ from the layout ids (titleView is nc_junk_layout_title, revealView is
        // btn_clean_mask), so search by id when editing the layout.
        titleView = root.findViewById(R.id.nc_junk_layout_title);
        subtitleView = root.findViewById(R.id.nc_junk_layout_subtitle);
        iconView = root.findViewById(R.id.nc_junk_logo);
        labelView = root.findViewById(R.id.nc_app_name_text);
        itemContainer = root.findViewById(R.id.nc_junk_layout_img_container);
        // The nested bindings get the same bindingComponent as this one.
        item1 = new ItemNcGuideBinding(bindingComponent, root.findViewById(R.id.item1));
        item2 = new ItemNcGuideBinding(bindingComponent, root.findViewById(R.id.item2));
        item3 = new ItemNcGuideBinding(bindingComponent, root.findViewById(R.id.item3));
        item4 = new ItemNcGuideBinding(bindingComponent, root.findViewById(R.id.item4));
        stepDone1 = root.findViewById(R.id.nc_junk_layout_img1);
        stepDone2 = root.findViewById(R.id.nc_junk_layout_img2);
        stepDone3 = root.findViewById(R.id.nc_junk_layout_img3);
        stepDone4 = root.findViewById(R.id.nc_junk_layout_img4);
        stepCountText = root.findViewById(R.id.tv_icon_count);
        // The id nc_clean_result is also the ad card stub of the junk clean screen, in a different
        // layout.
        resultPanel = root.findViewById(R.id.nc_clean_result);
        revealView = root.findViewById(R.id.btn_clean_mask);
        sparkle1 = root.findViewById(R.id.iv_star1);
        sparkle2 = root.findViewById(R.id.iv_star2);
        sparkle3 = root.findViewById(R.id.iv_star3);
        sparkle4 = root.findViewById(R.id.iv_star4);
        sparkle5 = root.findViewById(R.id.iv_star5);
        sparkle6 = root.findViewById(R.id.iv_star6);
        actionButton = root.findViewById(R.id.btn_clean);
    }
}
