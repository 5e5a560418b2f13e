/*
 * Creates one ItemsFragment per tab up front and passes each one its tab index in its arguments.
 * Each page is titled from that tab's string resource. The page count comes from the fragments
 * list while titles index into tabs, so both lists must stay the same length.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.e0_2;

import java.util.ArrayList;
import java.util.List;

import fragments.ItemsFragment;

import items.TabItem;

public class TabPagerAdapter extends e0_2 {

    public final List<ItemsFragment> fragments = new ArrayList<>();
    public final Context context;
    public List<TabItem> tabs;

    public TabPagerAdapter(FragmentManager fm, Context context, List<TabItem> tabList) {
        super(fm, 1);
        this.context = context;
        this.tabs = tabList;
        for (int i = 0; i < tabList.size(); ++i) {
            Bundle bundle = new Bundle();
            // Every fragment here gets type 0; only index differs between tabs.
            bundle.putInt("index", i);
            bundle.putInt("type", 0);
            ItemsFragment fragment = new ItemsFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        TabItem tab = tabs.get(position);
        return context.getResources().getString(tab.titleResId);
    }
}
