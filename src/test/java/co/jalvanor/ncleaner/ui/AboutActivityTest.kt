package co.jalvanor.ncleaner.ui

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Clicks the view and pops the next started intent. If the click starts nothing, the null
     * platform value fails at this return, because the declared return type is non-null.
     */
    private fun clickAndGetIntent(activity: AboutActivity, id: Int): Intent {
        activity.findViewById<View>(id).performClick()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun showsTheVersionAndEachEntryOpensItsPage() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Notification Cleaner 1.0", activity.binding.versionText.text.toString())

        val github = app.getString(R.string.github_url)
        val docs = app.getString(R.string.docs_url)
        // Maps each entry's view id to the URL it must open. The expected URLs come from the same
        // string resources and package name the app has, so resource edits do not break the test.
        // The beta link is derived from the package name.
        val pages = mapOf(
                R.id.about_web_site to app.getString(R.string.web_url),
                R.id.about_get_involved to "$github/README.md",
                R.id.about_beta_test to "https://play.google.com/apps/testing/${app.packageName}",
                R.id.facebook to app.getString(R.string.facebook_url),
                R.id.about_help to "$docs/help.html",
                R.id.about_privacy to "$docs/privacy.html",
                R.id.thanks_support to "$github/special.thanks.md")
        // Each intent is popped right after its own click, so the map's iteration order does not
        // affect the pairing.
        for ((id, url) in pages) {
            val intent = clickAndGetIntent(activity, id)
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }

        val mail = clickAndGetIntent(activity, R.id.email)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail intent carries the address as a mailto: URI, not as an extra; the subject
        // repeats the version label checked above.
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.dataString)
        assertEquals("Notification Cleaner 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // The up arrow is taken (the system brings the parent that the manifest declares to the front).
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home))
        // Reads the parent intent the activity resolves and expects it to target MainActivity by
        // class name.
        assertEquals(MainActivity::class.java.name, activity.supportParentActivityIntent!!.component!!.className)
    }

    @Test
    fun facebookOpensThePageInARecentFacebookApp() {
        // Registers a package with the Facebook app's name and a version code before the activity
        // is built, so the activity sees the app when the screen is created.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.facebook.katana"
            applicationInfo = ApplicationInfo().apply { packageName = "com.facebook.katana" }
            @Suppress("DEPRECATION")
            versionCode = 3002850
        })
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("fb://page/100000000000000", clickAndGetIntent(activity, R.id.facebook).dataString)
    }
}
