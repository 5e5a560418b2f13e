/*
 * Drives the home screen, which links to the apps, notifications, storage, junk-file and donation
 * screens. The binding is created in onCreateView and cleared in onDestroyView, so every binding!!
 * access is only valid between those two calls. onViewCreated sets up the toolbar menu and decides
 * which cards are shown, using settings, remote config, premium status and stored prefs. It also
 * attaches one shared click listener to the five layouts and observes two view-model states
 * through HomeObserver, tagged 0 and 1.
 */
package co.jalvanor.ncleaner.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import base.BaseFragment
import co.jalvanor.ncleaner.R
import config.AppConfig
import databinding.FragmentHomeBinding
import launcher.IntentLauncher
import listeners.HomeObserver
import app.listeners.HomeSwitchListener
import logging.Logger
import main.MainViewModel
import app.util.AppIcons
import remoteconfig.RemoteConfig
import settings.JunkCleanSettings
import prefs.PrefsStore
import ads.TraceEnter
import app.util.AppUtils

class HomeFragment : BaseFragment() {

    //This is our viewBinding variable that will empower us to connect with the layout
    private var binding: FragmentHomeBinding? = null
    /**
     * Scoped to the host activity, so this instance is shared with anything else using the same
     * activity's MainViewModel.
     */
    private val viewModel by activityViewModels<MainViewModel>()

    /**
     * A single listener that dispatches on the clicked view's id, each branch navigating along one
     * action from the home destination.
     */
    private var clickListener = View.OnClickListener { view ->
        when (view.id) {
            binding!!.appsLayout.id -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_home_to_apps)
            }
            binding!!.cleanLayout.id -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_home_to_notifications)
            }

            binding!!.storageLayout.id -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_home_to_storage)
            }

            binding!!.junkLayout.id -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_home_to_junkFiles)
            }
            binding!!.donationLayout.id -> {
                NavHostFragment.findNavController(this).navigate(R.id.action_home_to_donation)
            }
        }

    }


    /**
     * Fades the header icon and clean title over 250 ms, to full opacity when junk cleaning is
     * enabled and to 0.4 when it is not.
     */
    fun updateIconAlpha() {

        if (JunkCleanSettings.isEnabled()) {
            binding!!.headerIcon.animate()
                    .alpha(1.0f)
                    .setDuration(250)

            binding!!.cleanTitle.animate()
                    .alpha(1.0f)
                    .setDuration(250)

        } else {
            binding!!.headerIcon.animate()
                    .alpha(0.4f)
                    .setDuration(250)
            binding!!.cleanTitle.animate()
                    .alpha(0.4f)
                    .setDuration(250)

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val hostActivity = requireActivity()
        // Forces AppTheme onto the activity theme before inflation, so the inflated views resolve
        // their attributes against it.
        hostActivity.theme.applyStyle(R.style.AppTheme, true)

        // statusBarColor is only available from Lollipop, hence the version guard.
        if (AppIcons.isLollipopOrLater()) {
            hostActivity.window.statusBarColor = ContextCompat.getColor(requireContext(),
                    R.color.material_color_red_700)
        }

        val view: View = inflater.inflate(R.layout.fragment_home, container, false)

        // Binds to the already inflated view; before this line binding is null.
        binding = FragmentHomeBinding.bind(view)

        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, any binding!! access throws until a new view is created.
        binding = null
    }

    override val layoutId: Int
        get() = R.layout.fragment_home


    override fun onResume() {
        val startMillis = TraceEnter.enter("⇢ ", "onResume", "[", "]")
        super.onResume()

        // Runs on every resume, not only on first display.
        viewModel.checkNotificationPermission()
        // Duration is the current time minus the value returned by enter, treated as a start
        // time in milliseconds.
        AppUtils.logDurationValue("HomeFragment", "onResume",
                System.currentTimeMillis() - startMillis, "void")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val toolbar = binding!!.toolbarInclude.toolbar

        toolbar.inflateMenu(R.menu.menu_settings)

        // The send-log item becomes visible only when debug logging is on; otherwise it keeps the
        // visibility declared in the menu.
        if (Logger.debugEnabled) {
            toolbar.menu.findItem(R.id.action_send_log).isVisible = true
        }

        // Every branch returns true, so all menu clicks, including unknown items, count as
        // handled.
        toolbar.setOnMenuItemClickListener { item ->

            when (item.itemId) {
                R.id.action_rate -> {
                    IntentLauncher.launchRateIntent(context)
                    return@setOnMenuItemClickListener true
                }
                R.id.action_send_log -> {
                    viewModel.sendReport()
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener true
            }
        }

        if (AppIcons.isOreoOrLater()) {
            binding!!.androidHintCard.visibility = View.VISIBLE
        }

        val isJunkEnabled = JunkCleanSettings.isEnabled()
        val prefs = PrefsStore.Holder.INSTANCE

        // A missing key reads as true, so the feature counts as on until it is stored as false.
        val isNotificationFeatureEnabled = prefs.getBoolean("nl_feature_on", true)

        if (!isNotificationFeatureEnabled) {
            binding!!.nlFeatureLayout.visibility = View.GONE
        }

        binding!!.nlFeatureSwitch.isChecked = prefs.getBoolean("nl_feature_on", true)
        updateIconAlpha()
        // Attached after isChecked is set, so the initial state does not reach the listener.
        binding!!.nlFeatureSwitch.setOnCheckedChangeListener(HomeSwitchListener(this))


        // All four conditions must hold for the card to show. For example, a premium user with
        // donation_hide_after_done true, or anyone with hide_donation stored as true, sees it
        // hidden.
        binding!!.donationLayout.visibility = if (
                IntentLauncher.isSupported(context) &&
                        RemoteConfig.getInstance().getBoolean("donation_enable") &&
                        (!AppConfig.isPremium() || !RemoteConfig.getInstance().getBoolean("donation_hide_after_done")) &&
                        !prefs.getBoolean("hide_donation", false)
        ) View.VISIBLE else View.GONE


        listOf(
                binding!!.cleanLayout,
                binding!!.junkLayout,
                binding!!.appsLayout,
                binding!!.storageLayout,
                binding!!.donationLayout
        ).forEach { layout -> layout.setOnClickListener(clickListener) }


        // Tied to the view lifecycle, so observation stops when the view is destroyed and binding
        // is cleared.
        viewModel.junkCountState.observe(getViewLifecycleOwner(), HomeObserver(this, 0))
        viewModel.permissionState.observe(getViewLifecycleOwner(), HomeObserver(this, 1))
        
        
    }

}
