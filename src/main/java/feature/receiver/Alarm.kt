/*
 * Schedules local reminder notifications through AlarmManager and handles them when the alarm
 * broadcast arrives. AlarmIntents builds one-shot, immutable broadcast PendingIntents whose extras
 * carry a type code written by AlarmParser and, for reminders and reviews, a notification id.
 * Alarm.set cancels any equal PendingIntent before arming an RTC_WAKEUP alarm with it. On
 * delivery, onReceive reads the type back, loads the place (and for reminders the stored
 * notification) through DatabaseManager callbacks, and posts a notification through Poster whose
 * tap intent opens RootLevel with tab, city and analytics extras. A fired reminder can arm a
 * review alarm under the same id.
 */
package feature.receiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import feature.CalendarProvider
import feature.Notifications.Poster
import feature.analytics.event.AnalyticsEvent
import feature.db.DatabaseManager
import feature.db.model.Notification
import feature.pref.BadgeKey
import feature.ui.activity.RootLevel
import feature.ui.activity.filter.NotificationIdParser
import feature.ui.activity.filter.PushModelParser
import feature.ui.activity.filter.RootOpen
import feature.ui.activity.filter.SendAnalytivEventByStart
import app.BundleSerializable
import ru.albetro.app.R
import ru.albetro.data.ZoonCity
import storage.prefs.local.PrefStore
import java.util.Calendar

class Alarm : BroadcastReceiver() {
    companion object {
        /**
         * The time is wall-clock milliseconds since the epoch, because the alarm type is
         * RTC_WAKEUP, which also wakes the device when it fires.
         */
        fun set(context: Context, time: Long, pending: PendingIntent) {
            cancel(context, pending)

            val service = context.getSystemService(Context.ALARM_SERVICE)
            val am = service as AlarmManager

            // Kotlin's indexed-assignment operator turns this into am.set(RTC_WAKEUP, time,
            // pending).
            am[AlarmManager.RTC_WAKEUP, time] = pending
        }

        /**
         * Removes every alarm whose PendingIntent equals this one; if none is armed, the call
         * changes nothing.
         */
        fun cancel(context: Context, pending: PendingIntent) {
            val service = context.getSystemService(Context.ALARM_SERVICE)
            val am = service as AlarmManager

            am.cancel(pending)
        }
    }

