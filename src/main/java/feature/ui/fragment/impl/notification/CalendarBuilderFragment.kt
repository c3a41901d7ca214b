/*
 * Lets the user pick a day for a notification from three quick-date buttons (today, tomorrow, the
 * day after) or from a vertical pager of three month grids starting with the current month. Day
 * cells and quick buttons post a CommentValue carrying the chosen millis. dispatch writes that day
 * into the view model's place, rebinds the pager so the selected cell is highlighted, activates
 * the quick button whose stored millis match, and logs analytics. Behaviour splits on
 * isInStatusRange: inside it, a pick posts CommentEmptyEvent at once and the next button is
 * hidden; outside it, the next button posts CommentEmptyEvent only once place has a timestamp.
 */
package feature.ui.fragment.impl.notification

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.FragmentEvent
import app.base.BaseActivity
import app.base.BaseFragment
import feature.CalendarProvider
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.map.commands.CommentEmptyEvent
import feature.map.commands.CommentValue
import feature.db.model.Notification
import feature.ui.activity.ActivityViewModel
import feature.ui.activity.BaseFeatureModel
import ru.albetro.app.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class CalendarBuilderFragment : BaseFragment<BaseFeatureModel>(), NotificationActions {

	override val layoutId = R.layout.fragment_notification_builder_calendar
	override val modelClass = BaseFeatureModel::class.java

	/**
	 * Quick-date buttons; each stores its own day millis as a tag keyed by the layout id, which
	 * dispatch compares against every new pick.
	 */
	private var todayView: TextView? = null
	private var tomorrowView: TextView? = null
	private var tomorrow2View: TextView? = null

	/**
	 * Internal so QuickDateListener can switch the visible month page.
	 */
	internal var viewPager: ViewPager2? = null

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Throws if the activity view model is absent; every method here depends on it.
		val viewModel = BaseActivity.viewModelFor<ActivityViewModel>(this)!!

		todayView = view?.findViewById(R.id.today)
		tomorrowView = view?.findViewById(R.id.tomorrow)
		tomorrow2View = view?.findViewById(R.id.tomorrow2)

		viewPager = view?.findViewById<ViewPager2>(R.id.builder_navigation_calendar)?.apply {
			// Day cells read the selection through the Notification passed here each time they are
			// bound, so dispatch only has to notify the adapter after updating place.
			adapter = MonthAdapter(viewModel.place)
			orientation = ViewPager2.ORIENTATION_VERTICAL
		}

		// Arguments are day offsets from the provider's current date.
		todayView?.bindQuickDate(0)
		tomorrowView?.bindQuickDate(1)
		tomorrow2View?.bindQuickDate(2)

		val emptyAction = view?.findViewById<View>(R.id.emptyAction)

		with(viewModel) {
			// Inside the status range dispatch advances right after a pick, so no next button is
			// needed.
			if (isInStatusRange()) {
				emptyAction?.visibility = View.GONE
			} else {
				emptyAction?.setOnClickListener {
					val notification = BaseActivity.viewModelFor<ActivityViewModel>(this@CalendarBuilderFragment)!!.place
					// Without a chosen day the tap only shows an error dialog and does not
					// advance.
					if (notification.hasTimeStamp()) {
						EventTracker(AnalyticsEvent.rc_did_tap_next_btn).apply {
							// The value is the day without padding, the zero-padded month and the
							// four-digit year, separated by dots.
							addParam("value", String.format("%1\$te.%1\$tm.%1\$tY", notification.calendar))
							track()
						}
						CommentEmptyEvent()
								.post()
					} else {
						AlertDialog
								.Builder(context!!)
								.apply {
									setMessage(R.string.bottom_sheet_notification_builder_error_calendar)
									setPositiveButton("OK", DismissListener)
									show()
								}
					}
				}
			}
		}
	}

	override fun onPause() {
		super.onPause()
		val viewModel = BaseActivity.viewModelFor<ActivityViewModel>(this)!!

		// Tracker Screen Name
		if (!viewModel.isInStatusRange()) {
			EventTracker(ScreenName.scr_reminder_calendar)
					.track()
		}

		// as? gives null instead of throwing, and the keyboard is hidden through the content
		// view's window token.
		val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
		imm?.hideSoftInputFromWindow(activity?.findViewById<View>(android.R.id.content)?.windowToken, 0)
	}

	/**
	 * re_ events inside the status range, rc_ events otherwise; getBackAction follows the same
	 * rule.
	 */
	override fun getCancelAction(): AnalyticsEvent {
		return BaseActivity.viewModelFor<ActivityViewModel>(this)!!
				.run { if (isInStatusRange()) AnalyticsEvent.re_cancel else AnalyticsEvent.rc_cancel }
	}

	override fun getBackAction(): AnalyticsEvent {
		return BaseActivity.viewModelFor<ActivityViewModel>(this)!!
				.run { if (isInStatusRange()) AnalyticsEvent.re_back else AnalyticsEvent.rc_back }
	}

	override fun dispatch(event: FragmentEvent, command: Any?) {
		if (command is CommentValue) {
			// Precondition: value must be a Long, otherwise the cast throws.
			val timeMillis = command.value as Long
			val viewModel = BaseActivity.viewModelFor<ActivityViewModel>(this)!!
			viewModel.place.setTimeStampDay(timeMillis)

			// Rebinds the month pages so the day cells compare against the new place.
			viewPager?.adapter?.notifyDataSetChanged()

			todayView?.run {
				val tag = getTag(R.layout.fragment_notification_builder_calendar)
				// Exact millis equality, so any pick whose millis differ from this button's tag
				// leaves it inactive.
				isActivated = tag is Long && timeMillis == tag
			}

			tomorrowView?.run {
				val tag = getTag(R.layout.fragment_notification_builder_calendar)
				isActivated = tag is Long && timeMillis == tag
			}

			tomorrow2View?.run {
				val tag = getTag(R.layout.fragment_notification_builder_calendar)
				isActivated = tag is Long && timeMillis == tag
			}

			// QuickDateListener posts with flag true and logs its own quick-date event, so this
			// calendar-date event is only sent for posts without the flag.
			if (!command.flag) {
				EventTracker(
						if (viewModel.isInStatusRange()) AnalyticsEvent.re_did_tap_cal_date
						else AnalyticsEvent.rc_did_tap_cal_date
				).apply {
					addParam(
							"value",
							String.format("%1\$te.%1\$tm.%1\$tY", viewModel.place.calendar)
					)
					track()
				}
			}

			// In the status range the next button is hidden, so the pick moves on straight away.
			if (viewModel.isInStatusRange()) {
				CommentEmptyEvent().post()
			}
		} else {
			super.dispatch(event, command)
		}
	}

	/**
	 * Builds the date pos days ahead and labels it: pos 1 and 2 fill a format string with that
	 * calendar, any other pos gets the today string. It then stores the millis as a tag for
	 * dispatch and hands the same calendar to the click listener.
	 */
	private fun TextView.bindQuickDate(pos: Int) {
		val calendar = CalendarProvider.getCalendar().apply {
			add(Calendar.DATE, pos)
		}

		val timeMillis = calendar.timeInMillis
		var text = when (pos) {
			1 -> String.format(resources.getString(R.string.bottom_sheet_notification_builder_calendar_next), calendar)
			2 -> String.format(resources.getString(R.string.bottom_sheet_notification_builder_calendar_next_2), calendar)
			else -> resources.getString(R.string.bottom_sheet_notification_builder_calendar_today)
		}

		setText(text)
		setTag(R.layout.fragment_notification_builder_calendar, timeMillis)
		setOnClickListener(QuickDateListener(this, calendar, timeMillis, this@CalendarBuilderFragment, pos))
	}

	internal class MonthViewHolder(parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.view_calendar_month, parent, false)) {

		val daysList: RecyclerView = itemView.findViewById(R.id.calendarDaysList)!!
		val monthLabel: TextView = itemView.findViewById(R.id.monthLabel)!!

		init {
			// Seven columns, one per weekday, so each grid row is a week.
			daysList.layoutManager = GridLayoutManager(parent.context, 7)
		}

	}

	internal class DayViewHolder(parent: ViewGroup) : androidx.recyclerview.widget.RecyclerView.ViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.view_calendar_day, parent, false))

	/**
	 * days holds one millis value per cell, with Long.MIN_VALUE marking leading padding; startDate
	 * is today's millis on the first page and Long.MIN_VALUE on the others.
	 */
	internal class DayAdapter(
			private val selection: Notification,
			private val days: ArrayList<Long>,
			private val startDate: Long
	) : androidx.recyclerview.widget.RecyclerView.Adapter<DayViewHolder>() {

		companion object {
			@SuppressLint("SimpleDateFormat")
			private val dayFormat = SimpleDateFormat("d")
		}

		override fun getItemCount(): Int = days.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder = DayViewHolder(parent)

		override fun onBindViewHolder(holder: DayViewHolder, position: Int) {

			val timeStamp = days[position]

			(holder.itemView as TextView).run {
				// Padding cells show blank text.
				val dayTitle = if (timeStamp == Long.MIN_VALUE) "" else dayFormat.format(timeStamp)
				text = dayTitle
				// A cell counts as selected only when it equals place's midnightMillis exactly.
				val todayActivated = timeStamp == selection.midnightMillis
				var disabled = true
				isActivated = todayActivated

				// Today's cell, when not selected, is bold in the primary colour. On later pages
				// startDate is MIN_VALUE, so padding cells land here too, which is why the
				// listener check below also excludes MIN_VALUE.
				if (!isActivated && startDate == timeStamp) {
					setTypeface(null, Typeface.BOLD)
					setTextColor(ContextCompat.getColor(context, R.color.Primary_500))
					disabled = false
				} else if (timeStamp < startDate) {
					disabled = true
					setTypeface(null, Typeface.NORMAL)
					setTextColor(AppCompatResources.getColorStateList(context, R.color.No_Accent_700))
				} else {
					setTypeface(null, if (isActivated) Typeface.BOLD else Typeface.NORMAL)
					setTextColor(AppCompatResources.getColorStateList(context, R.color.text_main))
					disabled = false
				}

				// Padding cells and past days get no listener, and a recycled cell drops the one it had.
				if (!disabled && timeStamp != Long.MIN_VALUE) {
					setOnClickListener {
						CommentValue(timeStamp).post()
					}
				} else {
					setOnClickListener(null)
				}
			}

		}

	}

	internal class MonthAdapter(private val selection: Notification) : androidx.recyclerview.widget.RecyclerView.Adapter<MonthViewHolder>() {

		/**
		 * The pages are the current month and the next two.
		 */
		override fun getItemCount(): Int = 3

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder = MonthViewHolder(parent)

		@SuppressLint("SetTextI18n", "DefaultLocale")
		override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {

			val calendar = CalendarProvider.getCalendar()
			// Only the first page has past days to disable; on other pages MIN_VALUE leaves no
			// cell below it.
			val startDate = if (position == 0) calendar.timeInMillis else Long.MIN_VALUE
			// The month shift comes first and then day 1 is set, keeping today's clock time, so
			// every cell shares that time and today's cell equals startDate.
			calendar.add(Calendar.MONTH, position)
			calendar.set(Calendar.DAY_OF_MONTH, 1)

			val month = monthFormat.format(calendar.timeInMillis)

			// When the label, lowercased, already shows this month, the existing grid is only
			// refreshed for a new selection instead of being rebuilt.
			if (month == holder.monthLabel.text.toString().lowercase()) {
				holder.daysList.adapter?.notifyDataSetChanged()
			} else {
				// Capitalises the first letter of the formatted month.
				holder.monthLabel.text = month.substring(0, 1).uppercase() + month.substring(1)

				// Capacity 42 covers six rows of seven.
				val days = ArrayList<Long>(42)

				// empty cells before the first day of the month
				var emptyDays = calendar.get(Calendar.DAY_OF_WEEK) - 1
				// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and the loop adds one cell fewer
				// than emptyDays, so weeks start on Monday: a month starting Monday gets 0 padding
				// cells, Tuesday gets 1, Sunday maps to 7 and gets 6.
				if (emptyDays == 0) {
					emptyDays = 7
				}

				while (--emptyDays > 0) {
					days.add(Long.MIN_VALUE)
				}

				val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

				// Each cell is the previous one plus a day, for example 30 cells for a 30-day
				// month.
				for (day in 0 until maxDays) {
					days.add(calendar.timeInMillis)
					calendar.add(Calendar.DAY_OF_MONTH, 1)
				}

				holder.daysList.adapter = DayAdapter(selection, days, startDate)
			}

		}

		companion object {
			@SuppressLint("SimpleDateFormat")
			private val monthFormat = SimpleDateFormat("LLLL yyyy")
		}
	}

}
