/*
 * Runs MainActivity under Robolectric and counts the full-screen ad activities it starts. A free
 * user gets a native ad and one interstitial, and a premium user gets none. The app-open ad shows
 * on return to the foreground only after its interval, and it is replaced when showing fails.
 * AppOpenAdManager and the process lifecycle live for the whole process, so resetStatics puts both
 * back to a fresh state by reflection before each test. Time moves through the main looper's
 * idleFor, except the wall clock, which the app-open test ages by hand.
 */
package app.ads

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import billing.PremiumSkus
import co.jalvanor.ncleaner.ui.donation.DonationActivity
import co.jalvanor.ncleaner.ui.main.MainActivity
import app.nativeads.NativeAdLoader
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import config.AppConfig
import java.time.Duration

/** Ads on the AdMob stand-in, as MainActivity and the application join them. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun resetStatics() {
        // AppOpenAdManager and the process lifecycle are process-wide: start each test from a fresh process state.
        for ((name, value) in listOf("ad" to null, "loading" to false, "showing" to false, "lastShownTime" to 0L)) {
            // The names and values must match AppOpenAdManager's private statics; a renamed field
            // makes getDeclaredField throw and fails every test here.
            AppOpenAdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
        val owner = ProcessLifecycleOwner.get()
        val registry = owner.lifecycle as LifecycleRegistry
        // Applications of earlier tests still observe it: only this test's application may.
        @Suppress("UNCHECKED_CAST")
        val observers = LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<LifecycleObserver, Any>>
        // map copies the keys into a new list first, so removeObserver does not change the map
        // while it is being walked.
        observers.map { it.key }.filter { it !== app }.forEach { registry.removeObserver(it) }
        // Brings the registry down to CREATED first, so it agrees with the counters reset below
        // and the next start sends ON_START again.
        if (registry.currentState.isAtLeast(Lifecycle.State.STARTED)) registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        for ((name, value) in listOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        // Runs the library's initializer again, so ProcessLifecycleOwner listens to the activity
        // callbacks of this test's application.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The full-screen ads started since the last call. */
    private fun adsShown(): List<Intent> {
        val ads = ArrayList<Intent>()
        while (true) {
            // Drains the shadow's queue of started activities until it returns null and keeps only
            // AdActivity intents; each call also throws away starts that the test wants to ignore.
            val intent: Intent = shadowOf(app).nextStartedActivity ?: return ads
            if (intent.component?.className == AdActivity::class.java.name) ads.add(intent)
        }
    }

    @Test
    fun freeUserLoadsNativeAdAndInterstitialAndShowsTheInterstitialOnce() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Discards anything started during setup, so the counts below start from zero.
        adsShown()

        assertNotNull(activity.getNativeAdViewModel().nativeAdData.value)
        val interstitial = activity.getInterstitialAdViewModel()
        assertTrue(interstitial.showAds("result"))
        idle()
        assertEquals(1, adsShown().size)
        assertFalse(interstitial.showAds("result"))
        assertEquals(0, adsShown().size)

        // Shown on screen, the native ad is replaced by a fresh one once the reload delay has passed.
        val shown = activity.getNativeAdViewModel().nativeAdData.value!!
        NativeAdLoader.populateNativeAdView(shown, activity, activity.findViewById(android.R.id.content))
        idle()
        // 21 seconds is just past the 20-second reloadSeconds of the default NadConfig.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertNotSame(shown, activity.getNativeAdViewModel().nativeAdData.value)
    }

    /**
     * Writes the secure setting that lists enabled listeners, naming the NotificationMonitor
     * component, so the app sees listener access as granted.
     */
    private fun grantListenerAccess() = Settings.Secure.putString(app.contentResolver,
        "enabled_notification_listeners", "${app.packageName}/co.jalvanor.ncleaner.core.service.NotificationMonitor")

    /**
     * Leaves the screen and waits two seconds, longer than the short delay ProcessLifecycleOwner
     * keeps before it reports the process as stopped.
     */
    private fun ActivityController<MainActivity>.background() {
        pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * restart then resume brings the same activity back, which ProcessLifecycleOwner reports as
     * the process starting again.
     */
    private fun ActivityController<MainActivity>.foreground() {
        restart().resume()
        idle()
    }

    @Test
    fun premiumUserGetsNoAds() {
        // The user made a donation (not from a remove-ads button): the donation screen finds the purchase.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        // A store package and an owned premium purchase must both exist before DonationActivity
        // starts, so that its purchase query finds the purchase.
        BillingClient.addOwnedPurchaseForTest(PremiumSkus.premiumSkuList[0])
        try {
            Robolectric.buildActivity(DonationActivity::class.java,
                Intent(app, DonationActivity::class.java).putExtra("_from", "home")).setup()
            idle()
        } finally {
            // Cleared in finally so the owned purchase never carries into later tests, even when
            // setup throws.
            BillingClient.clearOwnedPurchasesForTest()
        }
        assertTrue(AppConfig.isPremium())
        grantListenerAccess()

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.background()
        main.foreground()

        assertNull(main.get().getNativeAdViewModel().nativeAdData.value)
        assertFalse(main.get().getInterstitialAdViewModel().showAds("result"))
        assertEquals(0, adsShown().size)
    }

    @Test
    fun appOpenAdShowsOnReturnToForegroundAfterTheInterval() {
        grantListenerAccess()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle() // the first start loads the app-open ad
        adsShown()

        main.background()
        main.foreground()
        val shown = adsShown()
        assertEquals(1, shown.size)
        // The user closes the ad; a new one is loaded.
        Robolectric.buildActivity(AdActivity::class.java, shown[0]).setup().apply { get().finish() }.pause().stop().destroy()
        idle()

        main.background()
        main.foreground()
        // The default OadConfig interval is 10 minutes, and almost no time has passed since the
        // last show, so nothing starts.
        assertEquals(0, adsShown().size)

        main.background()
        // 11 minutes pass. The manager reads the wall clock, which Robolectric does not move: age the last show instead.
        val lastShown = AppOpenAdManager::class.java.getDeclaredField("lastShownTime").apply { isAccessible = true }
        // Moving the last show 11 minutes back puts it one minute past the 10-minute default
        // interval.
        lastShown.setLong(null, lastShown.getLong(null) - Duration.ofMinutes(11).toMillis())
        main.foreground()
        assertEquals(1, adsShown().size)
    }

    @Test
    fun appOpenAdThatFailsToShowIsDroppedForAFreshOne() {
        grantListenerAccess()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle() // the first start loads the app-open ad
        val held = AppOpenAdManager::class.java.getDeclaredField("ad").apply { isAccessible = true }
        val failed = held.get(null)
        assertNotNull(failed)
        main.get().finish() // showing on a finishing activity fails
        AppOpenAdManager.showAdIfAvailable(main.get())
        idle()

        assertEquals(0, adsShown().size)
        assertNotNull(held.get(null))
        assertNotSame(failed, held.get(null))
    }
}
