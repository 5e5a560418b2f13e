/*
 * RxJava predicate chosen by kind. Kind 0 keeps settings entries that match a query, and other
 * kinds drop one package by exact name.
 */
package app.mireria;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import io.reactivex.functions.Predicate;

public final class PackageFilter implements Predicate {
    public final String query;
    public final int kind;
    @Override
    public final boolean test(final Object obj) {
        switch(kind) {
            case 0:
                NcSettingAdapter.AppEntry item = (NcSettingAdapter.AppEntry) obj;
                // An empty query keeps every entry. Otherwise the label, or the package name when
                // the label is empty, must contain the query ignoring case, so "cam" keeps
                // "Camera".
                return TextUtils.isEmpty(this.query) || (TextUtils.isEmpty(item.label) ? item.packageName : item.label).toLowerCase().contains(this.query.toLowerCase());
            default:return !TextUtils.equals(((PackageInfo)obj).packageName, this.query);
        }
    }

    public PackageFilter(String query, int kind) {
        this.kind = kind;
        this.query = query;
    }
}
