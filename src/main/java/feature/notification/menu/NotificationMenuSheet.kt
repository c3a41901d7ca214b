/*
 * Shows a bottom-sheet menu of actions for one notification or a list of them. newInstance stores
 * the id or ids, a pending flag and a mode string in the fragment arguments. onViewCreated reads
 * the mode to decide which action rows to show, and in list mode it loads the records to fill the
 * edit label. onClick tracks an analytics event, runs the chosen action through the repository and
 * navigation calls, and dismisses the sheet. The actionPending flag links onClick to onDismiss, so
 * a cancel event is tracked only when no row was tapped.
 */
package feature.notification.menu

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import feature.db.DatabaseManager
import feature.db.model.Notification
import feature.db.model.NotificationRecord
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.navigation.CommentChangeScreen
import feature.navigation.NotificationEditScreen
import feature.map.commands.RemindersChanged
import feature.ui.activity.filter.CommentModelParser
import ru.albetro.app.R
import java.util.ArrayList

/**
 * Listens for clicks on all five action rows; which rows appear depends on the mode string in the
 * arguments.
 */
class NotificationMenuSheet : BottomSheetDialogFragment(), View.OnClickListener {
    private var createReminderView: View? = null
    private var editReminderView: TextView? = null
    private var createCommentView: View? = null
    private var againReminderView: View? = null
    private var removeReminderView: View? = null

