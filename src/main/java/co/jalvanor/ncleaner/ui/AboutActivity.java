/*
 * Shows the app's version on an about screen and turns each link click into an external view
 * intent. onCreate inflates the data-binding layout and fills the version text. Each handler takes
 * the clicked View, logs one analytics event under the "about" category with its own action label,
 * and passes a URL built from a string resource to IntentLauncher.launch. The social-page handler
 * first tries a page URI in the installed app and falls back to the web address.
 */
package co.jalvanor.ncleaner.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import analytics.Analytics;
import base.BaseActivity;
import databinding.ActivityAboutBinding;
import co.jalvanor.ncleaner.R;
import email.EmailHelper;
import launcher.IntentLauncher;

public class AboutActivity extends BaseActivity {

    public ActivityAboutBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_about, null, false);
        setContentView(binding.getRoot());

        // getActionBarCompat is called twice with no null check, so it must return a bar here or
        // onCreate throws; the up arrow is shown and the title text hidden.
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        getActionBarCompat().setDisplayShowTitleEnabled(false);

        String versionName = IntentLauncher.getVersionName(this);
        String appName = getString(R.string.app_name);
        // about_version is formatted with two arguments, app name first and version name second,
        // so its placeholders must keep that order.
        binding.versionText.setText(getString(R.string.about_version, appName, versionName));
    }

    public void onWebSite(View v) {
        // Here the launch comes before the analytics event; every other handler logs first.
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.web_url))));

        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_web", null);
    }

    public void onGetInvolved(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_inv", null);

        // The target is a fixed file under the github_url resource, so a base ending in "/repo"
        // becomes "/repo/README.md".
        String url = getString(R.string.github_url) + "/README.md";
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void onBetaTest(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_beta", null);

        String url = "https://play.google.com/apps/testing/" + getPackageName();
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void onEmailUs(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_email", null);

        EmailHelper.compose(this);
    }

    public void onFacebook(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_fb", null);

        String fbUrl = getString(R.string.facebook_url);
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is not installed; the
            // empty catch swallows that and any other exception, so control reaches the web
            // fallback.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            // Newer Facebook apps can open the page directly
            if (packageInfo.versionCode >= 3002850) {
                // This intent gets FLAG_ACTIVITY_NEW_TASK and goes straight to startActivity
                // rather than through IntentLauncher; the return skips the web fallback.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        } catch (Exception ignore) {
        }

        // Reached when the package is absent, its version code is below the threshold, or any
        // lookup step threw.
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl)));
    }

    public void onHelp(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_help", null);
        // Help and privacy share the docs_url base and differ only in the file name appended.
        String helpUrl = getString(R.string.docs_url) + "/help.html";
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
    }

    public void onPrivacy(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_privacy", null);
        String privacyUrl = getString(R.string.docs_url) + "/privacy.html";
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)));
    }

    public void onThanks(View v) {
        Analytics.Holder.INSTANCE.tracker.logEvent("about", "go_thanks", null);
        String url = getString(R.string.github_url) + "/special.thanks.md";
        IntentLauncher.launch(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
