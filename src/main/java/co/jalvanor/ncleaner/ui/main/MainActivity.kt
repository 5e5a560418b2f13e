/*
 * Sets up the app's main screen and its advertising. onCreate inflates the layout, initializes the
 * mobile ads SDK and preloads native and interstitial ads unless the user is premium, then
 * configures the shared AdsManager. LiveData observers link the two ad view models: the native ad
 * hides while an interstitial shows, and it reloads when its showing flag turns true. Launch and
 * new intents both go through handleIntent, which navigates based on a string extra. onDestroy
 * clears the AdsManager policy, and most steps log an event and their duration.
 */
package co.jalvanor.ncleaner.ui.main

import main.MainViewModel
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import logging.AppLog
import co.jalvanor.ncleaner.R
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.common.internal.Preconditions
import ads.AdsManager
import app.util.AppUtils
import launcher.IntentLauncher
import config.AppConfig
import logging.EventLogger
import app.ads.InterstitialAdViewModel
import app.ads.NativeAdViewModel
import ads.TraceEnter
import ads.TraceEnd
import ads.AdPolicy
import base.BaseActivity

class MainActivity : BaseActivity() {

    /**
     * All three view models come from the factory that AppUtils.createViewModelFactory returns.
     * That call casts the application context to NCleanerApplication, so the activity must run
     * under that application class. The lazy delegate builds each model on first access.
     */
    private val mainViewModel by viewModels<MainViewModel> {
        AppUtils.createViewModelFactory(this)
    }

    private val interstitialAdViewModel by viewModels<InterstitialAdViewModel>() {
        AppUtils.createViewModelFactory(this)
    }

