/*
 * Shows a non-cancelable install prompt for the package named in the "_pkg" extra, with that
 * package's icon and label, on an activity window without a title bar. The Install and Cancel
 * buttons are wired to InstallConfirmListener and InstallCancelListener, each given this activity
 * and the package name.
 */
package co.jalvanor.ncleaner.ui.junk;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;
import co.jalvanor.ncleaner.R;
import mireria.InstallCancelListener;
import mireria.InstallConfirmListener;
import app.util.AppIcons;

public class AppInstallActivity extends BaseActivity {

    public static final int defaultFlag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before any content is added to the window, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String pkg = getIntent().getStringExtra("_pkg");
        // A missing or empty extra ends the activity at once, before any view or dialog is built.
        if (TextUtils.isEmpty(pkg)) {
            finish();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View item = layoutInflater.inflate(R.layout.dialog_install_item, null);
        ImageView icon = (ImageView) item.findViewById(R.id.install_icon);

        Drawable iconDrawable = null;
        // Any failure, such as a package that is not installed, leaves iconDrawable null, so
        // setImageDrawable(null) shows no icon while the label is still set.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(pkg, 0);
            iconDrawable = info.applicationInfo.loadIcon(packageManager);
        } catch (Throwable e) {
            // ignore
        }

        icon.setImageDrawable(iconDrawable);
        TextView title = (TextView) item.findViewById(R.id.install_label);
        title.setText(AppIcons.getAppLabel(pkg));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setView(item);
        builder.setPositiveButton(R.string.action_install, new InstallConfirmListener(this, pkg));
        builder.setNegativeButton(R.string.action_cancel, new InstallCancelListener(this, pkg, this));
        // With cancelable false, back presses and outside touches do not dismiss the dialog, so it
        // closes only through its two buttons.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
