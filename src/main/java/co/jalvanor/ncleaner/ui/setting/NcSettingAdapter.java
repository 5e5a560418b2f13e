/*
 * Fills a list with one row per app for junk-notification settings. Each row shows an icon, a
 * label, the package name and a switch whose state mirrors the AppEntry's enabled flag. convert
 * stores the AppEntry as the switch's tag, and onCheckedChanged reads that tag back to learn which
 * package a toggle refers to. A user toggle updates the junk handler's rules, both stored package
 * lists and the entry itself, then confirms with a toast.
 */
package co.jalvanor.ncleaner.ui.setting;

import app.mireria.Policy;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import co.jalvanor.ncleaner.R;

import hub.NotificationHub;

import app.mireria.GroupOrEntryComparator;

import app.storage.JunkListUtil;

import app.util.AppIcons;

import app.util.ToastUtils;

import settings.JunkCleanSettings;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import handler.NotificationHandler;
import handler.FilterRule;

/**
 * Binds one row per app with a switch. Toggling the switch moves the package between the
 * "nc_junk_black" and "nc_junk_white" lists and updates the handler for Policy.JUNK_TYPE.
 */
public class NcSettingAdapter extends BaseQuickAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * At SECONDARY strength the collator ignores case but not accents, so "apple" and "Apple"
     * compare equal.
     */
    public static final Collator collator = Collator.getInstance();

  /**
   * Models one row. label may be null or empty, in which case convert shows the package name in
   * its place.
   */
  public static final class AppEntry {
        public String label;
        public String packageName;
        public boolean enabled;

        public AppEntry(String label, String packageName, boolean enabled) {
            this.label = label;
            this.packageName = packageName;
            this.enabled = enabled;
        }
    }

    static {
        collator.setStrength(Collator.SECONDARY);
    }

    public static final Comparator<AppEntry> nameComparator = GroupOrEntryComparator.NAME_ORDER;

    public NcSettingAdapter() {
        super(R.layout.item_junk_setting_entry);
    }

    @Override
    public void convert(BaseViewHolder helper, Object object) {
        final AppEntry item = (AppEntry) object;
        // TextUtils.isEmpty covers both null and "", so either label falls back to the package
        // name. The switch is given its checked state before this adapter is set as its listener,
        // and a recycled row still carries that listener, so the change handler has to ignore
        // these programmatic changes.
        helper.setImageDrawable(R.id.item_icon, AppIcons.loadAppIcon(mContext, item.packageName, R.drawable.ic_cleaner_white_padded))
            .setText(R.id.item_label, TextUtils.isEmpty(item.label) ? item.packageName : item.label)
            .setText(R.id.item_package, item.packageName)
            .setTag(R.id.item_switch, item)
            .setChecked(R.id.item_switch, item.enabled)
            .setOnCheckedChangeListener(R.id.item_switch, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppEntry entry = (AppEntry)compoundButton.getTag();
        String confirmMessage = null;
        // isPressed is true only for a user touch, so the setChecked calls made during binding do
        // nothing here. A switch without an AppEntry tag is skipped too.
        if (compoundButton.isPressed() && entry != null) {
            // Enabling removes the package's rule and moves it from the white list to the black
            // list. Disabling does the reverse.
            if (isChecked) {
                // Wraps the single package in a list so the list-based JunkCleanSettings calls can
                // be used. The loop below therefore runs once.
                List<String> packages = Arrays.asList(entry.packageName);
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(Policy.JUNK_TYPE);
                for (String pkg : packages) {
                    // Builds the rule from the same package, 1 and JUNK_TYPE values that the
                    // disabling branch passes to JunkListUtil.addEntry, so this removes the rule
                    // that branch adds.
                    FilterRule junkRule = new FilterRule(pkg, 1, Policy.JUNK_TYPE);
                    handler.removeRule(junkRule);
                }

                JunkCleanSettings.removePackages("nc_junk_white", packages);
                JunkCleanSettings.addPackages("nc_junk_black", packages);

                confirmMessage = compoundButton.getContext().getString(R.string.nc_single_notification_enabled, entry.label);
            } else {
                List<String> packages = Arrays.asList(entry.packageName);
                NotificationHandler handler = NotificationHub.Holder.INSTANCE.getHandler(Policy.JUNK_TYPE);
                for (String pkg : packages) {
                    // Registers the package with the junk handler using the values the enabling
                    // branch later removes.
                    JunkListUtil.addEntry(pkg, 1, Policy.JUNK_TYPE, handler);
                }

                JunkCleanSettings.addPackages("nc_junk_white", packages);
                JunkCleanSettings.removePackages("nc_junk_black", packages);

                confirmMessage = compoundButton.getContext().getString(R.string.nc_single_notification_disabled, entry.label);
            }

            // Records the new state on the entry, so that a later rebind of this row shows what
            // the user chose.
            entry.enabled = isChecked;
            // Uses the application context for the toast, so it does not depend on the row's own
            // context.
            ToastUtils.showToast(compoundButton.getContext().getApplicationContext(), confirmMessage, Toast.LENGTH_SHORT);
        }
    }
}
