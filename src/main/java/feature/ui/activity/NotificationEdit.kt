/*
 * Shows one saved reminder for editing. The view model's notification LiveData fills the date,
 * time, lead-time, comment and service rows through ReminderObserver, and placeInfo is bound into
 * the WorkHoursHolder presenter. Views, listeners and both observers are set up in onPostCreate,
 * with the observers registered after every view field is assigned. Tapping a row logs an
 * analytics event and posts a TypedEvent carrying the notification id parser and a picker id, and
 * handleAction passes TypedEvents to NotificationBuilder. onResume reloads the place, and onStop
 * writes a non-blank comment through NotificationRepository.
 */
package feature.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.base.BaseActivity
import core.UiEvent
import feature.db.model.Notification
import feature.db.model.Place
import feature.db.NotificationRepository
import feature.db.PlaceRepository
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.organization.holder.WorkHoursHolder
import ru.albetro.app.R
import java.util.Locale

/**
 * String.format in ReminderObserver is called without an explicit Locale, so month names and the
 * time follow the device default locale.
 */
@SuppressLint("DefaultLocale")
class NotificationEdit : BaseActivity<PlaceViewModel>() {
    override val layoutId = R.layout.activity_notification_edit
    override val modelClass = PlaceViewModel::class.java

    /**
     * Built in onPostCreate over the content view; the safe call in selectionObserver skips
     * binding while this is still null.
     */
    private var presenter: WorkHoursHolder<Place>? = null
    private var calendarView: TextView? = null
    private var timeView: TextView? = null
    private var timelagView: TextView? = null
    private var serviceView: TextView? = null
    private var serviceFrame: View? = null
    private var commentView: EditText? = null

    /**
     * Keeps a reference to the activity so it can write into the view fields declared above.
     */
    private val reminderObserver: Observer<Notification> = ReminderObserver(this)
    /**
     * Null places are ignored, so the presenter keeps showing the last place bound.
     */
    private val selectionObserver = Observer<Place> { it?.let { presenter?.bind(it) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    override fun onDestroy() {
        // Drops every observer this activity registered on both LiveData objects before the base
        // class tears down.
        viewModel.notification.removeObservers(this)
        viewModel.placeInfo.removeObservers(this)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The holder is reset before use; its item view logs the place-edit event and opens picker
        // 24.
        presenter = WorkHoursHolder<Place>(findViewById<View>(android.R.id.content)!!).apply {
            reset()
            itemView.setOnClickListener {
                EventTracker(AnalyticsEvent.re_plc_edit).track()
                showPicker(24)
            }
        }


        calendarView = findViewById(R.id.calendarReminder)
        timeView = findViewById(R.id.timeReminder)
        timelagView = findViewById(R.id.timelagReminder)
        serviceView = findViewById(R.id.serviceReminder)
        serviceFrame = findViewById(R.id.serviceFrame)
        commentView = findViewById(R.id.commentHintNotification)


        // The current notification is read when the button is tapped; RESULT_OK and finish run
        // only inside the repository's completion callback.
        findViewById<View>(R.id.remove)?.setOnClickListener { view ->
            EventTracker(AnalyticsEvent.re_did_tap_delete_btn).track()
            val notification = viewModel.notification.value!!

            NotificationRepository.deleteNotification(notification.notificationId) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Each row logs its own event, then opens a different picker id (20 to 23) for the same
        // reminder.
        calendarView?.setOnClickListener {
            EventTracker(AnalyticsEvent.re_date_edit).track()
            showPicker(20)
        }
        timeView?.setOnClickListener {
            EventTracker(AnalyticsEvent.re_time_edit).track()
            showPicker(21)
        }
        timelagView?.setOnClickListener {
            EventTracker(AnalyticsEvent.re_notify_edit).track()
            showPicker(22)
        }
        serviceView?.setOnClickListener {
            EventTracker(AnalyticsEvent.re_service_edit).track()
            showPicker(23)
        }

        // Registered last, so the first value delivered finds every view field already assigned.
        viewModel.notification.observe(this, reminderObserver)
        viewModel.placeInfo.observe(this, selectionObserver)
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_reminder_edit).track()
        // Runs on every return to the foreground, so placeInfo and the presenter are refreshed
        // after another screen closes.
        viewModel.loadPlace()
    }

    /**
     * Runs each time the screen stops being visible, so the comment is written on every such exit,
     * not only on finish.
     */
    override fun onStop() {
        val editText = findViewById<EditText>(R.id.commentHintNotification)
        val serviceHint = editText?.editableText
        // Only text with non-whitespace characters is logged and written; an empty or
        // all-whitespace field sends nothing to the repository.
        if (serviceHint != null && !serviceHint.isBlank()) {
            EventTracker(AnalyticsEvent.re_comment_edit).apply { addParam("value", serviceHint.toString()) }.track()
            NotificationRepository.updateNotificationText(viewModel.notificationIdParser.id, serviceHint.toString())
        }

        super.onStop()
    }

    /**
     * Fills the rows from one Notification; a null value leaves every view as it was.
     */
    private class ReminderObserver(private val edit: NotificationEdit) : Observer<Notification> {
        override fun onChanged(notification: Notification?) {
            if (notification != null) {
                val calendar = notification.calendar

                // For a calendar set to 5 March at 09:30, %1$te %1$tB gives the unpadded day and
                // full month name, such as "5 March" in an English locale, and %1$tR gives
                // "09:30".
                edit.calendarView?.text = String.format("%1\$te %1\$tB", calendar)
                edit.timeView?.text = String.format("%1\$tR", calendar)
                // With notify null the fixed fallback word is inserted; otherwise the label
                // resource of the notify option is looked up and lowercased in the default locale
                // before insertion.
                edit.timelagView?.text = String.format(
                        "Напоминание %1\$s",
                        if (notification.notify == null) "нет"
                        else edit.resources.getString(notification.notify!!.labelRes).lowercase(Locale.getDefault()))
                edit.commentView?.setText(notification.comment)
                // The place arrives in a callback, so the view changes are moved to the UI thread.
                // A place not stored (removed or not cached yet) hides the row too.
                PlaceRepository.getPlaceById(notification.orgId) { place: Place? ->
                    edit.runOnUiThread {
                        edit.serviceFrame?.apply {
                            visibility =
                                    when {
                                        // Order matters: a missing or unsupported place hides the
                                        // row even when a hint exists, a hint is written and
                                        // recoloured only for a supported place, and with no hint
                                        // the row shows with its current text.
                                        place == null || !Notification.NotificationScheduler.isPlaceSupported(place) -> View.GONE
                                        !notification.serviceHint.isNullOrBlank() -> {
                                            edit.serviceView?.setText(notification.serviceHint)
                                            edit.serviceView?.setTextColor(ContextCompat.getColor(edit, R.color.Default_900))
                                            View.VISIBLE
                                        }
                                        else -> View.VISIBLE
                                    }
                        }
                    }
                }
            }
        }
    }

    /**
     * The pickers below open the builder on one step of this reminder.
     */
    override fun handleAction(arg: UiEvent) {
        // Any TypedEvent is passed on, not only the NotificationBuilder kind that showPicker
        // posts; other events go to the base class.
        if (arg is TypedEvent) {
            NotificationBuilder.open(this, arg)
        } else {
            super.handleAction(arg)
        }
    }

    // Posts a builder event carrying the notification id parser and the picker id
    private fun showPicker(id: Int) {
        // For example, showPicker(21) posts a value of (notificationIdParser, 21).
        TypedEvent(
            type = NotificationKind.NotificationBuilder,
            value = viewModel.notificationIdParser to id)
            .track()
    }
}
