/*
 * Collects the hour and minute for a reminder in two text fields and writes them to the activity
 * model's place when the done button is tapped. onViewCreated finds the views, and
 * onActivityCreated fills the fields from the place (only in the status range) before it attaches
 * the watchers, so the prefill is not clamped or redirected. The watchers limit hours to 23 and
 * minutes to 59 and move focus between the fields while typing or deleting. onResume opens the
 * keyboard on the hours field, onPause hides it, and onDestroyView detaches the watchers.
 */
package feature.ui.fragment.impl.notification

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import app.FragmentEvent
import app.base.BaseActivity
import app.base.BaseFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.map.commands.CommentEmptyEvent
import feature.map.commands.CommentFlags
import feature.ui.activity.ActivityViewModel
import feature.ui.activity.BaseFeatureModel
import ru.albetro.app.R

@SuppressLint("SetTextI18n")
class TimeNotificationFragment : BaseFragment<BaseFeatureModel>(), NotificationActions {
    override val layoutId = R.layout.fragment_notification_builder_time
    override val modelClass = BaseFeatureModel::class.java
    /**
     * Inside the status range the re_ events are reported, otherwise the rt_ ones; getBackAction
     * and the done listener split the same way.
     */
    override fun getCancelAction(): AnalyticsEvent =
            if (activityModel.isInStatusRange()) AnalyticsEvent.re_cancel else AnalyticsEvent.rt_cancel

    override fun getBackAction(): AnalyticsEvent =
            if (activityModel.isInStatusRange()) AnalyticsEvent.re_back else AnalyticsEvent.rt_back

    // Looked up again on every access
    private val activityModel: ActivityViewModel
        get() = BaseActivity.viewModelFor<ActivityViewModel>(this)!!

    private var hoursInput: AppCompatEditText? = null
    private var minutesInput: AppCompatEditText? = null

