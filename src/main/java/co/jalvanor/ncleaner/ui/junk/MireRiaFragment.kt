/*
 * Runs the junk-clean screen: a RecyclerView with swipe, the clean button, toolbar menu, and an
 * item adapter and a group adapter whose callbacks all go to shared handler classes keyed by an
 * integer code. Data arrives through LiveData observers on a fragment-scoped view model and an
 * activity-scoped native-ad view model, and onResume reloads it each time. After a clean, the
 * result is drawn in the MultiStateView's ERROR state. It shows a native or interstitial ad or a
 * blocked-count panel, which share the resultView field and the blocked count cached in
 * PolicyManager. Back presses go through closeCleaner, which may show an interstitial before
 * navigating up.
 */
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
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.view.ActionMode
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import app.ads.AdConfigs
import app.ads.InterstitialAdViewModel
import app.ads.NativeAdViewModel
import ads.TraceEnd
import analytics.Analytics
import base.BaseFragment
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.views.WrapLinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kennyc.view.MultiStateView
import app.util.ListenerAdapter
import app.util.AppUtils
import app.databinding.MireRiaBinding
import app.compat.getAppRepository
import app.mireria.ButtonShakeHelper
import app.mireria.ExitCountdownTimer
import app.mireria.MireRiaClickHandler
import app.mireria.MireRiaClickListener
import app.mireria.MireRiaDataObserver
import app.mireria.MireRiaRunnable
import app.mireria.MireRiaViewModel
import app.mireria.JunkItemMenuListener
import app.mireria.MireRiaSwipeCallback
import app.mireria.RemoveAdsClickListener
import logging.AppLog
import app.nativeads.NativeAdLoader
import app.policy.PolicyManager
import settings.JunkCleanSettings
import prefs.PrefsStore
import app.storage.KindDispatcher
import android.text.format.Formatter

class MireRiaFragment : BaseFragment() {

