package feature.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import app.action.PermissionResult
import app.base.BaseActivity
import core.UiEvent
import feature.db.model.Notification
import feature.db.model.NotificationRecord
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.map.commands.CommentEmptyEvent
import feature.map.commands.CalendarPermissionAnswer
import feature.notification.menu.NotificationMenuSheet
import feature.ui.activity.filter.NotificationIdParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.fragment.impl.notification.NotificationBuilderDialog
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationInfo

/**
 * This class is used to show notification dialog.
 */

class NotificationBuilder : BaseActivity<ActivityViewModel>() {
    /**
     * One dialog instance lives for the whole life of the activity.
     */
    private val notificationFragment = NotificationBuilderDialog()

    override fun onResume() {
        super.onResume()

        // onResume runs on every return to the activity; this check keeps the same dialog from
        // being shown twice.
        if (!notificationFragment.isShowing()) {
            notificationFragment.show(supportFragmentManager, "NotificationBuilder")
        }
    }

    /**
     * A builder step posts CommentEmptyEvent when it is done, from any thread; the dialog moves on
     * on the UI thread. The answer to the calendar permission prompt goes to the steps as a
     * CalendarPermissionAnswer, 0 when it was allowed.
     */
    override fun handleAction(arg: UiEvent) {
        if (arg is CommentEmptyEvent) {
            runOnUiThread { notificationFragment.nextStep() }
        } else if (arg is PermissionResult) {
            val granted = arg.grantResults?.let { results ->
                results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }
            } ?: false
            CalendarPermissionAnswer(if (granted) 0 else 1).post()
        } else {
            super.handleAction(arg)
        }
    }

    //using here empty layout
    override val layoutId: Int = R.layout.activity_stub

    override val modelClass: Class<ActivityViewModel> = ActivityViewModel::class.java

    companion object {
        /**
         * Answers a TypedEvent on the UI thread of activity. NotificationBuilder opens this
         * builder: for a place id, a place or the place of a stored reminder a new reminder is made, and a
         * (NotificationIdParser, flag) pair edits one step of a stored reminder. NotificationMenu
         * shows the menu sheet for a reminder, its record or a list of reminders.
         */
        fun open(activity: AppCompatActivity, event: TypedEvent) {
            activity.runOnUiThread {
                when (event.type) {
                    NotificationKind.NotificationMenu -> NotificationMenuSheet.newInstance(event.value)
                            .show(activity.supportFragmentManager, NotificationMenuSheet::class.java.simpleName)

                    NotificationKind.NotificationBuilder -> {
                        val value = event.value
                        val extras = when (value) {
                            is PlaceIdParser -> value.serialize(null)
                            is Notification -> PlaceIdParser(value.orgId).serialize(null)
                            is NotificationRecord -> PlaceIdParser(value.notification?.orgId).serialize(null)
                            is OrganizationInfo -> PlaceIdParser(value.id).serialize(null)
                            is Pair<*, *> -> (value.first as NotificationIdParser).serialize(null).also {
                                NotificationModelParser(value.second as Int).serialize(it)
                            }
                            else -> null
                        }
                        extras?.let {
                            activity.startActivity(Intent(activity, NotificationBuilder::class.java).putExtras(it))
                        }
                    }
                }
            }
        }
    }
}