    companion object {
        /**
         * Accepts a single notification (or its record) or a list of notifications.
         */
        fun newInstance(items: Any?): NotificationMenuSheet {
            // Arguments are the only state passed in, so every later method reads the mode and ids
            // back from this Bundle.
            val fragment = NotificationMenuSheet()
            val args = Bundle()

            // A NotificationRecord is unwrapped to its notification, and `!!` throws if that is
            // null.
            if (items is NotificationRecord || items is Notification) {
                val notification =
                    if (items is NotificationRecord) items.notification!! else items as Notification
                args.putLong("NotificationMenu.KEY", notification.notificationId)
                // The pending flag is stored only in single mode; list mode never reads it.
                args.putBoolean("NotificationMenu.ACTIVE", notification.isPending)
                args.putString("NotificationMenu.TYPE", "NotificationMenu.SingleNotificationId")
            } else if (items is ArrayList<*>) {
                val ids: MutableList<Long> = ArrayList()
                for (item in items) {
                    ids.add((item as Notification).notificationId)
                }
                args.putLongArray("NotificationMenu.KEY", ids.toLongArray())
                args.putString("NotificationMenu.TYPE", "NotificationMenu.MultyNotificationsId")
            }
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Stays true until a row is clicked; onDismiss reads it to tell a cancel from a chosen action.
     */
    private var actionPending = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing false for attachToRoot leaves attaching the view to the dialog fragment.
        return inflater.inflate(R.layout.bs_notification_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The fields are nullable and used through safe calls, so an id missing from the layout
        // skips that row instead of crashing.
        createReminderView = view.findViewById(R.id.createReminder)
        editReminderView = view.findViewById(R.id.editReminder)
        createCommentView = view.findViewById(R.id.createComment)
        againReminderView = view.findViewById(R.id.againReminder)
        removeReminderView = view.findViewById(R.id.removeReminder)

        createReminderView?.setOnClickListener(this)
        editReminderView?.setOnClickListener(this)
        createCommentView?.setOnClickListener(this)
        againReminderView?.setOnClickListener(this)
        removeReminderView?.setOnClickListener(this)

        arguments?.let { args ->
            when (args.getString("NotificationMenu.TYPE")) {
                "NotificationMenu.SingleNotificationId" -> {
                    // A pending reminder offers create, edit and remove. Otherwise it offers
                    // comment, repeat and remove. Remove appears in both cases.
                    if (args.getBoolean("NotificationMenu.ACTIVE")) {
                        createReminderView?.visibility = View.VISIBLE
                        editReminderView?.visibility = View.VISIBLE
                        removeReminderView?.visibility = View.VISIBLE
                    } else {
                        createCommentView?.visibility = View.VISIBLE
                        againReminderView?.visibility = View.VISIBLE
                        removeReminderView?.visibility = View.VISIBLE
                    }
                }

                "NotificationMenu.MultyNotificationsId" -> {
                    createReminderView?.visibility = View.VISIBLE
                    editReminderView?.visibility = View.VISIBLE
                    removeReminderView?.visibility = View.VISIBLE

                    // The `!!` holds because newInstance always stores an id array in this mode.
                    DatabaseManager.NotificationRepository.getNotificationsByIds(
                        arguments?.getLongArray("NotificationMenu.KEY")!!
                    ) { notificationRecord ->
                        Handler(Looper.getMainLooper()).post {
                            // Posting to the main looper puts the label update on the main thread,
                            // whatever thread the repository callback runs on. Each callback
                            // overwrites the label with that record's notifyCalendar.
                            editReminderView?.text = String.format(
                                view.resources.getString(R.string.bottom_sheet_edit_reminder_first),
                                notificationRecord!!.notifyCalendar
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Set before dispatching, so even an unmatched view id counts as an action and suppresses
        // the cancel event.
        actionPending = false

        when (v?.id) {
            R.id.createReminder -> {
                EventTracker(AnalyticsEvent.my_plcs_act_sht_create_reminder).track()

                // Loads the notification, posts it with the NotificationBuilder kind, then
                // dismisses the sheet from inside the callback.
                val openCreateNotificationDialog = { notificationId: Long ->
                    DatabaseManager.NotificationRepository.getNotificationById(notificationId) { notification ->
                        TypedEvent(NotificationKind.NotificationBuilder, notification).post()
                        dismiss()
                    }
                }

                when (arguments?.getString("NotificationMenu.TYPE")) {
                    "NotificationMenu.SingleNotificationId" -> arguments?.getLong("NotificationMenu.KEY")?.let(openCreateNotificationDialog)
                    "NotificationMenu.MultyNotificationsId" -> {
                        // In list mode, only the first id in the array is used.
                        openCreateNotificationDialog(arguments!!.getLongArray("NotificationMenu.KEY")!![0])
                    }
                }
            }

            R.id.editReminder -> {
                // The edit event depends on the mode: list mode sends the "near" variant, and
                // single or missing mode sends the plain edit event.
                EventTracker(when (arguments?.getString("NotificationMenu.TYPE")) {
                    "NotificationMenu.SingleNotificationId" -> AnalyticsEvent.my_plcs_act_sht_edit
                    "NotificationMenu.MultyNotificationsId" -> AnalyticsEvent.my_plcs_act_sht_edit_near
                    else -> AnalyticsEvent.my_plcs_act_sht_edit
                }).track()

                // A multi-notification menu stores an id array; edit the first one
                NotificationEditScreen(
                    if (arguments?.getString("NotificationMenu.TYPE") == "NotificationMenu.MultyNotificationsId")
                        arguments?.getLongArray("NotificationMenu.KEY")?.firstOrNull() ?: 0L
                    else arguments!!.getLong("NotificationMenu.KEY")
                ).execute()
            }

            R.id.createComment -> {
                EventTracker(AnalyticsEvent.my_plcs_act_sht_add_review).track()

                // This row shows only for a single, non-pending notification, so reading KEY as a
                // single long matches what was stored.
                DatabaseManager.NotificationRepository.getNotificationById(arguments!!.getLong("NotificationMenu.KEY")) { notification ->
                    val commentModel = CommentModelParser("post")

                    // The `!!` throws if the repository returns no notification for this id.
                    CommentChangeScreen(8001, commentModel, notification!!.orgKey).execute()
                    dismiss()
                }
            }

            // Posts the same builder event as createReminder, but no analytics event is tracked
            // for this row.
            R.id.againReminder -> {
                DatabaseManager.NotificationRepository.getNotificationById(arguments!!.getLong("NotificationMenu.KEY")) { notification ->
                    TypedEvent(NotificationKind.NotificationBuilder, notification).post()
                    dismiss()
                }
            }

            R.id.removeReminder -> {
                EventTracker(AnalyticsEvent.my_plcs_act_sht_delete).track()

                // The RemindersChanged post runs only after the delete callback fires, so
                // listeners refresh against the updated data.
                val closeSheetAndRefresh = { notificationId: Long ->
                    DatabaseManager.NotificationRepository.deleteNotification(notificationId) {
                        RemindersChanged(null).post()

                        dismiss()
                    }
                }

                // In list mode, only the first id is deleted.
                when (arguments?.getString("NotificationMenu.TYPE")) {
                    "NotificationMenu.SingleNotificationId" -> arguments?.getLong("NotificationMenu.KEY")?.let(closeSheetAndRefresh)
                    "NotificationMenu.MultyNotificationsId" -> closeSheetAndRefresh(arguments!!.getLongArray("NotificationMenu.KEY")!![0])
                }
            }
        }

        // Runs on every click, including ids matched by no branch, before any repository callback
        // above has returned.
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tracks a cancel only for dismissals that no row click came before, such as a back press
        // or a swipe.
        if (actionPending) {
            EventTracker(AnalyticsEvent.my_plcs_act_sht_cancel).track()
        }

        super.onDismiss(dialog)
    }
}