    override val layoutId: Int get() {
        return R.layout.fragment_junk_clean
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! below assumes the view
     * still exists.
     */
    @JvmField var binding: MireRiaBinding? = null
    @JvmField var adapter: MireRiaAdapter? = null
    @JvmField var groupAdapter: MireRiaGroupAdapter? = null
    @JvmField var animator: ButtonShakeHelper? = null
    /**
     * Scoped to this fragment's own ViewModelStore through
     * OwnerStoreProvider(FragmentProvider(this)), so list state lives and dies with the fragment.
     */
    val junkViewModel: MireRiaViewModel by createViewModelLazy(
        MireRiaViewModel::class,
        OwnerStoreProvider(FragmentProvider(this)),
        { getAppRepository() }
    )
    /**
     * Scoped to the activity's store, so interstitial state is shared with other fragments of the
     * same activity.
     */
    val interstitialViewModel: InterstitialAdViewModel by createViewModelLazy(
        InterstitialAdViewModel::class,
        ActivityStoreProvider(this),
        { getAppRepository() }
    )
    val nativeAdViewModel: NativeAdViewModel by createViewModelLazy(
        NativeAdViewModel::class,
        ActivityStoreSupplier(this),
        { getAppRepository() }
    )
    /**
     * Set once in onCreate; when true, showCleanResult skips the auto-close check.
     */
    var fromHome = false
    @JvmField var viewTypeMenuItem: MenuItem? = null
    /**
     * Passed as the argument of junk_clean_result_size when the result screen is built; it stays 0
     * unless something assigns it.
     */
    @JvmField var junkCount = 0L
    /**
     * Null until showCleanResultWithAd switches to the result state, so updateBlockedCount and
     * showNativeAd do nothing before then.
     */
    @JvmField var resultView: View? = null
    /**
     * Holds what showAds("result") returned; stays false when ad-free or when the config has no
     * "result" scene.
     */
    @JvmField var resultIadLoaded = false
    /**
     * While false, closeCleaner always navigates up at once without asking for an interstitial.
     */
    @JvmField var cleanerIadEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or any value other than "home" give false.
        fromHome = arguments?.getString("key_from") == "home"
        // The callback is bound to this fragment's lifecycle, so back presses reach closeCleaner
        // only while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            closeCleaner()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MireRiaBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbarTitle = R.string.junk_clean_toolbar_title
        binding!!.toolbarLayout.toolbar.apply {
            setTitle(toolbarTitle)
            setNavigationIcon(R.drawable.ic_arrow_back)
            // The integer picks which action the shared listener runs; the navigation icon uses 0
            // and the clean button uses 1.
            setNavigationOnClickListener(
                MireRiaClickListener(
                    this@MireRiaFragment,
                    0
                )
            )
            inflateMenu(R.menu.menu_junk_clean)
            // Kept so the view-type item can be changed after the menu is inflated.
            viewTypeMenuItem = menu.findItem(R.id.menuViewType)
            setOnMenuItemClickListener(
                MireRiaClickHandler(
                    this@MireRiaFragment,
                    4
                )
            )
        }
        binding!!.recyclerView.apply {
            layoutManager = WrapLinearLayoutManager(requireContext())
            addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            )
        }
        // With the preference set, animator stays null, which is why onDestroyView calls it with
        // ?.
        if (!PrefsStore.Holder.INSTANCE.getBoolean("nc_disable_clean_animation", false)) {
            animator = ButtonShakeHelper(binding!!.recyclerView)
        }
        ItemTouchHelper(MireRiaSwipeCallback(this)).apply {
            attachToRecyclerView(binding!!.recyclerView)
        }
        binding!!.btnClean.setOnClickListener(
            MireRiaClickListener(
                this,
                1
            )
        )
        // Item adapter callbacks use handler codes 0 to 3, the toolbar uses 4, and the group
        // adapter uses 5 to 8, so each code maps to exactly one source.
        adapter = MireRiaAdapter().also {
            it.itemClickListener = MireRiaClickHandler(this, 0)
            it.itemLongClickListener = MireRiaClickHandler(this, 1)
            it.setOnItemChildClickListener(MireRiaClickHandler(this, 2))
            it.setOnItemChildLongClickListener(KindDispatcher.iconLongClickListener)
            it.emptyListener = MireRiaClickHandler(this, 3)
        }
        groupAdapter = MireRiaGroupAdapter().also {
            it.setOnItemClickListener(MireRiaClickHandler(this, 5))
            it.setOnItemLongClickListener(MireRiaClickHandler(this, 6))
            it.setOnItemChildClickListener(MireRiaClickHandler(this, 7))
            it.emptyListener = MireRiaClickHandler(this, 8)
        }
        // All observers use viewLifecycleOwner, so they stop at onDestroyView, when binding
        // becomes null.
        nativeAdViewModel.nativeAdData.observe(
            viewLifecycleOwner, MireRiaDataObserver(
                this,
                0
            )
        )
        junkViewModel.viewType.observe(
            viewLifecycleOwner, MireRiaDataObserver(
                this,
                1
            )
        )
        junkViewModel.notifications.observe(
            viewLifecycleOwner, MireRiaDataObserver(
                this,
                2
            )
        )
        junkViewModel.groups.observe(viewLifecycleOwner, MireRiaDataObserver(this, 3))
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is refreshed after returning from another screen.
        junkViewModel.loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Binding is released before the animation reset; the helper holds the RecyclerView it was
        // built with.
        binding = null
        animator?.resetAnimation()
    }

    /**
     * Goes up at once unless all four checks pass: cleanerIadEnabled, not ad-free, a "cleaner"
     * scene in the interstitial config, and showAds("cleaner") returning true. Thanks to
     * short-circuit order, showAds runs only when the first three pass. For example, an ad-free
     * user never reaches it. On success, MireRiaRunnable is posted with a 500 ms delay on the
     * shared handler instead of navigating here.
     */
    fun closeCleaner() {
        val currentTimeMillis = System.currentTimeMillis()
        if (!cleanerIadEnabled || JunkCleanSettings.isAdFree() || AdConfigs.getIadConfig()?.scene?.contains(
                "cleaner"
            ) != true || !interstitialViewModel.showAds("cleaner")
        ) {
            NavHostFragment.findNavController(this).navigateUp()
        } else {
            (ListenerAdapter.getInstance().handler as Handler).postDelayed(MireRiaRunnable(this, 0), 500L)
        }
        TraceEnd.log(currentTimeMillis, "MireRiaFragment", "closeCleaner", "void")
    }

    fun showCleanResult(showIad: Boolean) {
        StringBuilder("\u21e2 ").append("showCleanResult").append("[").append(
                String.format(
                    "%s=\"%s\"",
                    "showIad",
                    showIad
                )
            ).append("]")
        val currentTimeMillis = System.currentTimeMillis()
        // A finishing activity gets only a duration log, with no state change and no ad.
        if (requireActivity().isFinishing) {
            AppLog.d("Activity is finishing. Don't show Ad.")
            AppUtils.logDurationValue(
                "MireRiaFragment",
                "showCleanResult",
                System.currentTimeMillis() - currentTimeMillis,
                "void"
            )
        } else {
            // Ad-free turns off both ads. Otherwise the native ad is always requested, and the
            // interstitial follows the caller's flag.
            if (JunkCleanSettings.isAdFree()) {
                showCleanResultWithAd(false, false)
            } else {
                showCleanResultWithAd(true, showIad)
            }
            var autoClose = false
            val currentTime = System.currentTimeMillis()
            // Coming from home never auto-closes, so the logged flag stays false.
            if (fromHome) {
                AppUtils.logDurationFlag(
                    "MireRiaFragment",
                    "checkAndAutoClose",
                    System.currentTimeMillis() - currentTime,
                    autoClose
                )
            } else {
                // Elsewhere, the nc_auto_close_app preference decides whether ExitCountdownTimer
                // starts.
                autoClose = PrefsStore.Holder.INSTANCE.getBoolean("nc_auto_close_app", false)
                if (autoClose) {
                    ExitCountdownTimer(this).start()
                }
                AppUtils.logDurationFlag(
                    "MireRiaFragment",
                    "checkAndAutoClose",
                    System.currentTimeMillis() - currentTime,
                    autoClose
                )
            }
            TraceEnd.log(currentTimeMillis, "MireRiaFragment", "showCleanResult", "void")
        }
    }

    /**
     * Draws the result screen in the ERROR state of the MultiStateView and stores that view in
     * resultView for the later helpers. Then it shows the requested ads, or the blocked-count
     * panel when neither ad is asked for.
     */
    fun showCleanResultWithAd(showNad: Boolean, showIad: Boolean) {
        StringBuilder("\u21e2 ").append("showCleanResultWithAd").append("[").append(
                String.format(
                    "%s=\"%s\"",
                    "showNad",
                    showNad
                )
            ).append(",divider ").append(
                String.format(
                    "%s=\"%s\"",
                    "showIad",
                    showIad
                )
            ).append("]")
        val currentTimeMillis = System.currentTimeMillis()
        val stateView = binding!!.multiStateView
        stateView.viewState = MultiStateView.ViewState.ERROR
        resultView = stateView.getView(MultiStateView.ViewState.ERROR)
        val sizeView = resultView?.findViewById<TextView>(R.id.tv_junk_size)
        sizeView?.text = HtmlCompat.fromHtml(
                getString(
                    R.string.junk_clean_result_size,
                    junkCount
                ), HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        val countView = resultView?.findViewById<TextView>(R.id.tv_junk_count)
        if (countView != null) {
            // Zero counts as "not loaded yet", so the cached count is filled from
            // nc_blocked_count. A stored count of 0 is read again on each call.
            if (PolicyManager.blockedCount == 0L) {
                PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
            }
            // The count text takes the blocked count and the cleaned size formatted by
            // Formatter.formatFileSize (for example 1536000 bytes becomes about "1.5 MB").
            countView.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.junk_clean_result_count,
                        PolicyManager.blockedCount,
                        Formatter.formatFileSize(requireContext(), JunkCleanSettings.getCleanedSize())
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
        }
        // With at least one ad, the blocked-count panel is left as it is. showNativeAd hides it
        // only once an ad is drawn.
        if (showNad || showIad) {
            if (showNad) {
                showNativeAd(resultView)
            }
            if (showIad) {
                val iadStartTime = System.currentTimeMillis()
                if (!JunkCleanSettings.isAdFree()) {
                    if (AdConfigs.getIadConfig()?.scene?.contains("result") == true) {
                        // Asked for only when the interstitial config lists a "result" scene; the
                        // outcome is kept in resultIadLoaded.
                        resultIadLoaded = interstitialViewModel.showAds("result")
                    }
                }
                TraceEnd.log(iadStartTime, "MireRiaFragment", "showCleanResultIad", "void")
            }
        } else {
            // No-ad path: shows the blocked-count panel and returns early with its own duration
            // log instead of TraceEnd.
            updateBlockedCount(true)
            AppUtils.logDurationValue(
                "MireRiaFragment",
                "showCleanResultWithAd",
                System.currentTimeMillis() - currentTimeMillis,
                "void"
            )
            return
        }
        TraceEnd.log(currentTimeMillis, "MireRiaFragment", "showCleanResultWithAd", "void")
    }

    /**
     * The popup is anchored to the tapped view. Its listener gets the adapter and position, so one
     * menu serves both item and group adapters.
     */
    fun showItemMenu(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        PopupMenu(requireContext(), view).apply {
            inflate(R.menu.menu_junk_item)
            setOnMenuItemClickListener(JunkItemMenuListener(adapter, position, view, this@MireRiaFragment))
            show()
        }
    }

    /**
     * true shows the rl_nad_result panel with the cached blocked count in its title, and false
     * hides it. Before resultView is set, both do nothing.
     */
    fun updateBlockedCount(visibility: Boolean) {
        val tag = resultView?.findViewById<RelativeLayout>(R.id.rl_nad_result)
        if (visibility) {
            tag?.let { 
                it.visibility = View.VISIBLE
                val countView = it.findViewById<TextView>(R.id.title)
                if (countView != null) {
                    // The blocked count is cached and loaded from preferences on first use
                    if (PolicyManager.blockedCount == 0L) {
                        PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
                    }
                    countView.text = PolicyManager.blockedCount.toString()
                }
            }
        } else {
            tag?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Same lazy load of the blocked count as the result screen, but written into the EMPTY state's
     * title.
     */
    fun showEmptyView(view: MultiStateView) {
        view.viewState = MultiStateView.ViewState.EMPTY
        val countView = view.getView(MultiStateView.ViewState.EMPTY)?.findViewById<TextView>(R.id.title)
        if (countView != null) {
            if (PolicyManager.blockedCount == 0L) {
                PolicyManager.blockedCount = PrefsStore.Holder.INSTANCE.getLong("nc_blocked_count", 0L)
            }
            countView.text = PolicyManager.blockedCount.toString()
        }
    }

    /**
     * Runs lazily on first access of the view model; requireActivity throws if the fragment is not
     * attached by then.
     */
    private class ActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke() = fragment.requireActivity().viewModelStore
    }

    /**
     * The remove-ads listener is wired even when there is no ad. The ad view is filled only when
     * the LiveData already holds an ad and the fragment has an activity.
     */
    fun showNativeAd(view: View?) {
        val btnRemoveAds = view?.findViewById<LinearLayout>(R.id.btn_remove_ads)
        btnRemoveAds?.run {
            findViewById<TextView>(R.id.remove_ads).setOnClickListener(
                RemoveAdsClickListener(this@MireRiaFragment, this)
            )
        }
        val adView = view?.findViewById<FrameLayout>(R.id.ad_view)
        adView?.run {
            val nativeAd = nativeAdViewModel.nativeAdData.value
            nativeAd?.let { ad ->
                activity?.let {
                    // runCatching swallows failures while filling the ad. The remove-ads button
                    // fade-in and hiding of the count panel happen only if populateNativeAdView
                    // returns normally.
                    runCatching {
                        NativeAdLoader.populateNativeAdView(
                            ad,
                            it,
                            this
                        )
                        btnRemoveAds?.visibility = View.VISIBLE
                        btnRemoveAds?.startAnimation(
                            AnimationUtils.loadAnimation(
                                this@MireRiaFragment.context, android.R.anim.fade_in
                            )
                        )

                        updateBlockedCount(false)
                    }
                }
            }
        }
    }

    /**
     * Same behaviour as ActivityStoreProvider; both give the activity's ViewModelStore.
     */
    private class ActivityStoreSupplier(private val fragment: Fragment) : () -> ViewModelStore {
        override fun invoke() = fragment.requireActivity().viewModelStore
    }

    private class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
        override fun invoke() = fragment
    }

    /**
     * Asks ownerProducer for the owner on each call and returns that owner's store.
     */
    private class OwnerStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStore {
        override fun invoke() = ownerProducer().viewModelStore
    }

    /**
     * Hides the clean button while multi-select is active and brings it back at the end only if
     * the adapter still has items.
     */
    val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_junk_action_mode, menu)
            binding!!.btnClean.visibility = View.GONE
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_select_all -> {
                    adapter?.selectAll()
                    true
                }
                R.id.action_delete -> {
                    adapter?.removeSelected()
                    Analytics.Holder.INSTANCE.tracker.logEvent("junk_clean", "multi_del", null)
                    // Finishing the mode leads to onDestroyActionMode, which clears the adapter's
                    // selection after the delete.
                    mode.finish()
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            adapter?.run {
                actionMode = null
                selectedPositions.clear()
                // After deleting every item, the clean button stays hidden.
                if (data.size > 0) {
                    binding?.btnClean?.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        const val initialState = 0
    }
}