    private val nativeAdViewModel by viewModels<NativeAdViewModel>() {
        AppUtils.createViewModelFactory(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EventLogger("MainActivity", "onCreate").apply { addParameter("savedInstanceState", savedInstanceState) }.send()
        val startMillis = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Subscribe to the emitting status
        mainViewModel.statusLiveData.observe(this) { status ->
            when (status) {
                is MainViewModel.Status.EmittingFinished -> {
                }
            }
        }

        // setup Advertisement stuff
        setupAdViewModel()

        // Setup Ads policy
        setupAdsManager()
        // The start time is taken before super.onCreate, so the logged duration covers layout
        // inflation and both ad setup steps.
        TraceEnd.log(startMillis, "MainActivity", "onCreate", "void")
    }

    private fun setupAdViewModel() {
        val startMillis = System.currentTimeMillis()

        ////////////////////////////////////////////////////////////////////////////////////////////////
        // initialize ads sdk ...
        ////////////////////////////////////////////////////////////////////////////////////////////////
        val viewModel = nativeAdViewModel
        EventLogger("NativeAdViewModel", "initAdvertisementSdk").apply { addParameter("activity", this@MainActivity) }.send()
        val initStartMillis = System.currentTimeMillis()
        // Premium users skip SDK initialization and ad preloading, and only the duration is
        // logged. The observers below are registered in both branches.
        if (AppConfig.isPremium()) {
            AppLog.d("ADs disabled for premium user.")
            AppUtils.logDurationValue("NativeAdViewModel", "initAdvertisementSdk", System.currentTimeMillis() - initStartMillis, viewModel)
        } else {
            val testDeviceIds = listOf("YOUR_TEST_DEVICE_ID")
            // Throws IllegalStateException when called off the main thread, so this setup has to
            // stay on the onCreate path.
            Preconditions.checkMainThread("AdsSdk initialize")
            MobileAds.getVersionString()
            // The test device configuration is applied before initialize and before any ad is
            // loaded. After that the app is muted and its ad volume is set to zero.
            val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            MobileAds.setRequestConfiguration(configuration)
            MobileAds.initialize(this) { }
            MobileAds.setAppMuted(true)
            MobileAds.setAppVolume(0.0f)
            AppLog.d(" ===> Advertisement SDKs initialized. DONE!")
            // Set right after initialize is called, before the two preload calls below.
            viewModel.sdkInitializedLiveData.value = true
            // With the SDK up, the native ad and the interstitial are preloaded.
            viewModel.loadAds(this)
            interstitialAdViewModel.loadAds(this)
            AppUtils.logDurationValue("NativeAdViewModel", "initAdvertisementSdk", System.currentTimeMillis() - initStartMillis, viewModel)
        }

        // subscribe change of native ad view model
        viewModel.visibleLiveData.observe(this@MainActivity) { visible: Boolean ->
        }
        nativeAdViewModel.clickedLiveData.observe(this@MainActivity) { clicked: Boolean ->
        }
        // The native view model's showing value turns true once its reload delay has passed
        nativeAdViewModel.showingLiveData.observe(this@MainActivity) { reload: Boolean ->
            if (reload) nativeAdViewModel.loadAds(this@MainActivity)
        }

        // bind status value of `interstitialAdViewModel` to advertisement show/hide
        interstitialAdViewModel.showingLiveData.observe(this@MainActivity) { showing: Boolean ->
            if (showing) {
                // The native ad stays hidden while an interstitial is on screen. Any false value
                // shows it again, including a current value that LiveData delivers when the
                // observer first attaches.
                nativeAdViewModel.hide()
            } else {
                nativeAdViewModel.show()
            }
        }
        AppUtils.logDurationValue("MainActivity", "setupAdViewModel", System.currentTimeMillis() - startMillis, "void")
    }

    override fun onDestroy() {
        // The value TraceEnter.enter returns serves as the start time for the duration logged
        // below.
        val startMillis = TraceEnter.enter("\u21e2 ", "onDestroy", "[", "]")
        super.onDestroy()

        // Runs after super.onDestroy. It clears the policy that setupAdsManager may have set, and
        // it runs even when none was set.
        AdsManager.setPolicy(null)
        AppUtils.logDurationValue("MainActivity", "onDestroy", System.currentTimeMillis() - startMillis, "void")
    }


    override fun onNewIntent(intent: Intent?) {
        EventLogger("MainActivity", "onNewIntent").apply { addParameter("intent", intent) }.send()
        val startMillis = System.currentTimeMillis()
        super.onNewIntent(intent)

        // A new intent that reaches this existing activity is handled the same way as the launch
        // intent.
        handleIntent(intent)
        AppUtils.logDurationValue("MainActivity", "onNewIntent", System.currentTimeMillis() - startMillis, "void")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        EventLogger("MainActivity", "onPostCreate").apply { addParameter("savedInstanceState", savedInstanceState) }.send()
        val startMillis = System.currentTimeMillis()
        super.onPostCreate(savedInstanceState)

        // Runs after onCreate so the layout holding nav_host_fragment exists. Because this also
        // runs on recreation, it handles the launch intent only on a fresh start.
        if (savedInstanceState == null) handleIntent(getIntent())
        AppUtils.logDurationValue("MainActivity", "onPostCreate", System.currentTimeMillis() - startMillis, "void")
    }

    private fun setupAdsManager() {
        getString(R.string.app_name)
        val appName = getString(R.string.app_name)
        AdsManager.setAppName(appName)
        AdsManager.setDebug(false)
        applicationContext

        // Both TextUtils.equals calls compare fixed literals: the first is always true and the
        // second always false. The branch therefore runs exactly when
        // IntentLauncher.isSupported(this) returns true.
        if (TextUtils.equals("play", "play") && IntentLauncher.isSupported(this) || TextUtils.equals("play", "xiaomi")) {
            AdsManager.setPolicy(AdPolicy())
            AdsManager.setAdUnitId(AppConfig.adUnitId())
            AdsManager.setAdmobAppId(AppConfig.admobAppId())
            AdsManager.setBannerUnitId(AppConfig.bannerUnitId())
            // Caps retries at 2 and sets a 3.0 second timeout. attach is called only after every
            // id and limit has been set.
            AdsManager.setMaxRetry(2)
            AdsManager.setTimeoutSeconds(3.0)
            AdsManager.setInterstitialUnitId(AppConfig.interstitialUnitId())
            AdsManager.attach(this)
        }
    }

    /**
     * JvmName lets Java callers use interstitialAdViewModel() as the method name, matching the
     * private property.
     */
    @JvmName("interstitialAdViewModel")
    fun getInterstitialAdViewModel(): InterstitialAdViewModel {
        return interstitialAdViewModel
    }

    @JvmName("nativeAdViewModel")
    fun getNativeAdViewModel(): NativeAdViewModel {
        return nativeAdViewModel
    }

    fun handleIntent(intent: Intent?) {
        EventLogger("MainActivity", "handleIntent").apply { addParameter("intent", intent) }.send()
        val startMillis = System.currentTimeMillis()

        // A null intent or a missing extra gives null, which matches nothing below, so navigation
        // is left unchanged.
        val from = intent?.getStringExtra("from")

        if ("junk_noti" == from) {
            val args = bundleOf("key_from" to "junk_noti")
            // The destination receives key_from with the same value. findNavController throws if
            // nav_host_fragment is not in the current layout.
            findNavController(R.id.nav_host_fragment).navigate(R.id.call_block_dest, args)
        }
        TraceEnd.log(startMillis, "MainActivity", "handleIntent", "void")
    }

    companion object {

        const val INITIAL_TAB = 0
    }
}
