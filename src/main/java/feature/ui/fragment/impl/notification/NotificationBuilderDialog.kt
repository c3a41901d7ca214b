/*
 * The sheet keeps only an index into the step list, and steps() builds that list again from the
 * view model's notification flag each time, so the flag decides whether there are five steps or
 * one. showStep puts one step fragment into builder_container and sets the back button. nextStep,
 * previousStep and the close button move through that index, and save ends the flow. Analytics
 * events come from whichever step fragment sits in the container, if it implements
 * NotificationActions.
 */
package feature.ui.fragment.impl.notification

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.db.PlaceRepository
import feature.db.model.Notification
import feature.ui.activity.ActivityViewModel
import ru.albetro.app.R

/**
 * Bottom sheet that leads through the reminder steps: place, day, time, how early to remind and,
 * for places that take bookings, the service. Every step posts CommentEmptyEvent when it is done,
 * and the host activity hands that on to nextStep. A notification flag of 20 to 24 (set by
 * NotificationEdit) opens only the one matching step of a stored reminder.
 *
 * After the last step the reminder held by ActivityViewModel is saved, which also schedules its
 * alarms. Closing the sheet finishes the host activity.
 */
class NotificationBuilderDialog : BottomSheetDialogFragment() {

    /**
     * An index into steps(), not a step number; it survives recreation through KEY_STEP.
     */
    private var stepIndex = 0

    /**
     * The !! throws if no ActivityViewModel is found for this fragment.
     */
    private val model: ActivityViewModel
        get() = BaseActivity.viewModelFor<ActivityViewModel>(this)!!

    /**
     * True from show until the sheet is removed, so the host does not show it twice.
     */
    fun isShowing(): Boolean = isAdded

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bs_notification_builder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.backButton)?.setOnClickListener { previousStep() }
        view.findViewById<View>(R.id.closeButton)?.setOnClickListener {
            trackStep { it.getCancelAction() }
            dismiss()
        }

        // A restored sheet keeps the step fragment the fragment manager brings back.
        if (savedInstanceState == null) {
            showStep(0)
        } else {
            // Only the index is restored, because the child fragment manager already brings back
            // the step fragment.
            stepIndex = savedInstanceState.getInt(KEY_STEP)
            updateBackButton()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_STEP, stepIndex)
    }

    /**
     * Called on the UI thread when the current step is done. The service step is skipped, and the
     * reminder saved, when the place takes no bookings.
     */
    fun nextStep() {
        // Skips calls that arrive after the sheet has been removed.
        if (!isAdded) {
            return
        }
        val steps = steps()
        // Example: in the full flow stepIndex 3 (the notify step) gives next 4, the service step,
        // and the place lookup starts. At stepIndex 4, next is 5 >= 5 and the reminder is saved. A
        // one-step list saves at once, since next 1 >= 1.
        val next = stepIndex + 1
        if (next >= steps.size) {
            save()
        } else if (steps[next] == STEP_SERVICE) {
            // The lookup answers through a callback, and the result is moved to the UI thread
            // before fragments are changed. With no activity, nothing happens.
            PlaceRepository.getPlaceById(model.place.orgId) { place ->
                activity?.runOnUiThread {
                    // A place that cannot be found is treated like one without bookings and saves
                    // at once.
                    if (place != null && Notification.NotificationScheduler.isPlaceSupported(place)) {
                        showStep(next)
                    } else {
                        save()
                    }
                }
            }
        } else {
            showStep(next)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // Back press or a tap outside the sheet counts as cancelling the current step.
        trackStep { it.getCancelAction() }
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismiss ends the host, so save sets RESULT_OK before it dismisses.
        activity?.finish()
    }

    private fun previousStep() {
        // The event is tracked before the step changes, so it comes from the step being left.
        trackStep { it.getBackAction() }
        if (stepIndex > 0) {
            showStep(stepIndex - 1)
        } else {
            // Going back from the first step closes the sheet, which also finishes the activity.
            dismiss()
        }
    }

    /**
     * Stores the reminder; the view model also adds the place to favourites and schedules the
     * alarms once the row is written.
     */
    private fun save() {
        // The result is set before dismiss because onDismiss finishes the activity.
        model.loadPlace()
        activity?.setResult(Activity.RESULT_OK)
        dismiss()
    }

    private fun steps(): List<Int> {
        val flag = model.getNotificationFlag()
        // Example: flag 22 gives listOf(22), so only NotificationFragment is shown and the next
        // step saves. Flag 0 or 25 falls outside 20..24 and gives the full list.
        return if (flag in STEP_CALENDAR..STEP_PLACE) listOf(flag)
        else listOf(STEP_PLACE, STEP_CALENDAR, STEP_TIME, STEP_NOTIFY, STEP_SERVICE)
    }

    private fun showStep(index: Int) {
        stepIndex = index
        // Any other number, STEP_PLACE included, shows the place step.
        val fragment: Fragment = when (steps()[index]) {
            STEP_CALENDAR -> CalendarBuilderFragment()
            STEP_TIME -> TimeNotificationFragment()
            STEP_NOTIFY -> NotificationFragment()
            STEP_SERVICE -> NotificationBuilderService()
            else -> NotificationPlaceFragment()
        }
        // replace keeps a single step fragment in the container, and trackStep reads that
        // fragment.
        childFragmentManager.beginTransaction()
                .replace(R.id.builder_container, fragment)
                .commit()
        updateBackButton()
    }

    private fun updateBackButton() {
        // INVISIBLE keeps the button's space, so the header does not shift between steps.
        view?.findViewById<View>(R.id.backButton)?.visibility = if (stepIndex > 0) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Nothing is tracked when the container is empty, when its fragment is not a
     * NotificationActions, or when the event is null.
     */
    private fun trackStep(event: (NotificationActions) -> AnalyticsEvent?) {
        (childFragmentManager.findFragmentById(R.id.builder_container) as? NotificationActions)?.let { step ->
            event(step)?.let { EventTracker(it).track() }
        }
    }

    companion object {
        private const val KEY_STEP = "NotificationBuilderDialog.Step"

        // The step numbers are the notification flags NotificationEdit uses to open one step.
        private const val STEP_CALENDAR = 20
        private const val STEP_TIME = 21
        private const val STEP_NOTIFY = 22
        private const val STEP_SERVICE = 23
        private const val STEP_PLACE = 24
    }
}
