/*
 * Maps layout resource ids to data-binding classes for seven layouts. A static SparseIntArray
 * turns each layout id into an index from 1 to 7; getDataBinder switches on that index, checks
 * that the root view's tag is the expected "layout/<name>_0" string, and constructs the matching
 * binding. Unknown layouts yield null, and collectDependencies hands back one further mapper from
 * the androidx binding library.
 */
package co.jalvanor.ncleaner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;


import java.util.ArrayList;
import java.util.List;

import databinding.ActivityAboutBinding;
import databinding.ActivityDonationBinding;
import databinding.ActivityJunkCleanGuideBinding;
import databinding.ActivityJunkCleanSettingsBinding;
import databinding.ItemNcGuideBinding;
import databinding.ViewNcJunkDetailHeaderBinding;
import databinding.ViewNcSettingsHeaderBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Absent keys read back as 0, so indices start at 1 and 0 means the layout is not handled
     * here.
     */
    public static final SparseIntArray layoutIdToIndex = new SparseIntArray(7);

    static {
        layoutIdToIndex.put(R.layout.activity_about, 1);
        layoutIdToIndex.put(R.layout.activity_donation, 2);
        layoutIdToIndex.put(R.layout.activity_junk_clean_guide, 3);
        layoutIdToIndex.put(R.layout.activity_junk_clean_settings, 4);
        layoutIdToIndex.put(R.layout.item_nc_guide, 5);
        layoutIdToIndex.put(R.layout.view_nc_junk_detail_header, 6);
        layoutIdToIndex.put(R.layout.view_nc_settings_header, 7);
    }

    /**
     * Returns a fresh one-element list on each call, holding a new androidx baseAdapters mapper.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int layoutIndex = layoutIdToIndex.get(layoutId);
        // Example: a layout id not put in the static block gets index 0 and falls through to
        // return null without touching the view's tag.
        if (layoutIndex > 0) {
            final Object tag = view.getTag();
            // A handled layout whose root has no tag fails at once rather than returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            } else {
                switch (layoutIndex) {
                    case 1: {
                        // Only the exact string matches; a tag naming another layout or variant
                        // throws IllegalArgumentException quoting what was received.
                        if ("layout/activity_about_0".equals(tag)) {
                            return new ActivityAboutBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
                    }
                    case 2: {
                        if ("layout/activity_donation_0".equals(tag)) {
                            return new ActivityDonationBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_donation is invalid. Received: " + tag);
                    }
                    case 3: {
                        if ("layout/activity_junk_clean_guide_0".equals(tag)) {
                            return new ActivityJunkCleanGuideBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_junk_clean_guide is invalid. Received: " + tag);
                    }
                    case 4: {
                        if ("layout/activity_junk_clean_settings_0".equals(tag)) {
                            return new ActivityJunkCleanSettingsBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for activity_junk_clean_settings is invalid. Received: " + tag);
                    }
                    case 5: {
                        if ("layout/item_nc_guide_0".equals(tag)) {
                            return new ItemNcGuideBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for item_nc_guide is invalid. Received: " + tag);
                    }
                    case 6: {
                        if ("layout/view_nc_junk_detail_header_0".equals(tag)) {
                            return new ViewNcJunkDetailHeaderBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for view_nc_junk_detail_header is invalid. Received: " + tag);
                    }
                    case 7: {
                        if ("layout/view_nc_settings_header_0".equals(tag)) {
                            return new ViewNcSettingsHeaderBinding(bindingComponent, view);
                        }
                        throw new IllegalArgumentException("The tag for view_nc_settings_header is invalid. Received: " + tag);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Multi-root variant: none of the seven layouts is bound from a view array, so this returns
     * null for every input, throwing only when a handled layout's first view has a null tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before the lookup, which keeps views[0] in range.
        if (views == null || views.length == 0) {
            return null;
        }
        int layoutIndex = layoutIdToIndex.get(layoutId);
        if (layoutIndex > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
