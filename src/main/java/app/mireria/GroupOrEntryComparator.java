/*
 * Orders two kinds of items with one raw Comparator chosen by mode. Mode 0 casts both arguments to
 * JunkGroup and any other mode casts them to NcSettingAdapter.AppEntry, so a mismatched type
 * throws ClassCastException. NAME_ORDER is a shared instance for the second kind.
 */
package app.mireria;

import android.text.TextUtils;

import app.storage.JunkGroup;
import co.jalvanor.ncleaner.ui.setting.NcSettingAdapter;

import java.text.Collator;
import java.util.Comparator;

/**
 * mode 0: junk groups, descending by their item's time
 * otherwise: setting items, empty names first, then enabled ones, then by collator
 */
public final class GroupOrEntryComparator implements Comparator {
    public GroupOrEntryComparator(int mode) {
        this.mode = mode;
    }

    public final int mode;
    @Override public final int compare(Object arg0, Object arg1) {
        switch (mode) {
            case 0: {
        // Example: groups whose items have times 100 and 200 compare as 1, so the 200 group sorts
        // first.
        JunkGroup left = (JunkGroup) arg0;
        JunkGroup right = (JunkGroup) arg1;
        // Comparing right before left gives descending order, so the newest item comes first.
        return Long.compare(right.item.time, left.item.time);
            }
            default: {
        NcSettingAdapter.AppEntry left = (NcSettingAdapter.AppEntry) arg0;
        NcSettingAdapter.AppEntry right = (NcSettingAdapter.AppEntry) arg1;
        Collator collator = NcSettingAdapter.collator;
        // Items with empty names sort first and count as equal to each other, whether enabled or
        // not.
        boolean leftEmpty = TextUtils.isEmpty(left.label);
        // TextUtils.isEmpty accepts null, so a null label counts as empty too.
        boolean rightEmpty = TextUtils.isEmpty(right.label);
        if (leftEmpty && rightEmpty) {
            return 0;
        }
        if (leftEmpty) {
            return -1;
        }
        if (rightEmpty) {
            return 1;
        }
        // Among named items, enabled ones come before disabled ones.
        boolean leftEnabled = left.enabled;
        boolean rightEnabled = right.enabled;
        // Example: ("B", enabled) against ("A", disabled) gives -1, so the enabled B sorts before
        // A despite name order.
        if (leftEnabled && !rightEnabled) {
            return -1;
        }
        if (rightEnabled && !leftEnabled) {
            return 1;
        }
        // Ties within the same enabled state fall back to the shared NcSettingAdapter.collator.
        return NcSettingAdapter.collator.compare(left.label, right.label);
            }
        }
    }

    /**
     * This is a shared mode-1 instance for sorting setting items by name.
     */
    public static final GroupOrEntryComparator NAME_ORDER = new GroupOrEntryComparator(1);
}
