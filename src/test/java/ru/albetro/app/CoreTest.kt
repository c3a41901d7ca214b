/*
 * Checks the app's core services in Robolectric: events sent to the resumed activity, permission
 * requests and answers, bundle parsers, the launch counter and rating prompt, alarms, crash and
 * analytics reporting, preferences and location. setUp calls forgetEarlierTests and clears the
 * events FirebaseAnalytics has recorded, so checks using single() and last() see only this test's
 * events. Most tests send an event object and then read its effect from shadows: the started
 * activity, the shown toast, a requested permission, scheduled alarms, the posted notification or
 * stored preferences. started() takes the next started intent, so each start can be read only
 * once, and null means nothing new started.
 */
package ru.albetro.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.action.ActivityStarter
import app.action.ErrorEvent
import app.action.Message2
import app.action.PermissionRequest
import app.error.EmptyResult
import app.location.LocationThread
import app.location.PrefKey
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.analytics.screen.CancelAlarm
import feature.analytics.screen.ScheduleAlarm
import feature.pref.BadgeKey
import feature.ui.activity.CardOrganization
import feature.ui.activity.MarkApplication
import feature.ui.activity.Splash
import feature.ui.activity.Tutorial
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.TabModelParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.organization2.CitiesRequest
import ru.albetro.data.ZoonCity
import storage.prefs.local.PrefStore
import java.util.Observer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class CoreTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        forgetEarlierTests()
        FirebaseAnalytics.clear()
        PhoneServices.prepare()
        StubServer.pointApp()
    }

    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun eventReachesOnlyTheResumedActivity() {
        val screen = Robolectric.buildActivity(Tutorial::class.java).setup()
        // Message2 shows its text as a toast on the resumed activity and takes either a string or
        // a resource id.
        Message2("hello").send()
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        Message2(R.string.next).push()
        assertEquals(app.getString(R.string.next), ShadowToast.getTextOfLatestToast())
        // post starts the activity through the resumed one.
        ActivityStarter(MarkApplication::class.java).post()
        assertEquals(MarkApplication::class.java.name, started().component!!.className)

        // Once the activity is paused, none is resumed, so neither the toast nor the start
        // happens. The toast count stays at the two shown before.
        screen.pause()
        Message2("late").send()
        ActivityStarter(MarkApplication::class.java).post()
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(started())
    }

    @Test
    fun permissionIsAskedAndItsResultWaitsForResume() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup()
        PermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION).send()
        val asked = shadowOf(splash.get()).lastRequestedPermission
        // The app asks with request code 999, and the answer below must carry the same code.
        assertEquals(999, asked.requestCode)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0])

        // The answer arrives while the activity is resumed, yet its analytics event waits until
        // the next resume.
        splash.get().onRequestPermissionsResult(999, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        fun answered() = FirebaseAnalytics.events.filter { it.name == AnalyticsEvent.did_answer_gps_access.name }
        assertTrue(answered().isEmpty())
        splash.pause().resume()
        // A denied answer is reported with the is_not_allowed parameter.
        assertTrue(answered().single().params!!.containsKey("is_not_allowed"))
    }

    @Test
    fun permissionAskedByAHostedFragmentComesBackToIt() {
        val screen = Robolectric.buildActivity(Tutorial::class.java).setup()
        val fragment = AskingFragment()
        screen.get().supportFragmentManager.beginTransaction().add(fragment, "asking").commitNow()
        fragment.requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 5)
        // Allowing through the activity routes the result to the fragment that asked, with the
        // fragment's own code 5.
        PhoneServices.allow(screen)
        assertEquals(5, fragment.answered)
    }

    class AskingFragment : Fragment() {
        var answered: Int? = null
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            answered = requestCode
        }
    }

    @Test
    fun parsersValuesSurviveTheIntent() {
        Robolectric.buildActivity(Tutorial::class.java).setup()
        // Each parser writes its values into the started intent's extras, and each load below
        // reads them back.
        ActivityStarter(CardOrganization::class.java, parsers = arrayListOf(
                PlaceIdParser("p1"), TabModelParser("review", "r7"), ZoonCity("msk", "Москва", 55.7, 37.6))).send()
        val extras = started().extras
        assertEquals("p1", PlaceIdParser("old").load(extras).placeId)
        assertEquals("r7", TabModelParser().apply { load(extras) }.subPosition)
        assertEquals(ZoonCity("msk", "Москва", 55.7, 37.6), ZoonCity().load(extras))
        // A bundle without the key keeps the value; a null bundle resets the tab.
        assertEquals("old", PlaceIdParser("old").load(Bundle()).placeId)
        assertNull(TabModelParser("review").apply { load(null) }.position)
    }

    @Test
    fun requestToServerCountsLaunchAndTracesUrl() {
        var answered = false
        CitiesRequest(object : ResponseListener {
            override fun onSuccess(request: ApiRequest, obj: Any?) { answered = true }
            override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {}
        })()
        assertTrue(waitUntil { answered })
        // A first request counts as one launch.
        assertEquals(1, PrefStore.get(BadgeKey.LaunchCount))
        // Takes the last trace for the cities request's URL, since earlier traces may also exist.
        val trace = FirebasePerformance.metrics.last { it.url == "https://get_city.settings.net" }
        assertEquals(200, trace.httpResponseCode)
        assertEquals("response 200", trace.getAttribute("Status"))
        assertTrue(trace.stopTime >= trace.startTime)
    }

    @Test
    fun launchCountsOnlyAfterHalfAnHourGap() {
        PrefStore.put(BadgeKey.LaunchCount, 5)
        PrefStore.put(BadgeKey.DisableMarkInSession, true)
        // 31 minutes ago is past the half-hour gap, so the count goes from 5 to 6 and the
        // per-session prompt block is cleared.
        PrefStore.put(BadgeKey.LastRequestTimeStump, System.currentTimeMillis() - 31 * 60 * 1000)
        EmptyResult().send()
        assertEquals(6, PrefStore.get(BadgeKey.LaunchCount))
        assertFalse(PrefStore.get(BadgeKey.DisableMarkInSession))
        // 29 minutes is within the gap, so the count stays at 6, although the timestamp is still
        // moved to now.
        PrefStore.put(BadgeKey.LastRequestTimeStump, System.currentTimeMillis() - 29 * 60 * 1000)
        EmptyResult().send()
        assertEquals(6, PrefStore.get(BadgeKey.LaunchCount))
        assertTrue(System.currentTimeMillis() - PrefStore.get(BadgeKey.LastRequestTimeStump) < 5000)
    }

    @Test
    fun ratingPromptFollowsLaunchCount() {
        Robolectric.buildActivity(Tutorial::class.java).setup()
        // Each call resets the flags, sends FilterChange and reports whether the rating screen
        // started.
        fun prompted(type: CommentEventType, count: Int, upgraded: Boolean = false, disabled: Boolean = false): Boolean {
            PrefStore.put(BadgeKey.LaunchCount, count)
            PrefStore.put(BadgeKey.Upgraded, upgraded)
            PrefStore.put(BadgeKey.DisableMark, disabled)
            PrefStore.put(BadgeKey.DisableMarkInSession, false)
            FilterChange(type).send()
            return started()?.component?.className == MarkApplication::class.java.name
        }
        // Type2 prompts at launch 6 but not at 7. All prompts only when upgraded, and Type2 at 21
        // after an upgrade does not prompt. Type1 prompts at 3 but not at 6, and not at 3 when
        // upgraded. DisableMark blocks any prompt.
        assertTrue(prompted(CommentEventType.Type2, 6))
        FilterChange(CommentEventType.Type2).send()
        // This send skips prompted, so the flags are not reset and no second prompt comes in the
        // same session.
        assertNull("once per session", started())
        assertFalse(prompted(CommentEventType.Type2, 7))
        assertFalse(prompted(CommentEventType.All, 1))
        assertTrue(prompted(CommentEventType.All, 1, upgraded = true))
        assertFalse(prompted(CommentEventType.Type2, 21, upgraded = true))
        assertTrue(prompted(CommentEventType.Type1, 3))
        assertFalse(prompted(CommentEventType.Type1, 6))
        assertFalse(prompted(CommentEventType.Type1, 3, upgraded = true))
        assertFalse(prompted(CommentEventType.Type2, 6, disabled = true))
    }

    @Test
    fun popupAlarmIsSetAndCancelled() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        ScheduleAlarm(0, 60_000L).send()
        val alarm = alarms.nextScheduledAlarm!!
        // The alarm must be due about 60 000 ms from now, within 5000 ms.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 60_000L) < 5000)
        CancelAlarm(0, 60_000L).send()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun errorReachesCrashReporter() {
        val error = IllegalStateException("boom")
        ErrorEvent(error).send()
        // The very same exception object must reach the crash reporter.
        assertTrue(CrashlyticsCore.getInstance().loggedExceptions.contains(error))
    }

    /** AppMetrica (the real library) reports each event it accepts in its own log (withLogs()). */
    @Test
    fun analyticsEventReachesFirebaseAndAppMetrica() {
        // The referrer is stored under the key that PlaceIdParser reads, as the check below shows.
        EventTracker(AnalyticsEvent.plci_did_tap_phone, "scr_place").addReferrer("p1").addParam("phone", "+7 495").send()
        val logged = FirebaseAnalytics.events.single { it.name == "plci_did_tap_phone" }.params!!
        assertEquals("+7 495", logged.getString("phone"))
        assertEquals("p1", PlaceIdParser().load(logged).placeId)
        // The value nests city, category, screen and referrer, using not_set names where no city
        // or category is known, down to the parameters.
        val line = "Event received: plci_did_tap_phone. With value: {city_not_set={category_not_set={scr_place={p1={phone=+7 495}}}}}"
        // The log line may appear later, so the log is polled for up to 5.
        assertTrue(waitUntil(5) { ShadowLog.getLogsForTag("AppMetrica").any { it.msg.endsWith(line) } })
    }

    @Test
    fun upgradeNoticeNamesTheAppVersion() {
        // the system finds the manifest's receiver for the broadcast and hands it the intent (this host
        // registers manifest receivers without their <data>, so its sendBroadcast would not match)
        val replaced = Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.packageName)).putExtra(Intent.EXTRA_REPLACING, true)
        // Exactly one manifest receiver must match, or single() fails. It is then created with its
        // no-argument constructor and handed the intent directly.
        val receiver = app.packageManager.queryBroadcastReceivers(replaced, 0).single().activityInfo.name
        (Class.forName(receiver).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, replaced)
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("New version v 2.3.5", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun addParamKeepsOnlySupportedTypes() {
        EventTracker(AnalyticsEvent.srch_did_next_page, "scr")
                .addParam("s", "x").addParam("n", null).addParam("i", 3).addParam("b", true)
                .addParam("ia", intArrayOf(1)).addParam("names", arrayListOf("a"))
                .addParam("ids", arrayListOf(1, 2)).addParam("long", 5L).addParam("doubles", arrayListOf(1.5))
                .addParam("none", arrayListOf<String>())
                .send()
        val params = FirebaseAnalytics.events.single { it.name == "srch_did_next_page" }.params!!
        // Kept: String, null, Int, Boolean, IntArray, and ArrayLists of String and of Int.
        // Dropped: Long, an ArrayList of Double, and an empty list.
        assertEquals(setOf("s", "n", "i", "b", "ia", "names", "ids"), params.keySet())
        assertEquals(arrayListOf(1, 2), params.getIntegerArrayList("ids"))
    }

    @Test
    fun preferenceChangesReachObservers() {
        val heard = ArrayList<Any?>()
        // Records every value the preference store passes to the observer.
        val observer = Observer { _, value -> heard.add(value) }
        PrefStore.observe(PrefKey.LastCityGeoLat, observer)
        // An absent number reads as 0.0.
        assertEquals(0.0, PrefStore.get(PrefKey.LastCityGeoLat), 0.0)
        PrefStore.put(PrefKey.LastCityGeoLat, 55.75)
        // The store writes the double into the app's preferences file as text.
        assertEquals("55.75", app.getSharedPreferences("zoon", 0).getString("LastCityGeoLat", null))
        assertEquals(55.75, PrefStore.get(PrefKey.LastCityGeoLat), 0.0)
        PrefStore.remove(PrefKey.LastCityGeoLat)
        assertEquals(0.0, PrefStore.get(PrefKey.LastCityGeoLat), 0.0)
        PrefStore.removeObserver(PrefKey.LastCityGeoLat, observer)
        PrefStore.put(PrefKey.LastCityGeoLat, 1.0)
        // Only the put and the remove are heard, and the removal reports the default 0.0. Nothing
        // is heard after removeObserver.
        assertEquals(listOf<Any?>(55.75, 0.0), heard)
    }

    @Test
    fun locationReachesMyGeoObserver() {
        var heard: Any? = null
        val observer = Observer { _, value -> heard = value }
        LocationThread.addObserver(observer)
        // The location comes through the shadowed location client, so the test waits up to 10 for
        // it.
        assertTrue(waitUntil(10) { heard != null })
        // Observers receive latitude:longitude as a single string.
        assertEquals("${PhoneServices.LATITUDE}:${PhoneServices.LONGITUDE}", heard)
        assertEquals(PhoneServices.LATITUDE, LocationThread.getLatLng()!!.latitude, 1e-9)
        LocationThread.removeObserver(observer)
    }

    @Test
    fun withoutPermissionLocationAsksTheActivity() {
        // The permission is denied before the activity starts, so subscribing must lead to a
        // permission request on that activity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(Tutorial::class.java).setup()
        val observer = Observer { _, _ -> }
        LocationThread.addObserver(observer)
        assertTrue(waitUntil(10) { shadowOf(screen.get()).lastRequestedPermission != null })
        LocationThread.removeObserver(observer)
    }
}
