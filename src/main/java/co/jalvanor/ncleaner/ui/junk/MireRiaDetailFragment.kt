package co.jalvanor.ncleaner.ui.junk

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import app.ads.AdConfigs
import app.ads.InterstitialAdViewModel
import app.ads.NativeAdViewModel
import ads.TraceEnd
import app.compat.getAppRepository
import app.mireria.ButtonShakeHelper
import app.mireria.DetailCleanRunnable
import app.mireria.DetailClickListener
import app.mireria.DetailDataObserver
import app.mireria.DetailRemoveAdsListener
import app.mireria.MireRiaViewModel
import app.mireria.JunkDetailListener
import app.mireria.JunkSwipeCallback
import app.nativeads.NativeAdLoader
import app.policy.PolicyManager
import app.util.AppIcons
import app.util.ListenerAdapter
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.views.WrapLinearLayoutManager
import logging.AppLog
import com.kennyc.view.MultiStateView
import android.text.format.Formatter
import androidx.appcompat.view.ActionMode
import settings.JunkCleanSettings
import prefs.PrefsStore
import app.databinding.MireRiaBinding
import analytics.Analytics
import androidx.core.text.HtmlCompat
import app.util.AppUtils
import base.BaseFragment

/**
 * Detail page of the junk notifications of one package.
 *
 * Shows the notification list and the clean result.
 */
class MireRiaDetailFragment : BaseFragment() {
    // data fields
    @JvmField var packageName: String? = null
    @JvmField var adapter: MireRiaAdapter? = null
    /**
     * junkCount is formatted into junk_clean_result_size and shows 0 until it is set.
     */
    @JvmField var junkCount: Long = 0L

    // view fields
    @JvmField var binding: MireRiaBinding? = null
    @JvmField var animator: ButtonShakeHelper? = null
    @JvmField var resultView: View? = null

    // View models
    val cleanViewModel: MireRiaViewModel by viewModels { getAppRepository() }
    /**
     * The two ad view models are shared with the activity. cleanViewModel is scoped to this
     * fragment.
     */
    val interstitialViewModel: InterstitialAdViewModel by activityViewModels { getAppRepository() }
    val resultViewModel: NativeAdViewModel by activityViewModels { getAppRepository() }

    /**
     * adEnabled stays false until set, so closeCleaner navigates directly until then.
     */
    @JvmField var adEnabled = false

    companion object {
        const val defaultValue = 0
    }

    // Overrides

    /**
     * Layout resource of this fragment
     */
    override val layoutId: Int get() {
        return R.layout.fragment_junk_clean
    }

