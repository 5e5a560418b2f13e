package app.mireria;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import co.jalvanor.ncleaner.ui.junk.MireRiaSettingsActivity;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import java.util.List;
import java.util.Objects;

import io.reactivex.functions.Function;
import n2.FilterRule;

/**
 * Kind 0 (the only kind) builds a settings item for an installed package; the constructor fixes
 * kind and the three fields.
 */
public final class DbTask implements Function {
    public final int kind;
    public final Object first, second, third;

    @Override
    public Object apply(Object input) {
        switch (kind) {
            // Builds a settings item for an installed package
            case 0:
                MireRiaSettingsActivity activity = (MireRiaSettingsActivity) first;
                PackageManager packageManager = (PackageManager) second;
                List apps = (List) third;
                PackageInfo packageInfo = (PackageInfo) input;
                Objects.requireNonNull(activity);
                String appName = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
                String packageName = packageInfo.packageName;
                boolean matches = false;
                // Linear scan per package, so building all items costs packages × records
                // comparisons.
                for (Object app : apps) {
                    if (TextUtils.equals(((FilterRule) app).value, packageName)) {
                        matches = true;
                        break;
                    }
                }

                // The last flag is true only when the package is absent from the records list.
                return new NcSettingAdapter.AppEntry(appName, packageName, !matches);

            default:
                return null;
        }
    }

    public DbTask(MireRiaSettingsActivity activity, PackageManager packageManager, List apps) {
        this.kind = 0;
        this.first = activity;
        this.second= packageManager;
        this.third = apps;
    }
}
