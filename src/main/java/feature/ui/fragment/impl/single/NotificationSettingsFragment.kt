/*
 * Shows the notification settings screen as four switches backed by three Boolean flags in
 * PrefStore, plus a master switch that is checked whenever at least one flag is on. onViewCreated
 * installs the toolbar as the action bar, sets each switch from the stored flags and makes the
 * fragment the click listener of all four. onClick takes the switch's new checked state, sends an
 * on or off analytics event, and writes the matching flag. The master switch copies its state to
 * all three switches and flags, while each single switch recomputes the master from the stored
 * flags. A screen-view event is sent on every resume.
 */
package feature.ui.fragment.impl.single

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.TabModel
import app.base.BaseFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.pref.BadgeKey
import ru.albetro.app.R
import storage.prefs.local.PrefStore

class NotificationSettingsFragment :
    BaseFragment<TabModel>(), View.OnClickListener {

    override val modelClass = TabModel::class.java
    override val layoutId = R.layout.fragment_settings_notification
    private var enableAllSwitch: SwitchMaterial? = null
    private var createReminderSwitch: SwitchMaterial? = null
    private var reviewAfterSwitch: SwitchMaterial? = null
    private var reminderSwitch: SwitchMaterial? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view?.let { root ->
            root.findViewById<Toolbar>(R.id.ur_id_activity_toolbar)?.let { toolbar ->
                val appCompatActivity = activity as? AppCompatActivity

                if (appCompatActivity != null) {
                    appCompatActivity.setSupportActionBar(toolbar)
                    // The `!!` relies on setSupportActionBar having just installed an action bar
                    // for this toolbar.
                    appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                    appCompatActivity.supportActionBar!!.setHomeButtonEnabled(true)

                }
            }

            // Each `!!` requires the layout to contain the id, and each `as Boolean` throws
            // ClassCastException if PrefStore holds anything else under that key. The master
            // starts checked if any one flag is true; for example, only NotificationReminder on
            // still gives a checked master.
            enableAllSwitch = root.findViewById<SwitchMaterial>(R.id.enableAll)!!.apply {
                val enableAllCheck = if (PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationCreateComment) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationReminder) as Boolean
                )
                    true
                else
                    false

                isChecked = enableAllCheck
                setOnClickListener(this@NotificationSettingsFragment)
            }

            createReminderSwitch = root.findViewById<SwitchMaterial>(R.id.createReminder)!!.apply {
                isChecked = PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean
                setOnClickListener(this@NotificationSettingsFragment)
            }

            reviewAfterSwitch = root.findViewById<SwitchMaterial>(R.id.reviewAfter)!!.apply {
                isChecked = PrefStore.get(BadgeKey.NotificationCreateComment) as Boolean
                setOnClickListener(this@NotificationSettingsFragment)
            }

            reminderSwitch = root.findViewById<SwitchMaterial>(R.id.reminder)!!.apply {
                isChecked = PrefStore.get(BadgeKey.NotificationReminder) as Boolean
                setOnClickListener(this@NotificationSettingsFragment)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker(ScreenName.scr_notification_setup).send()
    }

    override fun onClick(v: View?) {

        // A switch toggles itself before its click listener runs, so isChecked is already the new
        // state; any view that is not a SwitchMaterial is treated as off.
        val newState = when (v) {
            is SwitchMaterial -> v.isChecked
            else              -> false
        }

        val id = v?.id

        when (id) {

            // Setting isChecked in code does not fire the click listener, so updating the three
            // child switches here does not re-enter onClick.
            R.id.enableAll -> {
                EventTracker(
                    if (newState) AnalyticsEvent.ns_all_on
                    else AnalyticsEvent.ns_all_off
                ).send()
                // reminder
                createReminderSwitch?.isChecked = newState
                PrefStore.put(BadgeKey.NotificationCreateReminder, newState)
                reviewAfterSwitch?.isChecked = newState
                PrefStore.put(BadgeKey.NotificationCreateComment, newState)
                reminderSwitch?.isChecked = newState
                PrefStore.put(BadgeKey.NotificationReminder, newState)
            }
            R.id.createReminder -> {
                EventTracker(
                    if (newState) AnalyticsEvent.ns_create_remind_on
                    else AnalyticsEvent.ns_create_remind_off
                ).send()
                // The flag is written before the master is recomputed, so the OR below sees the
                // new value. Turning this switch off while another flag is on keeps the master
                // checked; turning off the last one unchecks it.
                PrefStore.put(BadgeKey.NotificationCreateReminder, newState)
                enableAllSwitch?.isChecked = newState ||
                        PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationCreateComment) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationReminder) as Boolean
            }

            R.id.reviewAfter -> {
                EventTracker(
                    if (newState) AnalyticsEvent.ns_review_after_visit_on
                    else AnalyticsEvent.ns_review_after_visit_off
                ).send()
                // Same order as above: store first, then derive the master from all three flags.
                PrefStore.put(BadgeKey.NotificationCreateComment, newState)
                enableAllSwitch?.isChecked = newState ||
                        PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationCreateComment) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationReminder) as Boolean
            }

            R.id.reminder -> {
                EventTracker(
                    if (newState) AnalyticsEvent.ns_notify_remind_on
                    else AnalyticsEvent.ns_notify_remind_off
                ).send()
                // Same order as above: store first, then derive the master from all three flags.
                PrefStore.put(BadgeKey.NotificationReminder, newState)
                enableAllSwitch?.isChecked = newState ||
                        PrefStore.get(BadgeKey.NotificationCreateReminder) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationCreateComment) as Boolean ||
                        PrefStore.get(BadgeKey.NotificationReminder) as Boolean
            }
        }
    }
}
