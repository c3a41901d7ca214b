/*
 * Sets up the process on start: preferences first, then the location service, analytics, crash
 * reporting, a fixed Russian locale, the database and remote config. Preferences come first
 * because the user-id observer and every later dispatch branch read them. After that the class
 * takes app-wide events: dispatch picks a branch by the runtime type of the payload and sends it
 * to analytics, network timing traces, rating-prompt counters kept under badge keys, or alarm and
 * calendar scheduling. Scheduling a tracked notification passes through two callbacks: the
 * database lookup hands the notification to ReminderScheduler, which may look up its place and
 * hand it to CalendarInsertHandler.
 */
package feature

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.util.Log
import app.FragmentEvent
import app.action.ErrorEvent
import app.action.UrlAction
import app.action.UrlStatus
import app.base.BaseApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import storage.prefs.local.PrefStore
import feature.analytics.EventDetails
import feature.analytics.EventTracker
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.analytics.screen.CancelAlarm
import feature.analytics.screen.ScheduleAlarm
import feature.navigation.MarkApplicationScreen
import feature.db.DatabaseManager
import feature.db.model.Notification
import feature.db.model.Notification.NotificationScheduler
import feature.db.model.Place
import feature.pref.BadgeKey
import feature.receiver.Alarm
import app.error.EmptyResult
import app.error.PlaceIds
import app.location.LocationThread
import app.location.PrefKey
import java.util.Locale
import java.util.Observer
import java.util.TimeZone
import ru.albetro.app.R

class ZoonApplication : BaseApplication() {

    /**
     * Open HTTP traces keyed by URL: an entry lives from the UrlAction that starts it until the
     * UrlStatus for the same URL removes and stops it, so at most one trace per URL is open.
     */
    private val traces: MutableMap<String, HttpMetric> =  HashMap()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()

        // Must run before anything below that reads, writes or observes preferences.
        PrefStore.setup(applicationContext, "zoon")
        LocationThread.startService(applicationContext)

        // Session timeout is 10 * 60 seconds, the same ten minutes given to Firebase Analytics
        // below as 600000 ms.
        YandexMetrica.activate(applicationContext, YandexMetricaConfig
                .newConfigBuilder(getString(R.string.appmetrica_api_key))
                .withLogs()
                .withSessionTimeout(10 * 60)
                .build())
        YandexMetrica.enableActivityAutoTracking(this)

        FirebaseApp.initializeApp(this)

        // Obtain the FirebaseAnalytics instance.
        val analytics = FirebaseAnalytics.getInstance(this)
        analytics.setSessionTimeoutDuration((10 * 60 * 1000).toLong())

        // set performance data collection
        val performance = FirebasePerformance.getInstance()
        performance.setPerformanceCollectionEnabled((true))


        // Set up Crashlytics
        val fabricBuilder = io.fabric.sdk.android.Fabric.Builder(this)
        // The kit is built with disabled(false), so crash reporting is switched on explicitly.
        fabricBuilder.kits(*arrayOf(Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build()))
        fabricBuilder.debuggable(false)
        io.fabric.sdk.android.Fabric.with(fabricBuilder.build())

