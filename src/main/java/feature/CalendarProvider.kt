/*
 * Supplies the current time either exactly or cut to the start of its day, both as
 * java.util.Calendar in the default time zone; midnightDateCalendar does the cutting for any
 * instant.
 */
package feature

import java.util.Calendar

/**
 * Source of "now" for the reminder screens and alarms.
 */
object CalendarProvider {

    /**
     * The current moment, to the millisecond.
     */
    fun get(): Calendar = Calendar.getInstance()

    /**
     * Midnight at the start of today, so calendar cells and quick dates compare equal to
     * Notification.midnightMillis of the same day.
     */
    fun getCalendar(): Calendar = midnightDateCalendar(System.currentTimeMillis())
}

/**
 * A calendar at 00:00:00.000 of the day holding timeInMillis, in the default time zone.
 */
fun midnightDateCalendar(timeInMillis: Long): Calendar {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = timeInMillis
    // HOUR_OF_DAY rather than HOUR, so an afternoon time also lands on 00:00; for example
    // 14:35:20.123 becomes 00:00:00.000 of the same date.
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar
}
