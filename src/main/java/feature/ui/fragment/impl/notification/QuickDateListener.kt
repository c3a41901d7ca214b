/*
 * Handles a quick-date tap: it scrolls the pager to the date's month, logs the button text, and
 * posts the date with flag true, which keeps dispatch from also logging a calendar-date event.
 */
package feature.ui.fragment.impl.notification

import android.view.View
import android.widget.TextView
import app.base.BaseActivity
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.map.commands.CommentValue
import feature.ui.activity.ActivityViewModel
import java.util.Calendar

internal class QuickDateListener(
        private val textView: TextView,
        private val calendar: Calendar,
        private val timeMillis: Long,
        private val fragment: CalendarBuilderFragment,
        private val position: Int
) : View.OnClickListener {

	override fun onClick(v: View) {
		// An offset of 1 or 2 that lands on day 1 or 2 has crossed into next month, so page 1 is
		// shown.
		fragment.viewPager?.let { viewPager ->
			viewPager.currentItem = if (position > 0 && 3 > calendar.get(Calendar.DAY_OF_MONTH)) 1 else 0
		}

		// Tracker Quick Date
		val viewModel = BaseActivity.viewModelFor<ActivityViewModel>(fragment)!!
		EventTracker(
				if (viewModel.isInStatusRange()) AnalyticsEvent.re_did_tap_quick_date
				else AnalyticsEvent.rc_did_tap_quick_date
		).apply {
			addParam("value", textView.text)
			track()
		}

		CommentValue(timeMillis, true).post()
	}
}
