/*
 * Stores a reminder for a place as a Room entity and keeps its time stamp and lead time consistent
 * when either changes. The time stamp uses Long.MIN_VALUE for "not set" and is edited through
 * setTimeStampDay and shiftTimeStamp. Both of these call adjustNotifyFor with the new time before
 * assigning it, so notifyFor never keeps more lead time than remains. The derived properties
 * recompute from timeStumpEntry on every read. The nested NotificationScheduler keeps
 * remote-config values in memory and a timer in PrefStore; startTimer sets the timer, and
 * onAppResumed checks it and clears it.
 */
package feature.db.model

import android.util.Log
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.JsonParser
import storage.prefs.local.PrefStore
import feature.analytics.screen.CancelAlarm
import feature.analytics.screen.ScheduleAlarm
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.midnightDateCalendar
import feature.pref.BadgeKey
import feature.ui.activity.filter.PlaceIdParser
import java.util.Calendar

@Entity(tableName = "notification_builder")
data class Notification(
        var orgId: String = "",
        var timeStumpEntry: Long = Long.MIN_VALUE,
        var notifyFor: Long = 0,
        var serviceHint: String? = null,
        var comment: String? = null,
        @PrimaryKey(autoGenerate = false) var notificationId: Long = System.currentTimeMillis()) {

    fun hasTimeStamp(): Boolean {
        return timeStumpEntry != Long.MIN_VALUE
    }

    fun setTimeStampDay(newValue: Long) {
        // Same test as hasTimeStamp. With no time stamp set, the result comes from
        // midnightDateCalendar(newValue) instead of merging into an existing time.
        timeStumpEntry = if (timeStumpEntry > Long.MIN_VALUE) {
            val newDate = Calendar.getInstance()
            newDate.timeInMillis = newValue
            val calendar = this.calendar
            // Day, month and year are copied; the time of day stays that of the current time stamp.
            calendar.set(Calendar.YEAR, newDate.get(Calendar.YEAR))
            calendar.set(Calendar.DAY_OF_MONTH, newDate.get(Calendar.DAY_OF_MONTH))
            calendar.set(Calendar.MONTH, newDate.get(Calendar.MONTH))
            // Runs against the merged time before timeStumpEntry is assigned, so the lead time is
            // checked for the new date.
            if (notifyFor > 0) {
                adjustNotifyFor(calendar.timeInMillis)
            }
            calendar.timeInMillis
        } else {
            val calendar = midnightDateCalendar(newValue)
            calendar.timeInMillis
        }
    }


    /**
     * A new Calendar is built on each read, so changes to it are lost unless its timeInMillis is
     * assigned back, as setTimeStampDay does.
     */
    val calendar: Calendar get() {
        val result = Calendar.getInstance()
        result.timeInMillis = timeStumpEntry
        return result;
    }

    val midnightMillis: Long get() {
        return midnightDateCalendar(timeStumpEntry).timeInMillis
    }

    fun getTimeOfDay(): Pair<Int, Int> {
        return Pair(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
    }

    /**
     * Returns null when notifyFor is 0 or any value not listed in NotifyInterval.
     */
    val notify: NotifyInterval? get() {
        for (interval in NotifyInterval.values()) {
            if (notifyFor == interval.millis)
                return interval;
        }
        return null;
    }

    val notifyCalendar: Calendar get() {
        val result = Calendar.getInstance()
        result.timeInMillis = notifyOffset
        return result;
    }

    /**
     * This is the moment the reminder is due: a stamp at 18:00 with notifyFor of three hours gives
     * 15:00.
     */
    val notifyOffset: Long get() {
        return timeStumpEntry - notifyFor
    }

    val orgKey: PlaceIdParser get() {
        return PlaceIdParser(orgId)
    }

    /**
     * False for an unset stamp, because Long.MIN_VALUE is below any current time.
     */
    val isPending: Boolean get() {
        return System.currentTimeMillis() < timeStumpEntry
    }

    fun setNotifyFor(value: NotifyInterval) {
        notifyFor = value.millis
    }

    fun setPlace(place: String) {
        orgId = place
    }

    fun shiftTimeStamp(hourDiff: Int, minuteDiff: Int) {
        // The offsets are added to the calendar from midnightDateCalendar(timeStumpEntry), not to
        // timeStumpEntry itself; Calendar.add carries overflow, so 25 hours moves into the next
        // day.
        val calendar = midnightDateCalendar(timeStumpEntry)
        calendar.add(Calendar.HOUR_OF_DAY, hourDiff)
        calendar.add(Calendar.MINUTE, minuteDiff)
        if (notifyFor > 0) {
            adjustNotifyFor(calendar.timeInMillis)
        }
        timeStumpEntry = calendar.timeInMillis
    }

    // Picks the largest interval that still lies before the new time stamp, or 0 if none fits.
    private fun adjustNotifyFor(newTimeStamp: Long) {
        // Example: the new stamp is 5 h away and notifyFor is one day. Then delta < notifyFor, so
        // the value resets to 0, 1 h and 3 h are taken, and 6 h breaks the loop, leaving 3 h. A
        // stamp in the past leaves 0. This depends on NotifyInterval being in ascending order.
        val delta = newTimeStamp - System.currentTimeMillis()
        if (delta < notifyFor) {
            notifyFor = 0
            if (delta > 0) {
                for (interval in NotifyInterval.values()) {
                    if (delta < interval.millis) {
                        break
                    }
                    else {
                        notifyFor = interval.millis
                    }
                }
            }
        }
    }

    /**
     * Both delays stay 0 and the category list stays empty until loadRemoteConfig runs.
     */
    object NotificationScheduler {
        private var minDelayMillis: Long = 0
        private var maxDelayMillis: Long = 0
        private val orgCategories = ArrayList<String>()

        // Sends the builder notification event if the app comes back within the configured delay range.
        fun onAppResumed() {
            // Sent with the same arguments that startTimer passes to ScheduleAlarm.
            CancelAlarm(0, maxDelayMillis).send()
            val appTimeResumedLast = PrefStore.get(BadgeKey.BuilderNotifyTime1)
            if (appTimeResumedLast > 0) {
                val delay = System.currentTimeMillis() - appTimeResumedLast
                Log.e("", "appResumed " + delay)
                // Both bounds are strict. With 60 s and 600 s, a resume after 120 s sends the
                // event and one after exactly 600 s does not. With maxDelayMillis at 0, nothing
                // passes.
                if (minDelayMillis < delay && delay < maxDelayMillis) {
                    Log.e("", "appResumed " + delay + " test with[" + minDelayMillis + ";" + maxDelayMillis + "]" )
                    TypedEvent(NotificationKind.NotificationBuilder, PlaceIdParser(PrefStore.get(BadgeKey.BuilderNotifyPlaceId))).send()
                }
            }
            // Cleared whether or not the event was sent, so one startTimer yields at most one
            // event.
            PrefStore.remove(BadgeKey.BuilderNotifyTime1)
            PrefStore.remove(BadgeKey.BuilderNotifyPlaceId)
        }

        /**
         * An empty remote list or a place without search categories gives false; searchCategories
         * is not stored by Room.
         */
        fun isPlaceSupported(place: Place): Boolean {
            var result = false
            for (cat in place.searchCategories) {
                if (orgCategories.contains(cat.id)) {
                    result = true
                    break
                }
            }
            Log.e("", "entrySupported for " + place + " value=" + result)
            return result
        }

        fun loadRemoteConfig(config: FirebaseRemoteConfig) {
            // Remote values are in seconds and are multiplied into milliseconds.
            minDelayMillis = config.getLong("notification_time_1") * 1000L
            maxDelayMillis = config.getLong("notification_time_2") * 1000L
            val remoteOrgCategories = config.getString("notification_org_cat")
            // An empty string keeps the previous list. The value is parsed as a JSON array of
            // strings, and malformed JSON throws.
            if (remoteOrgCategories.isNotEmpty()) {
                orgCategories.clear()
                for (sub in JsonParser().parse(remoteOrgCategories).asJsonArray) {
                    orgCategories.add(sub.asString)
                }
            }
        }

        fun startTimer(placeId: String) {
            PrefStore.put(BadgeKey.BuilderNotifyPlaceId, placeId )
            PrefStore.put(BadgeKey.BuilderNotifyTime1, System.currentTimeMillis() )
            ScheduleAlarm(0, maxDelayMillis).send()
            Log.e("", "startTimer for " + placeId)
        }
    }

}