    /**
     * Init variables and listeners
     *
     * @param savedInstanceState if any
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
        Handle back button click event
         */
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // The back press goes through closeCleaner, so it gets the same ad check as the
            // toolbar. The callback is removed with this fragment's lifecycle.
            this@MireRiaDetailFragment.closeCleaner()
        }
    }

    /**
     * Setup view binding
     *
     * @param inflater  provide layout inflater to inflate view
     * @param container container of the view
     * @param savedInstanceState if any
     * @return root layout
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = MireRiaBinding.inflate(inflater, container, false)
        // binding is valid only between onCreateView and onDestroyView.
        return binding!!.root
    }

    /**
     * Reset view binding variable
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The shake helper was built on this view's RecyclerView and is only reset here. It stays
        // null when the clean animation is disabled.
        if (null != animator) animator!!.resetAnimation()
    }

    /**
     * Reload data from ViewModel
     */
    override fun onResume() {
        super.onResume()
        // This runs every time the page resumes, including right after onViewCreated on first
        // display.
        cleanViewModel.loadData(packageName)
        Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "enter", null)
    }

    /**
     * Setup views and listeners
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Non-null here because onCreateView has just set it.
        val binding = binding!!

        // Init toolbar actions
        val toolbar = binding.toolbarLayout.toolbar
        // packageName is null if the "key_package" argument is missing. The null is then passed to
        // both the title lookup and loadData.
        this.packageName = arguments?.getString("key_package")
        toolbar.setTitle(AppIcons.getAppLabel(packageName))
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener(
            DetailClickListener(
                this, 1
            )
        )
        toolbar.inflateMenu(R.menu.menu_detail)
        toolbar.setOnMenuItemClickListener(
            JunkDetailListener(
                this, defaultValue
            )
        )

        // Init RecyclerView
        val recyclerView = binding.recyclerView
        recyclerView.setLayoutManager(
            WrapLinearLayoutManager(
                requireContext()
            )
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )

        // Prepare clean animation
        if (!PrefsStore.Holder.INSTANCE.getBoolean("nc_disable_clean_animation", false)) {
            // animator is only created when "nc_disable_clean_animation" is false. Otherwise it
            // stays null.
            animator = ButtonShakeHelper(binding.recyclerView)
        }

        // Make items swipe-able
        val callback = JunkSwipeCallback(this)
        val itemHelper = ItemTouchHelper(callback)
        itemHelper.attachToRecyclerView(binding.recyclerView)

        // Init clean button action
        binding.btnClean.setOnClickListener(DetailClickListener(this, defaultValue))

        // Init adapter
        val adapter = MireRiaAdapter()
        // The int argument picks the action. JunkDetailListener uses 0 for the menu, 1 for item
        // click, 2 for long click and 3 for an empty list. DetailClickListener uses 0 for the
        // clean button and 1 for navigation. DetailDataObserver uses 0 for native ad data and 1
        // for notifications.
        adapter.itemClickListener = JunkDetailListener(this, 1)
        adapter.itemLongClickListener = JunkDetailListener(this, 2)
        adapter.emptyListener = JunkDetailListener(this, 3)
        this.adapter = adapter

        // Listen to resultViewModel data
        resultViewModel.nativeAdData.observe(viewLifecycleOwner,
            DetailDataObserver(this, defaultValue))

        // Listen to Data ViewModel updates
        cleanViewModel.notifications.observe(viewLifecycleOwner,
            DetailDataObserver(this, 1))

        // Load data of the package
        cleanViewModel.loadData(packageName)
    }

    /**
     * Close the detail page
     */
    fun closeCleaner() {
        val startTime = System.currentTimeMillis()
        // An interstitial is tried only when adEnabled is set, the user is not ad free, the config
        // scene lists "cleaner" and showAds returns true. In that case the navigation step is
        // delayed 500 ms through DetailCleanRunnable. Every other case calls navigateUp() on the nav
        // controller right away.
        if (adEnabled && !JunkCleanSettings.isAdFree()) {
            val iadConfig = AdConfigs.getIadConfig()
            // The comparison with true makes a null config or a null scene count as false.
            val showDetailAd = iadConfig?.scene?.contains("cleaner") == true
            val success = showDetailAd && interstitialViewModel.showAds("cleaner_detail")
            if (success) {
                (ListenerAdapter.getInstance().handler as Handler).postDelayed(DetailCleanRunnable(this, 0), 500L)
            } else NavHostFragment.findNavController(this).navigateUp()
        } else NavHostFragment.findNavController(this).navigateUp()
        TraceEnd.log(startTime, "MireRiaDetailFragment", "closeCleaner", "void")
    }

    fun getNativeAdViewModel(): NativeAdViewModel {
        return resultViewModel
    }

    fun getMireRiaViewModel(): MireRiaViewModel {
        return cleanViewModel
    }

    /**
     * Show ViewState = ERROR of [MultiStateView], which presents the clean result.
     * Ads are left out when the user is ad free.
     *
     * @param showIad true to also show the interstitial ad
     */
    fun showCleanResult(showIad: Boolean) {
        StringBuilder("\u21e2 ").append("showCleanResult").append("[")
            .append(String.format("%s=\"%s\"", "showIad", showIad)).append("]")
        val startTime = System.currentTimeMillis()

        // If the activity is finishing, the method returns without changing the view state, so
        // neither the result nor any ad is shown.
        if (requireActivity().isFinishing) {
            AppLog.d("Activity is finishing. Don't show Ad.")
            AppUtils.logDurationValue("MireRiaDetailFragment", "showCleanResult",
                System.currentTimeMillis() - startTime, "void")
            return
        }

        // Always show result without ads if Ad Free
        val isAdFree = JunkCleanSettings.isAdFree()
        // Ad free forces both flags to false. That takes the blocked count branch in
        // showCleanResultWithAd, even if showIad was true.
        if (isAdFree) {
            showCleanResultWithAd(showNad = false, showIad = false)
        } else {
            showCleanResultWithAd(showNad = true, showIad = showIad)
        }
        TraceEnd.log(startTime, "MireRiaDetailFragment", "showCleanResult", "void")
    }

    /**
     * Show or hide clean result count text view.
     *
     * @param show true to show, false to hide
     */
    fun updateBlockedCount(show: Boolean) {
        StringBuilder("\u21e2 ").append("showCleanResultCountTextView").append("[")
            .append(String.format("%s=\"%s\"", "show", show)).append("]")
        val startTime = System.currentTimeMillis()
        val containerView = resultView?.findViewById<RelativeLayout>(R.id.rl_nad_result)
        if (show) {
            containerView?.apply {
                //show type
                visibility = View.VISIBLE
                //set number
                findViewById<TextView>(R.id.title)?.apply {
                    // A count of 0 is taken as not loaded yet, so "nc_blocked_count" is read from
                    // prefs. A real count of 0 makes this read happen on every call.
                    if (PolicyManager.blockedCount == 0L) {
                        PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
                    }
                    text = PolicyManager.blockedCount.toString()
                }
            }
        } else containerView?.visibility = View.GONE
        TraceEnd.log(startTime, "MireRiaDetailFragment", "showCleanResultCountTextView", "void")
    }

    /**
     * Shows the result view with the cleaned size and the blocked count.
     *
     * If [showNad] is true, it will show the native ad container.
     * If [showIad] is true, it will show the interstitial ad.
     * If both are false, it will show the blocked count view.
     *
     * @param showNad true to show native Ad
     * @param showIad true to show interstitial Ad
     * @see InterstitialAdViewModel
     */
    fun showCleanResultWithAd(showNad: Boolean, showIad: Boolean) {
        val builder = StringBuilder("\u21e2 ").append("showCleanResultWithAd").append("[")
        builder.append(String.format("%s=\"%s\"", "showNad", showNad))
        builder.append(",divider ")
        builder.append(String.format("%s=\"%s\"", "showIad", showIad)).append("]")
        val startTime = System.currentTimeMillis()

        // Show result view
        binding!!.multiStateView.viewState = MultiStateView.ViewState.ERROR
        // resultView is cached so updateBlockedCount and showNativeAd can find the result child
        // views later.
        resultView = binding!!.multiStateView.getView(MultiStateView.ViewState.ERROR)
        /*
        Show result message
         */
        // junk size
        resultView?.findViewById<TextView>(R.id.tv_junk_size)?.apply {
            text = HtmlCompat.fromHtml(getString(R.string.junk_clean_result_size, junkCount), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // show result count
        resultView?.findViewById<TextView>(R.id.tv_junk_count)?.apply {
            if (PolicyManager.blockedCount == 0L) {
                PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
            }
            text = HtmlCompat.fromHtml(
                getString(
                    R.string.junk_clean_result_count,
                    PolicyManager.blockedCount,
                    Formatter.formatFileSize(requireContext(), JunkCleanSettings.getCleanedSize())
                ), HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }
        // no interstitial AND native ad, show preset count message
        if (!showNad && !showIad) {
            updateBlockedCount(true)
            AppUtils.logDurationValue("MireRiaDetailFragment", "showCleanResultWithAd",
                System.currentTimeMillis() - startTime, "void")
            return
        }

        // load NAD
        if (showNad) showNativeAd(resultView)
        // show IAD
        if (showIad) {
            val iadStartTime = System.currentTimeMillis()
            // Ad free is checked again here, so a direct call with showIad true still shows no
            // interstitial to an ad free user.
            val isAdFree = JunkCleanSettings.isAdFree()
            if (!isAdFree) {
                val iadConfig = AdConfigs.getIadConfig()
                // This needs the "result" scene, which is separate from the "cleaner" scene
                // checked in closeCleaner.
                val show = iadConfig?.scene?.contains("result") == true
                if (show) interstitialViewModel.showAds("result")
            }
            TraceEnd.log(iadStartTime, "MireRiaDetailFragment", "showCleanResultIad", "void")
        }
        TraceEnd.log(startTime, "MireRiaDetailFragment", "showCleanResultWithAd", "void")
    }

    /**
     * Show ViewState = EMPTY, where [MultiStateView] spinner is hidden and counter is presented.
     */
    fun showEmptyState() {
        binding!!.multiStateView.viewState = MultiStateView.ViewState.EMPTY
        val emptyView = binding!!.multiStateView.getView(MultiStateView.ViewState.EMPTY)
        // present count
        emptyView?.findViewById<TextView>(R.id.title)?.apply {
            if (PolicyManager.blockedCount == 0L) {
                PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
            }
            text = PolicyManager.blockedCount.toString()
        }
    }

    /**
     * Show the native ad held by [getNativeAdViewModel] in the result view
     */
    fun showNativeAd(resultView: View?) {
        // Add ad container view
        val containerView = resultView?.findViewById<LinearLayout>(R.id.btn_remove_ads)
        if (containerView != null) {
            val removeAdsBtn = containerView.findViewById<TextView>(R.id.remove_ads)
            // The remove-ads badge is wired whenever the group exists, even if no ad gets
            // populated.
            removeAdsBtn.setOnClickListener(DetailRemoveAdsListener(this, containerView))
        }

        // Load ad from ViewModel to AdView
        if (resultView != null) {
            val adViewContainer = resultView.findViewById<FrameLayout>(R.id.ad_view)
            if (adViewContainer != null) {
                // Without native ad data nothing is populated, and the blocked count view keeps
                // whatever state it already had.
                val data = resultViewModel.nativeAdData.value
                if (data != null) {
                    val activity = activity
                    if (activity != null) {
                        // If populateNativeAdView throws, the lines after it do not run. The ad
                        // container keeps its current visibility and the blocked count stays
                        // shown.
                        val tryResult =
                            kotlin.runCatching {
                                NativeAdLoader.populateNativeAdView(data,
                                    activity,
                                    adViewContainer
                                )
                                // Show Ad view
                                containerView?.visibility = View.VISIBLE
                                containerView?.startAnimation(
                                    AnimationUtils.loadAnimation(
                                        context, android.R.anim.fade_in
                                    )
                                )
                                // Hide the blocked count
                                updateBlockedCount(false)
                            }
                        if (tryResult.exceptionOrNull() != null) {
                            AppLog.e(tryResult.exceptionOrNull())
                        }
                    }
                }
            }
        }
    }

    /**
     * [SelectionMode] callback.
     *
     * This one selects all or deletes selected notifications.
     */
    val actionModeCallback = object : ActionMode.Callback {
        /**
         * On action mode created, inflate its menu and hide the clean button
         *
         * @param mode SelectionMode
         * @param menu SelectionMode menu
         * @return created true
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.getMenuInflater().inflate(R.menu.menu_delete_selection, menu)
            // The clean button is hidden while selecting and is restored in onDestroyActionMode.
            binding!!.btnClean.visibility = View.GONE
            return true
        }

        /**
         * See if any menu item should be modified
         * @param mode SelectionMode
         * @param menu SelectionMode menu
         * @return modified false
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The menu is fixed, so there is nothing to update.
            return false
        }

        /**
         * Execute different actions base on different SelectionMode click events
         *
         * @param mode SelectionMode
         * @param item SelectionMode item clicked
         * @return handled true
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            var handled = false
            when (item.itemId) {
                R.id.action_select -> {
                    adapter?.selectAll()
                    handled = true
                }
                R.id.action_delete -> {
                    adapter?.removeSelected()
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean_detail", "multi_del", null)
                    // Finishing the mode triggers onDestroyActionMode, which clears the selection
                    // and restores the clean button.
                    mode.finish()
                    handled = true
                }
            }
            return handled
        }

        /**
         * Set [MireRiaAdapter.actionMode] to null and clear selected items
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            val adapter = adapter
            if (adapter != null) {
                adapter.actionMode = null
                adapter.selectedPositions.clear()
                // The clean button comes back only while items remain, so an emptied list leaves
                // it hidden. binding may be null here once the view is destroyed.
                if (adapter.data.size > 0) binding?.btnClean?.visibility = View.VISIBLE
            }
        }
    }
}
