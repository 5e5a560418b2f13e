/*
 * Shows a list of notifications from SystemHiderViewModel and lets the user leave the screen.
 * onCreateView inflates the layout and binds each child view by hand, failing with the id of the
 * first view it cannot find. onResume starts the view model's data load at most once, and only
 * from Oreo on. onViewCreated sets up the toolbar and list and observes the notifications and
 * loading state. Back presses and the toolbar close icon both go through closeSystemHider, which
 * logs an event and may show an interstitial ad before navigating up.
 */
package co.jalvanor.ncleaner.ui.hider

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdConfigs
import app.ads.InterstitialAdViewModel
import app.compat.getAppRepository
import app.dispatch.CallbackDispatcher
import ads.TraceEnter
import ads.TraceEnd
import analytics.Analytics
import base.BaseFragment
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.views.WrapLinearLayoutManager
import databinding.SystemHiderBinding
import hider.SystemHiderViewModel
import hider.loadData
import kotlinx.coroutines.launch
import layouts.ToolbarBinding
import settings.JunkCleanSettings
import app.util.ListenerAdapter
import app.util.AppIcons

class SystemHiderFragment : BaseFragment() {

  companion object {
    const val ZERO_INDEX = 0
  }

  override val layoutId = R.layout.fragment_system_hider

  /**
   * Renames the generated getter so it does not clash on the JVM with the explicit
   * getHiderViewModel function below.
   */
  @get:JvmName("hiderViewModelValue")
  private val hiderViewModel: SystemHiderViewModel by viewModels(ownerProducer = { this }) {
    getAppRepository()
  }

  /**
   * Scoped to the activity, so ad state is shared with other fragments of the same activity.
   */
  private val adViewModel: InterstitialAdViewModel by activityViewModels {
    getAppRepository()
  }

  /**
   * Non-null only between onCreateView and onDestroyView; view callbacks rely on that window.
   */
  var binding: SystemHiderBinding? = null

  fun getHiderViewModel(): SystemHiderViewModel = hiderViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Tied to this fragment's lifecycle, so while it is active the back press runs
    // closeSystemHider instead of the default pop.
    requireActivity().onBackPressedDispatcher.addCallback(this) {
      closeSystemHider()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val activity = requireActivity()
    // Forces HiderTheme's attributes over the activity theme before inflation, so the inflated
    // views pick them up.
    activity.theme.applyStyle(R.style.HiderTheme, true)
    if (AppIcons.isLollipopOrLater()) {
      activity.window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.junk_clean_progress)
    }
    val view = inflater.inflate(R.layout.fragment_system_hider, container, false)
    // Binds every required child view; the first missing one is reported by its id.
    var missingId = R.id.empty
    // missingId is updated before each lookup, so when a lookup returns null it already holds that
    // view's id.
    val header = app.util.AppUtils.findViewInTree<View>(view, R.id.empty) as RelativeLayout?
    if (header != null) {
      missingId = R.id.empty_image
      val headerIcon = app.util.AppUtils.findViewInTree<View>(view, R.id.empty_image) as ImageView?
      if (headerIcon != null) {
        missingId = R.id.empty_text
        val headerText = app.util.AppUtils.findViewInTree<View>(view, R.id.empty_text) as TextView?
        if (headerText != null) {
          missingId = R.id.heads_up_tip
          val card = app.util.AppUtils.findViewInTree<View>(view, R.id.heads_up_tip) as CardView?
          if (card != null) {
            missingId = R.id.include_appbar
            val toolbarView = app.util.AppUtils.findViewInTree<View>(view, R.id.include_appbar)
            if (toolbarView != null) {
              val toolbarInclude = ToolbarBinding.bind(toolbarView)
              missingId = R.id.list
              val recycler = app.util.AppUtils.findViewInTree<View>(view, R.id.list) as RecyclerView?
              if (recycler != null) {
                missingId = R.id.loading
                val progress = app.util.AppUtils.findViewInTree<View>(view, R.id.loading) as ProgressBar?
                if (progress != null) {
                  missingId = R.id.text2
                  val text2 = app.util.AppUtils.findViewInTree<View>(view, R.id.text2) as TextView?
                  if (text2 != null) {
                    // Assumes the layout's root view is a RelativeLayout; any other root type
                    // throws ClassCastException here.
                    val root = view as RelativeLayout
                    binding = SystemHiderBinding(root, header, headerIcon, headerText, card,
                      toolbarInclude, recycler, progress, text2)
                    return root
                  }
                }
              }
            }
          }
        }
      }
    }
    // For example, if the list view is absent, missingId is R.id.list and the message names that
    // resource.
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Drops the view references so the destroyed view hierarchy is not held until the next
    // onCreateView.
    binding = null
  }

  override fun onResume() {
    super.onResume()
    val viewModel = getHiderViewModel()
    // Starts loading only once.
    if (viewModel.loadStarted.value != true && AppIcons.isOreoOrLater()) {
      // Set before launching, so a second onResume before loadData finishes does not start
      // another load.
      viewModel.loadStarted.value = true
      // Runs in the view model's scope, so the load continues across view recreation and is
      // cancelled only when the view model is cleared.
      viewModel.viewModelScope.launch {
        viewModel.loadData()
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Safe to assert because onCreateView either sets binding or throws.
    val binding = this.binding!!
    binding.toolbarInclude.toolbar.apply {
      setTitle(R.string.system_hider_activity_title)
      setNavigationIcon(R.drawable.ic_close)
      setNavigationOnClickListener {
        closeSystemHider()
      }
    }
    binding.recycler.apply {
      layoutManager = WrapLinearLayoutManager(requireContext())
      addItemDecoration(DividerItemDecoration(requireContext(),
        DividerItemDecoration.VERTICAL))
    }
    val adapter = SystemHiderAdapter()
    binding.recycler.adapter = adapter
    adapter.setOnItemClickListener(CallbackDispatcher(this))

    // The empty-state text shows when the new list is null or empty.
    getHiderViewModel().notifications.observe(viewLifecycleOwner) {
      adapter.setNewData(it)
      binding.text2.isVisible = it.isNullOrEmpty()
    }
    // Both observers set text2's visibility, so whichever fires last decides it; after loading
    // ends, the text stays visible only when the adapter holds no items.
    getHiderViewModel().loading.observe(viewLifecycleOwner) { loading ->
      if (loading == true) {
        binding.text2.setText(R.string.sh_loading)
      } else {
        binding.text2.setText(R.string.sh_empty)
      }
      binding.progress.isVisible = loading == true
      binding.text2.isVisible = loading == true || adapter.data.isEmpty()
    }
  }

  fun closeSystemHider() {
    // Paired with the TraceEnd call at the end, which receives this start value.
    val start = TraceEnter.enter("\u21e2 ", "closeSystemHider", "[", "]")
    Analytics.Holder.INSTANCE.tracker.logEvent("system_hide_close", null, null)
    // Shows an interstitial first when the hider scene is configured, then leaves after a delay.
    if (!JunkCleanSettings.isAdFree() && AdConfigs.getIadConfig()?.scene?.contains("hider") == true &&
      adViewModel.showAds("hider")) {
      (ListenerAdapter.getInstance().handler as Handler).postDelayed({
        NavHostFragment.findNavController(this@SystemHiderFragment).navigateUp()
      }, 500L)
    } else {
      NavHostFragment.findNavController(this@SystemHiderFragment).navigateUp()
    }
    TraceEnd.log(start, "SystemHiderFragment", "closeSystemHider", "void")
  }
}
