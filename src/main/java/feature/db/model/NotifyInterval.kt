/*
 * Lead times a reminder can use, each with a label resource. Notification.adjustNotifyFor needs
 * them listed in ascending millis order.
 */
package feature.db.model

import ru.albetro.app.R

enum class NotifyInterval(val millis: Long, val labelRes: Int) {
    NotifyForHour(1000L * 60 * 60, R.string.notification_builder_notify_for_1),
    NotifyFor3Hour(1000L * 60 * 60 * 3, R.string.notification_builder_notify_for_2),
    NotifyFor6Hour(1000L * 60 * 60 * 6, R.string.notification_builder_notify_for_3),
    NotifyForDay(1000L * 60 * 60 * 24 * 1, R.string.notification_builder_notify_for_4),
    NotifyFor2Day(1000L * 60 * 60 * 24 * 2, R.string.notification_builder_notify_for_5),
}
