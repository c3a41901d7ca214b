/*
 * Hosts the history screen: a tab bar switches a nested NavController between the views and marks
 * destinations, and a button opens ClearHistoryDialog. The tab listener is added in onViewCreated
 * and removed in onDestroyView. The controller is only found in onActivityCreated, so tab
 * selections before then do nothing. Screen, tab-switch and search-count events go to analytics.
 */
package feature.ui.fragment.impl.root

import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.FragmentEvent
import app.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import feature.analytics.map.SearchCountChange
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.ui.activity.BaseFeatureModel
import feature.dialog.ClearHistoryDialog
import ru.albetro.app.R

class HistoryRoot : BaseFragment<BaseFeatureModel>(), TabLayout.OnTabSelectedListener {

	override val modelClass: Class<BaseFeatureModel> = BaseFeatureModel::class.java

	override val layoutId: Int = R.layout.fragment_history_root

	private var tabLayout: TabLayout? = null

	override fun onViewCreated(view: View, bundle: Bundle?) {
		super.onViewCreated(view, bundle)
		tabLayout = view.findViewById(R.id.tabs)
		tabLayout?.addOnTabSelectedListener(this)
		view.findViewById<View?>(R.id.clearHistory)?.setOnClickListener { showDialog(ClearHistoryDialog()) }
	}

	override fun onTabReselected(tab: TabLayout.Tab?) {
	}

	override fun onTabUnselected(tab: TabLayout.Tab?) {
	}

	override fun onDestroyView() {
		tabLayout?.removeOnTabSelectedListener(this)
		super.onDestroyView()
	}

	private var navController: NavController? = null

	override fun onActivityCreated(bundle: Bundle?) {
		super.onActivityCreated(bundle)
		activity?.let {
			navController = Navigation.findNavController(it, R.id.history_host_fragment)
		}
	}

	/**
	 * Position 1 opens the marks destination; any other position or a null tab opens the views
	 * destination. Each branch logs its own switch event before navigating.
	 */
	override fun onTabSelected(tab: TabLayout.Tab?) {
		navController?.run {
			navigate(
				if (tab != null && tab.position == 1) {
					EventTracker(AnalyticsEvent.hist_view_sc_rate).track()
					R.id.navigation_history_mark
				} else {
					EventTracker(AnalyticsEvent.hist_rate_sc_view).track()
					R.id.navigation_history_view
				}
			)
		}
	}

	override fun onStart() {
		super.onStart()
		EventTracker(ScreenName.scr_history).track()
	}

	/**
	 * For a SearchCountChange, count 0 logs a views tap and 1 a marks tap, while other counts log
	 * nothing; all other data goes to the base class.
	 */
	override fun dispatch(o: FragmentEvent, data: Any?) {
		if (data is SearchCountChange) {
			(when (data.count) {
				0 -> AnalyticsEvent.plhy_did_tap_views
				1 -> AnalyticsEvent.plhy_did_tap_marks
				else -> null
			})?.let { EventTracker(it).track() }
		} else super.dispatch(o, data)
	}
}