        // change app locale
        val configuration = resources.configuration
        // Forces Russian on the application resources whatever the device language is.
        val locale = Locale("ru")
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)

        // Each time UserId changes to a String, crash reports and analytics are tagged with it; a
        // null or non-String value is skipped, so the last id set stays in place.
        PrefStore.observe(PrefKey.UserId, Observer { _, userId ->
            if (userId is String) {
                CrashlyticsCore.getInstance().setUserIdentifier(userId)
                FirebaseAnalytics.getInstance(this@ZoonApplication).setUserId(userId)
            }
        })


        //init db
        DatabaseManager.DatabaseInitializer.initialize(this)

        //remote config
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configBuilder = com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
        configBuilder.setMinimumFetchIntervalInSeconds(3600L)
        // Settings and defaults are applied asynchronously, and loadRemoteConfig is called right
        // away without waiting for either.
        remoteConfig.setConfigSettingsAsync(configBuilder.build())
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        NotificationScheduler.loadRemoteConfig(remoteConfig)
    }

    /**
     * Branches are tried in order and only the first type that matches runs; a payload of any
     * other type, or null, does nothing. The event argument o is not read.
     */
    override fun dispatch(o: FragmentEvent, data: Any?) {

        // Undoes what ReminderScheduler and CalendarInsertHandler set up for one notification id:
        // its remind and review alarms and, with calendar permission, its calendar rows.
        fun performTrackSchedule(eventId: Long) {
            // cancel remind and review alarms
            Alarm.cancel(this, Alarm.AlarmIntents.createRemindIntent(this, eventId))
            Alarm.cancel(this, Alarm.AlarmIntents.createReviewIntent(this, eventId))

            //check permissions
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                // This matches rows by _id, because the event and its reminder were both inserted
                // with the notification id, cut to Int, as their _id.
                val calendarEventsDeleted = contentResolver?.delete(CalendarContract.Events.CONTENT_URI, "_id LIKE ?", arrayOf(eventId.toInt().toString()))
                val remindersDeleted = contentResolver?.delete(CalendarContract.Reminders.CONTENT_URI, "_id LIKE ?", arrayOf(eventId.toInt().toString()))
                // Either count is null if contentResolver is null.
                android.util.Log.e("ZoonApplication", "cancel $calendarEventsDeleted $remindersDeleted")
            }
        }

        if (data is EventTracker) {
            data.send(this)
        } else if (data is EmptyResult) {
            // Counts launches at least 30 minutes apart. Example: prevRun 10:00 and now 10:40
            // gives 40 minutes, so LaunchCount goes up; now 10:20 does not count, but the
            // timestamp is still refreshed, so results arriving under 30 minutes apart keep
            // postponing the next count. The casts need PrefStore to return non-null Long and Int
            // values here.
            val now = System.currentTimeMillis()
            val prevRun = PrefStore.get(BadgeKey.LastRequestTimeStump) as Long
            if (now - prevRun > 30 * 60 * 1000) {
                val count = (PrefStore.get(BadgeKey.LaunchCount) as Int) + 1
                PrefStore.put(BadgeKey.LaunchCount, count)
                // Once more than five launches are counted, the per-session block on the rating
                // prompt is lifted again.
                if (count > 5) {
                    PrefStore.put(BadgeKey.DisableMarkInSession, false)
                }
            }
            PrefStore.put(BadgeKey.LastRequestTimeStump, now)
        } else if (data is UrlAction) {
            // getOrPut reuses a trace already open for this URL, and start is called on it again.
            val trace =  traces.getOrPut(data.url) { FirebasePerformance.getInstance().newHttpMetric(data.url, "POST") }
            trace.start()
        } else if (data is UrlStatus) {
            // A status for a URL with no open trace falls through the safe calls and does nothing.
            val trace = traces.remove(data.url)
            trace?.putAttribute("Status", data.status)
            trace?.setHttpResponseCode(data.code)
            trace?.stop()
        } else if (data is ErrorEvent) {
            data.e.printStackTrace()
            Crashlytics.getInstance().core.logException(data.e)
        } else if (data is EventDetails) {
            // Each params pair becomes one attribute; with null params the event is logged with no
            // attributes.
            CustomEvent(data.name).apply {
                data.params?.forEach {
                    putCustomAttribute(it.first, it.second)
                }
            }.run { Answers.getInstance().logCustom(this) }
        } else if (data is FilterChange) {

            // Type1 shows the prompt only when no block flag is set and LaunchCount is at most 5.
            // Other types show it only on set counts, e.g. upgraded with count 6 gives true, not
            // upgraded with count 1 gives false.
            val flag = if (data.type == CommentEventType.Type1) {
                if (PrefStore.get(BadgeKey.DisableMarkInSession) as Boolean ||
                        PrefStore.get(BadgeKey.DisableMark) as Boolean ||
                        PrefStore.get(BadgeKey.Upgraded) as Boolean ||
                        (PrefStore.get(BadgeKey.LaunchCount) as Int) > 5) {
                    false
                } else {
                    true
                }
            } else {
                if (PrefStore.get(BadgeKey.DisableMarkInSession) as Boolean ||
                        PrefStore.get(BadgeKey.DisableMark) as Boolean) {
                    false
                } else {
                    val count = PrefStore.get(BadgeKey.LaunchCount) as Int
                    if (true == PrefStore.get(BadgeKey.Upgraded)) {
                        when (count) { 1, 6, 11, 16, 20 -> true else -> false }
                    } else {
                        when (count) { 6, 11, 21, 26 -> true else -> false }
                    }
                }
            }

            if (flag) {
                // Blocks further prompts until the EmptyResult branch clears the flag after
                // LaunchCount passes 5.
                PrefStore.put(BadgeKey.DisableMarkInSession, true)
                MarkApplicationScreen().execute()
            }
        } else if (data is PlaceIds) {
            DatabaseManager.PlaceRepository.deleteComments(data.placeIds)
        } else if (data is ScheduleAlarm) {

            // With count 0, timestamp is an offset in ms from now for a popup alarm, and the same
            // value cut to Int identifies its intent, so CancelAlarm with the same timestamp
            // builds a matching intent. Otherwise timestamp is a notification id.
            if (data.count == 0) {
                Alarm.set(this, System.currentTimeMillis() + (data.timestamp),
                        Alarm.AlarmIntents.createPopupIntent(this, data.timestamp.toInt()))
            } else {
                DatabaseManager.NotificationRepository.getNotificationById(data.timestamp, ReminderScheduler())
            }

        } else if (data is CancelAlarm) {

            if (data.count == 0) {
                Alarm.cancel(this, Alarm.AlarmIntents.createPopupIntent(this, data.timestamp.toInt()))
            } else {
                performTrackSchedule(data.timestamp)
            }

        }
    }

    /**
     * Callback passed to getNotificationById; a null notification schedules nothing.
     */
    private inner class ReminderScheduler : (Notification?) -> Unit {
        override fun invoke(notification: Notification?) {
            scheduleNotifications(notification)
        }

        fun scheduleNotifications(notification: Notification?) {

            // create notifications
            notification?.let {

                if (PrefStore.get(BadgeKey.NotificationReminder) as Boolean) {
                    // notifyOffset is passed unchanged as the alarm time.
                    Alarm.set(this@ZoonApplication, it.notifyOffset, Alarm.AlarmIntents.createRemindIntent(this@ZoonApplication, it.notificationId))
                }

                if (PrefStore.get(BadgeKey.NotificationCalendar) as Boolean) {
                    // The place is looked up through a callback, and the calendar write happens
                    // only once it arrives.
                    DatabaseManager.PlaceRepository.getPlaceById(it.orgId, CalendarInsertHandler(it))
                }

            }

        }

        /**
         * Permission is checked when the place arrives, not when scheduling began; a null place or
         * missing permission writes nothing.
         */
        inner class CalendarInsertHandler (private val notification: Notification): (Place?) -> Unit {
            override fun invoke(place: Place?) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(this@ZoonApplication, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) place?.let { p ->
                    ContentValues().apply {
                        put("dtstart", notification.timeStumpEntry)
                        // The event lasts 3600 * 1000 ms, one hour from dtstart.
                        put("dtend", notification.timeStumpEntry + 3600 * 1000)
                        // The first word of the title depends on isPlaceSupported for the place.
                        put("title", (if (NotificationScheduler.isPlaceSupported(p)) "Запись" else "Визит").plus(" в \"${p.name}\""))
                        put("description", notification.serviceHint ?: "")
                        put("eventLocation", p.address)
                        put("availability", CalendarContract.Events.AVAILABILITY_BUSY)
                        // The notification id cut to Int becomes the row id, so
                        // performTrackSchedule can delete the row by that same value.
                        put("_id", notification.notificationId.toInt())
                        // Always written to the calendar with id 1.
                        put("calendar_id", 1)
                        put("eventTimezone", TimeZone.getDefault().id)
                    }.let {
                        val uri = contentResolver?.insert(CalendarContract.Events.CONTENT_URI, it)
                        Log.e("ZoonApplication", "Events insert $uri")
                    }

                    ContentValues().apply {
                        put("_id", notification.notificationId.toInt())
                        // Integer division turns ms into whole minutes: 5400000 gives 90, 90000
                        // gives 1.
                        put("minutes", notification.notifyFor / (60 * 1000))
                        // Links the reminder to the event inserted just above by the shared id.
                        put("event_id", notification.notificationId.toInt())
                        put("method", CalendarContract.Reminders.METHOD_ALERT)
                    }.let {
                        val uri = contentResolver?.insert(CalendarContract.Reminders.CONTENT_URI, it)
                        Log.e("ZoonApplication", "Reminders insert $uri")
                    }
                }

            }
        }
    }
}