    private var doneButton: TextView? = null
    // Set when a single character is removed from the minutes field, to jump back to the hours
    private var deleting: Boolean = false
    private val hoursWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(
            text: CharSequence?, start: Int, count: Int, after: Int
        ) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            when {
                // A third digit typed into the hours moves on to the minutes field
                before > 2 || (text?.length == 3) -> {
                    hoursInput?.apply {
                        setText(text.toString().substring(0, 2))
                        clearFocus()
                    }
                    minutesInput?.apply {
                        setText(text!!.last().toString())
                        setSelection(1)
                        requestFocus()
                    }
                }
                // An hour such as "25" becomes "23" with the cursor at the end; the nested call
                // sees "23" and does nothing.
                !text.isNullOrBlank() && text.toString().toInt() > 23 -> hoursInput?.apply {
                    setText("23")
                    setSelection(2)
                }
            }
        }
    }

    private val minutesWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}
        override fun beforeTextChanged(
                text: CharSequence?, start: Int, count: Int, after: Int
        ) {
            Log.e("", "beforeTextChanged $text $start $count $after")
            // Removing one character at index 0 with nothing inserted, such as clearing a single
            // digit with backspace, marks the change as a delete.
            if (start == 0 && count == 1 && after == 0) {
                deleting = true
            }
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            when {
                // Clamping waits for two digits, so "7" stays and "75" becomes "59".
                text != null && text.length >= 2 && text.toString().toInt() > 59 -> minutesInput?.apply {
                    setText("59")
                    setSelection(2)
                }
                else -> if (deleting) {
                    minutesInput?.clearFocus()
                    hoursInput?.apply {
                        requestFocus()
                        setSelection(this.text?.length ?: 0)
                    }
                }
            }
            // Reset after every change, so only the change marked in beforeTextChanged acts on the
            // flag.
            deleting = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hoursInput?.removeTextChangedListener(hoursWatcher)
        minutesInput?.removeTextChangedListener(minutesWatcher)
    }

    override fun onPause() {
        // Hides the keyboard using the window token of the activity's content view before the
        // fragment pauses.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as? InputMethodManager
        imm?.hideSoftInputFromWindow(activity?.findViewById<View>(
                android.R.id.content)?.windowToken, 0)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!activityModel.isInStatusRange()) {
            // The reminder-time screen is tracked only outside the status range.
            EventTracker(ScreenName.scr_reminder_time).track()
        }
        showHoursKeyboard()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val model = activityModel
        // Inside the status range the button gets the done label; the listener is attached in both
        // cases.
        doneButton?.apply {
            if (model.isInStatusRange()) {
                setText(R.string.bottom_sheet_notification_builder_done)
            }
            setOnClickListener(DoneClickListener(this, this@TimeNotificationFragment, model))
        }

        if (model.isInStatusRange()) {
            val time = model.place.getTimeOfDay()
            hoursInput?.setText(time.first.toString())
            // Minutes below 10 get a leading zero, so 5 shows as "05" and 30 as "30".
            minutesInput?.setText("${if (time.second >= 10) "" else "0"}${time.second}")
        }

        // Attached after the prefill so those setText calls do not run the clamping and focus
        // logic.
        hoursInput?.addTextChangedListener(hoursWatcher)
        minutesInput?.addTextChangedListener(minutesWatcher)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hoursInput = view.findViewById(R.id.hoursInput)
        minutesInput = view.findViewById(R.id.minutesInput)
        doneButton = view.findViewById(R.id.emptyAction)
    }

    override fun dispatch(what: FragmentEvent, arg: Any?) {
        when {
            arg is CommentFlags -> {
                // The button's parent must use RelativeLayout params for this cast;
                // CommentFlags.position becomes its bottom margin.
                val params = doneButton!!.layoutParams as RelativeLayout.LayoutParams
                params.setMargins(
                        params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        arg.position)
                doneButton!!.requestLayout()

                // Focus goes back to the hours field with the cursor at the end after 100 ms, once
                // the relayout has been requested.
                android.os.Handler().postDelayed({
                    hoursInput?.apply {
                        requestFocus()
                        setSelection(text?.length ?: 0)
                    }
                }, 100)
            }
            else -> super.dispatch(what, arg)
        }
    }

    /**
     * Holds the button only for a context for the dialog, and reads both input fields through the
     * fragment.
     */
    private class DoneClickListener(
        private val button: TextView,
        private val fragment: TimeNotificationFragment,
        private val activityModel: ActivityViewModel
        ) : View.OnClickListener {

        override fun onClick(view: View?) {
            val hoursText = fragment.hoursInput?.text.toString()
            val minutesText = fragment.minutesInput?.text.toString()

            // Both fields must be non-empty; their text is then parsed with toInt and passed to
            // shiftTimeStamp.
            if (hoursText.isNotEmpty() && minutesText.isNotEmpty()) {
                activityModel.place.shiftTimeStamp(hoursText.toInt(), minutesText.toInt())
                val analyticsAction = if (fragment.activityModel.isInStatusRange()) {
                    AnalyticsEvent.re_time_confirm
                } else {
                    AnalyticsEvent.rt_did_tap_next_btn
                }
                // The value is the text as typed, so 9 and 05 are sent as "9:05".
                EventTracker(analyticsAction).apply { addParam("value", "$hoursText:$minutesText") }.track()
                // Posting CommentEmptyEvent follows the update to the place and the analytics
                // event.
                CommentEmptyEvent().post()
            } else {
                // When a field is empty an error dialog opens; OK moves focus to the hours and
                // asks for the keyboard there.
                AlertDialog.Builder(button.context!!).apply {
                    setMessage(R.string.bottom_sheet_notification_builder_error_time).also {
                        setPositiveButton("OK") { di, _ ->
                            fragment.hoursInput?.requestFocus()
                            val imm = button.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.showSoftInput(fragment.hoursInput, InputMethodManager.SHOW_IMPLICIT)
                            di.dismiss()
                        }
                    }
                }.show()
            }
        }
    }
    /**
     * Focuses the given field and puts its cursor at a position equal to the length of the hours
     * text, then requests the keyboard for it.
     */
    private class ShowKeyboardRunnable(
            private val text: AppCompatEditText,
            private val fragment: TimeNotificationFragment) : Runnable {
        override fun run() {
            text.requestFocus()
            text.setSelection(fragment.hoursInput?.text?.length ?: 0)
            val imm = fragment.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun showHoursKeyboard() {
        hoursInput?.apply {
            // The 100 ms delay lets focus and the keyboard request run after the fragment has
            // resumed.
            android.os.Handler().postDelayed(ShowKeyboardRunnable(this, this@TimeNotificationFragment), 100)
        }
    }
}
