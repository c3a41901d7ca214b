/*
 * Lets the user pick how long before an entry's time a notification fires, and whether it also
 * goes to the calendar. onViewCreated binds the views and the calendar switch. onResume builds one
 * row per NotifyInterval that still fits before the entry, and wires the rows and the confirm
 * button. Taps move the highlight held in selectedView, and saveSelection writes the matching
 * interval to the activity model's place. needsRebuild keeps the rows across a permission request,
 * and dispatch passes the permission answer back to the switch.
 */
package feature.ui.fragment.impl.notification

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import app.FragmentEvent
import app.action.PermissionRequest
import app.base.BaseActivity
import app.base.BaseFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import feature.db.model.NotifyInterval
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.map.commands.CommentEmptyEvent
import feature.map.commands.CalendarPermissionAnswer
import feature.pref.BadgeKey
import feature.ui.activity.ActivityViewModel
import feature.ui.activity.BaseFeatureModel
import ru.albetro.app.R
import storage.prefs.local.PrefStore

internal class NotificationFragment : BaseFragment<BaseFeatureModel>(), NotificationActions {

    override val layoutId: Int = R.layout.fragment_notification_builder_timelag

    override val modelClass: Class<BaseFeatureModel> = BaseFeatureModel::class.java

    /**
     * Both actions pick their event by the activity model's isInStatusRange flag; the !! makes a
     * missing activity model throw.
     */
    override fun getCancelAction(): AnalyticsEvent
        = if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) AnalyticsEvent.re_cancel else AnalyticsEvent.rn_cancel

    override fun getBackAction(): AnalyticsEvent
        = if (BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) AnalyticsEvent.re_back else AnalyticsEvent.rn_back

    /**
     * Row container and hint text, bound in onViewCreated and null before it.
     */
    private var optionGroup: LinearLayout? = null
    private var hintView: TextView? = null
    /**
     * Row last highlighted; its id is the chosen interval's millis, which findSelectedOption reads
     * back.
     */
    private var selectedView: View? = null
    /**
     * Set while a calendar permission request is out, so onDestroyView keeps the rows and the
     * selection; onResume clears it.
     */
    private var needsRebuild = false

    /**
     * Stores the highlighted interval on the model's place if one matches, then posts
     * CommentEmptyEvent even when nothing was stored.
     */
    private fun saveSelection() {
        findSelectedOption()?.run {
            BaseActivity.viewModelFor<ActivityViewModel>(this@NotificationFragment)?.place?.setNotifyFor(this)
        }
        CommentEmptyEvent().post()
    }

    /**
     * Compares the row id, widened to Long, with each interval's millis; null when no row is
     * selected or no interval matches.
     */
    private fun findSelectedOption(): NotifyInterval? {
        return NotifyInterval.values().find { interval -> selectedView?.let { it.id.toLong() == interval.millis } ?: false }
    }

    override fun onDestroyView() {
        // Emptying the group here is what makes the next onResume rebuild the rows.
        if (!needsRebuild) {
            selectedView = null
            optionGroup?.removeAllViews()
        }
        super.onDestroyView()
    }

    @SuppressLint("InflateParams")
    override fun onResume() {
        super.onResume()
        //hide keyboard, if shown
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                activity?.findViewById<View>(android.R.id.content)?.windowToken, 0
        )
        // The screen event is sent only outside the status range.
        if (!BaseActivity.viewModelFor<ActivityViewModel>(this)!!.isInStatusRange()) {
            EventTracker(ScreenName.scr_reminder_notify).send()
        }
        // Builds only into an empty group: a resume with the rows kept (the view stayed, or a
        // permission request was out) adds no duplicate rows.
        if (optionGroup?.childCount == 0) {
            BaseActivity.viewModelFor<ActivityViewModel>(this)?.let { model ->
                val deltaToNow = model.place!!.timeStumpEntry - System.currentTimeMillis()
                // With under one hour left no interval is offered, only the hint: a past entry
                // (negative delta) gets the timeout text, otherwise the no-time text. An entry 30
                // minutes ahead gives 1,800,000, which is under 3,600,000, so the no-time text
                // shows.
                if (deltaToNow < 60 * 60 * 1000) {
                    hintView?.run {
                        setText(
                                if (deltaToNow < 0) R.string.bottom_sheet_notification_builder_error_timeout
                                else R.string.bottom_sheet_notification_builder_error_no_time
                        )
                        visibility = View.VISIBLE
                    }
                } else {
                    hintView?.visibility = View.GONE
                    val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = resources.getDimensionPixelOffset(R.dimen.margin_radio_bottom)
                    }
                    val inflater = LayoutInflater.from(context)
                    // A row is added only for intervals strictly shorter than the time left: with
                    // the entry 2 hours ahead (7,200,000 ms), an interval of exactly 7,200,000 ms
                    // gets no row.
                    optionGroup?.let { group ->
                        NotifyInterval.values().forEach { interval ->
                            if (deltaToNow - interval.millis > 0L) {
                                // Inflated without a parent; the shared params with the bottom
                                // margin are applied by addView.
                                val view = inflater.inflate(R.layout.view_radio_item, null, false)
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        EventTracker(AnalyticsEvent.rn_did_tap_time_btn).send()
                                        // Inside the status range a tap logs the interval's label
                                        // and saves at once. Outside it, a tap only moves the
                                        // highlight, and saving waits for the emptyAction button.
                                        if (model.isInStatusRange()) {
                                            EventTracker(AnalyticsEvent.re_notify_confirm).apply {
                                                addParam("value", group.resources.getString(interval.labelRes))
                                                send()
                                            }
                                            selectedView = v
                                            saveSelection()
                                        } else {
                                            highlightOption(false, selectedView)
                                            highlightOption(true, v)
                                        }
                                    }
                                })
                                view.findViewById<TextView>(android.R.id.text1)?.setText(interval.labelRes)
                                // The view id carries the interval, so findSelectedOption and the
                                // restore below can find the row.
                                view.id = interval.millis.toInt()
                                group.addView(view, params)
                            }
                        }
                        //retrieve previously saved selection
                        val prevSelectedId = model.place!!.notify?.run { millis.toInt() }
                        // Highlights the saved interval's row, or the first row when nothing is
                        // saved. If that row does not exist, the view is null and selectedView
                        // ends up null.
                        highlightOption(true, if (prevSelectedId == null) group.getChildAt(0) else group.findViewById(prevSelectedId))
                    }
                }
                // The confirm button is wired on both branches, so it can be tapped with no row
                // built; findSelectedOption then gives null, the event value is "null" and nothing
                // is stored.
                view?.findViewById<View>(R.id.emptyAction)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            EventTracker(AnalyticsEvent.rn_did_tap_next_btn).apply {
                                addParam("value", findSelectedOption()?.let { selected ->
                                    it.resources.getString(selected.labelRes)
                                } ?: "null")
                                send()
                            }
                            saveSelection()
                        }
                    })
                    // Hidden in the status range, where a row tap already saves.
                    if (model.isInStatusRange()) {
                        it.visibility = View.GONE
                    }
                }
            }
        }
        // Cleared on every resume, whether or not the rows were rebuilt.
        needsRebuild = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        optionGroup = view.findViewById(R.id.group)
        hintView = view.findViewById(R.id.hint)

        view.findViewById<SwitchMaterial>(R.id.useCalendar)?.let {
            // The cast requires the stored preference to be a Boolean.
            it.isChecked = PrefStore.get(BadgeKey.NotificationCalendar) as Boolean
            // Without WRITE_CALENDAR the switch is forced back off and the permission is
            // requested, and the answer comes back through dispatch. With the permission, the new
            // state is logged and stored.
            it.setOnCheckedChangeListener { buttonView, isChecked ->
                if (ContextCompat.checkSelfPermission(it.context!!, Manifest.permission.WRITE_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED) {
                    it.isChecked = false
                    needsRebuild = true
                    PermissionRequest(Manifest.permission.WRITE_CALENDAR).request()
                } else {
                    EventTracker(if (isChecked) AnalyticsEvent.rn_calendar_on else AnalyticsEvent.rn_calendar_off).send()
                    PrefStore.put(BadgeKey.NotificationCalendar, isChecked)
                }
            }
        }
    }

    override fun dispatch(event: FragmentEvent, data: Any?) {
        // CalendarPermissionAnswer carries the prompt's answer; position 0 means
        // allowed.
        if (data is CalendarPermissionAnswer) {
            EventTracker(AnalyticsEvent.rn_did_answer_calendar_access).apply {
                addParam(if (data.position == 0) "is_allowed" else "is_not_allowed", null)
                send()
            }
            // An allowed answer clicks the switch, which toggles it and runs the change listener
            // again; that run stores the new state once the permission check passes.
            if (data.position == 0) {
                view?.findViewById<View>(R.id.useCalendar)?.performClick()
            }
        } else {
            // Any other data goes to the base handling.
            super.dispatch(event, data)
        }
    }

    /**
     * Gives bold text and a check icon when highlighted, plain text and no icon otherwise. Only
     * highlighting updates selectedView, so clearing a row leaves it set until another row is
     * highlighted.
     */
    private fun highlightOption(highlighted: Boolean, option: View?) {
        option?.findViewById<TextView>(android.R.id.text1)?.setTypeface(null, if (highlighted) Typeface.BOLD else Typeface.NORMAL)
        option?.findViewById<ImageView>(android.R.id.icon)?.run {
            setImageDrawable(if (highlighted) (AppCompatResources.getDrawable(context, R.drawable.ic_check_2)) else null)
        }
        if (highlighted) {
            selectedView = option
        }
    }
}
