/*
 * One class serves MireRiaSettingsActivity as list click listener, Rx Callable and Rx Consumer,
 * and code picks what accept does. call reads the installed packages and drops system apps unless
 * showSystemApps is set. accept with code 6 makes the result the adapter's data and hides the
 * progress bar. Any other code calls loadApps to load the list again.
 */
package junk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import co.jalvanor.ncleaner.R;
import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;
import io.reactivex.functions.Consumer;

/**
 * Steps of the junk clean settings screen. Code 2: a row tap flips the row's switch as a touch
 * would. Code 5: the installed packages (system apps only when shown). Code 6: the loaded rows go
 * to the list. Codes 0, 1 and 3: after unblock all, block all and reset, the list is loaded again.
 */
public class SettingsAction implements BaseQuickAdapter.OnItemClickListener, Callable<List<PackageInfo>>, Consumer<Object> {
    public final MireRiaSettingsActivity activity;
    public final int code;

    public SettingsAction(MireRiaSettingsActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        CompoundButton itemSwitch = view.findViewById(R.id.item_switch);
        // The adapter acts only on pressed switches (a bind also fires the listener).
        itemSwitch.setPressed(true);
        // toggle flips the checked state through the normal change path, so the switch's listener
        // runs while pressed is true.
        itemSwitch.toggle();
        itemSwitch.setPressed(false);
    }

    @Override
    public List<PackageInfo> call() {
        List<PackageInfo> installed = activity.getPackageManager().getInstalledPackages(0);
        if (activity.showSystemApps) {
            // When system apps are shown, the PackageManager's list is returned as it is, without
            // filtering.
            return installed;
        }
        List<PackageInfo> packages = new ArrayList<>(installed.size());
        for (PackageInfo info : installed) {
            // A package with no applicationInfo is kept. Flags containing FLAG_SYSTEM make the AND
            // nonzero, and that package is dropped.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info);
            }
        }
        return packages;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void accept(Object result) {
        if (code == 6) {
            // The raw cast keeps whatever list arrives, and settingItems holds the same list that
            // setNewData receives.
            activity.settingItems = (List) result;
            activity.adapter.setNewData(activity.settingItems);
            activity.settingsBinding.progressBar.setVisibility(View.GONE);
        } else {
            // Every code other than 6 reloads the list after its operation's stream emits.
            activity.loadApps();
        }
    }
}
