/*
 * Builds and posts one status-bar notification per call. It makes sure the reminders channel
 * exists, derives an id from the clock, wraps the caller's intent in an immutable PendingIntent
 * keyed by that id, and posts through NotificationManager. Callers only use
 * Poster.showNotification, and no state is kept between calls apart from the channel the system
 * stores.
 */
package feature

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import ru.albetro.app.R

/**
 * Posts the app's own status-bar notifications (reminders, review requests, popups).
 */
object Notifications {

    /**
     * The system stores the channel under this id; a different id would create a new channel
     * beside the old one, with its own user settings.
     */
    private const val CHANNEL_ID = "Notifications.Reminders"

    object Poster {

        /**
         * Posts one notification whose tap starts intent. A null title falls back to the app name.
         * Each call gets its own id, so a new notification never replaces an earlier one.
         */
        fun showNotification(context: Context, title: CharSequence?, ticketText: CharSequence, intent: Intent) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist from API 26 on; creating an existing channel again is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT))
            }
            // Keeps the low 31 bits of the clock so the Int is never negative; for example a time
            // of 0x180000005 ms gives 5.
            val id = (System.currentTimeMillis() and 0x7fffffffL).toInt()
            // The request code is the notification id, so the extras of two notifications stay
            // apart.
            val pending = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // AutoCancel removes the notification once tapped; BigTextStyle lets long text expand
            // past one line.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notifications_active)
                    .setContentTitle(title ?: context.getString(R.string.app_name))
                    .setContentText(ticketText)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(ticketText))
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .build()
            manager.notify(id, notification)
        }
    }
}