    // Alarm types: 200 - place popup, 300 - visit reminder, 301 - review request
    object AlarmIntents {
        fun createReviewIntent(context: Context, id: Long): PendingIntent {
            // Its own action keeps it apart from the remind intent of the same id, which would
            // otherwise be the same PendingIntent (extras do not count) and be replaced by it.
            val i = Intent(context, Alarm::class.java).setAction("feature.receiver.Alarm.REVIEW")
            // The id bundle is built first and AlarmParser then adds the type to that same bundle,
            // so one Bundle carries both values.
            val mb = NotificationIdParser(id).serialize(null)
            AlarmParser(type = 301).serialize(mb)
            i.putExtras(mb)

            // The Long id is narrowed to Int for the request code, keeping only the low 32 bits;
            // for example 4294967297 becomes 1. FLAG_ONE_SHOT lets the intent be sent once, and
            // FLAG_IMMUTABLE stops the receiver's extras from being changed.
            return PendingIntent.getBroadcast(context, id.toInt(),
                i, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        /**
         * It has no action, so it matches only another remind intent (or a popup intent) that uses
         * the same request code; type 300 sends it down the reminder branch.
         */
        fun createRemindIntent(context: Context, id: Long): PendingIntent {
            val i = Intent(context, Alarm::class.java)

            val mb = NotificationIdParser(id).serialize(null)
            AlarmParser(type = 300).serialize(mb)
            i.putExtras(mb)

            return PendingIntent.getBroadcast(context, id.toInt(),
                i, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        /**
         * No notification id goes into the extras; the 200 branch reads the place id from
         * PrefStore instead.
         */
        fun createPopupIntent(context: Context, id: Int): PendingIntent {
            // Intent equality ignores extras, so a popup and a remind intent with the same numeric
            // id would count as one PendingIntent. Their ids must differ for both alarms to
            // survive.
            val i = Intent(context, Alarm::class.java)
            i.putExtras(AlarmParser(200).serialize(null))

            return PendingIntent.getBroadcast(context, id,
                                i, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)!!
        }
    }

    /**
     * type stays null until it is set or read. serialize requires it to be non-null, and the !!
     * throws if it is null.
     */
    data class AlarmParser(var type: Int? = null) : BundleSerializable {
        override fun serialize(mb: Bundle?): Bundle {
            val bundle = mb ?: Bundle()

            // readFrom looks up this same key.
            bundle.putInt("AlarmParser.Type", type!!)

            return bundle
        }
        /**
         * It returns this same instance after changing it, not a copy.
         */
        override fun load(vararg bundle: Bundle?) = readFrom(*bundle)

        /**
         * Bundles are read in order, and later ones overwrite earlier ones. A null bundle keeps
         * the current type. Bundle.getInt returns 0 for a missing key, so a non-null bundle
         * without the key sets type to 0.
         */
        fun readFrom(vararg mb: Bundle?): AlarmParser {
            mb.forEach {
                type = it?.getInt("AlarmParser.Type") ?: type
            }

            return this
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the receiver works, even with the screen
        // off; its tag is the class name.
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Alarm::class.java.name)

        wl.acquire()

        Log.e("Alarm", ">> onReceive $intent")

        // A null intent or null extras leave type null, and a bundle without the key gives 0; both
        // cases go to the else branch below.
        val alarmParam = AlarmParser().readFrom(intent?.extras)

        when (alarmParam.type) {
            200 -> {
                // The place id comes from PrefStore rather than the intent. If no place is found,
                // the callback posts nothing.
                DatabaseManager.PlaceRepository.getPlaceById(PrefStore[BadgeKey.BuilderNotifyPlaceId]) { place ->
                    place?.let {
                        // Supported places and other places get different message wording.
                        val text = if (Notification.NotificationScheduler.isPlaceSupported(place))
                            "Вы записались в ${place.name}? Создайте напоминание в приложении Venuo, и мы пришлем уведомление."
                        else
                            "Вы пойдете в ${place.name}? Создайте напоминание в приложении Venuo, и мы пришлем уведомление."
                        val open = Intent(context, RootLevel::class.java)
                        // PushModelParser, RootOpen, the last city and the analytics event all
                        // write into one bundle, which RootLevel receives as its extras.
                        open.putExtras(
                            PushModelParser(place.id).serialize(null)
                                .apply {
                                    RootOpen(R.id.menu_favorite).serialize(this)
                                    ZoonCity.loadLastCity().serialize(this)
                                    SendAnalytivEventByStart(AnalyticsEvent.lpush_create_remind)
                                        .serialize(this)
                                }
                        )

                        Poster.showNotification(context, null, ticketText = text, intent = open)
                    }
                }
            }
            else -> {
                // This id is used for the database lookup and again as the request code of the
                // follow-up review alarm.
                val id = NotificationIdParser().load(intent?.extras).id

                // The place is looked up only after the notification is loaded, through its orgId.
                DatabaseManager.NotificationRepository.getNotificationById(id) { n ->
                    DatabaseManager.PlaceRepository.getPlaceById(n!!.orgId) { p ->
                        val placeSupported = Notification.NotificationScheduler.isPlaceSupported(p!!)

                        // Only 301 is a review. Every other code, including 300, 0 and null, posts
                        // a reminder.
                        when (alarmParam.type) {
                            301 -> {
                                // The review notification is posted only when the
                                // NotificationCreateComment preference is on.
                                if (PrefStore[BadgeKey.NotificationCreateComment]) {
                                    Poster.showNotification(
                                        context,
                                        null,
                                        ticketText = "Оцените ваш вчерашний визит в ${p.name}",
                                        intent = Intent(context, RootLevel::class.java)
                                                    .putExtras(
                                                        ZoonCity.loadLastCity().serialize(null).apply {
                                                            // Unlike the reminder, the favorites tab here also
                                                            // receives the place id.
                                                            RootOpen(
                                                                R.id.menu_favorite,
                                                                p.id
                                                            ).serialize(this)
                                                            SendAnalytivEventByStart(
                                                                AnalyticsEvent.lpush_review_after_visit
                                                            ).serialize(this)
                                                        }
                                                    )
                                    )
                                }
                            }

                            else -> {
                                // The review alarm below is nested inside this check, so when
                                // reminders are off, no review is scheduled either.
                                if (PrefStore[BadgeKey.NotificationReminder]) {
                                    Poster.showNotification(
                                        context,
                                        null,
                                        ticketText = "${if (placeSupported) "Вы записаны " else "Вы решили пойти "}%1\$te %1\$tB в %1\$tR в \"%2\$s\" %3\$s".format(
                                            n.calendar, p.name, n.serviceHint ?: ""
                                        ),
                                        intent = Intent(context, RootLevel::class.java)
                                                    .putExtras(
                                                        ZoonCity.loadLastCity().serialize(null).apply {
                                                            RootOpen(R.id.menu_favorite).serialize(
                                                                this
                                                            )
                                                            SendAnalytivEventByStart(
                                                                AnalyticsEvent.lpush_notify_remind
                                                            ).serialize(this)
                                                        }
                                                    )
                                    )

                                    // Ask for a review the next day at 13:00
                                    if (PrefStore[BadgeKey.NotificationCreateComment]) {
                                        // Only the date and HOUR_OF_DAY are changed. The minute,
                                        // second and millisecond stay as CalendarProvider gave
                                        // them, so a start of 18:42:10 gives 13:42:10 the next
                                        // day.
                                        val nextReview = CalendarProvider.get()
                                        nextReview.add(Calendar.DATE, 1)
                                        nextReview.set(Calendar.HOUR_OF_DAY, 13)

                                        set(
                                            context,
                                            nextReview.timeInMillis,
                                            AlarmIntents.createReviewIntent(context, id)
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This matches the acquire at the top of onReceive.
        wl.release()
    }
}
