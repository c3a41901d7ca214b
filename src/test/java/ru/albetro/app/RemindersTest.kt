/*
 * Tests reminders end to end under Robolectric. Reminders are created through the
 * NotificationBuilder steps, changed and removed in NotificationEdit, and delivered by handing
 * their alarms to Alarm.onReceive. The tests also cover calendar rows and the list in My Places.
 * Most tests first store a reminder with storeReminder, which calls ActivityViewModel.loadPlace
 * and waits for one more scheduled alarm. Results are read back through DatabaseTest.read and
 * reminder and through the shadow AlarmManager. Every activity started through start is kept in
 * opened, so close can tear them down in reverse order. The app does its work off the test thread,
 * so nearly every check polls with waitUntil instead of asserting once.
 */
package ru.albetro.app

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.location.PrefKey
import feature.ui.fragment.impl.root.MyPlaces
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import feature.analytics.event.AnalyticsEvent
import feature.db.NotificationRepository
import feature.db.PlaceRepository
import feature.db.model.Notification
import feature.db.model.NotifyInterval
import feature.events.NotificationKind
import feature.events.TypedEvent
import feature.midnightDateCalendar
import feature.pref.BadgeKey
import feature.receiver.Alarm
import feature.ui.activity.ActivityViewModel
import feature.ui.activity.CardOrganization
import feature.ui.activity.NotificationBuilder
import feature.ui.activity.NotificationEdit
import feature.ui.activity.NotificationModelParser
import feature.ui.activity.RootLevel
import feature.ui.activity.filter.NotificationIdParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.RootOpen
import feature.ui.activity.filter.SendAnalytivEventByStart
import feature.ui.fragment.impl.notification.NotificationBuilderDialog
import feature.ui.fragment.impl.notification.NotificationBuilderService
import feature.ui.fragment.impl.notification.NotificationPlaceFragment
import feature.ui.fragment.impl.notification.TimeNotificationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import ru.albetro.app.DatabaseTest.Companion.read
import ru.albetro.app.DatabaseTest.Companion.reminder
import ru.albetro.app.DatabaseTest.Companion.savePlace
import storage.prefs.local.PrefStore
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class RemindersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value, so each use sees the alarms scheduled up to that
     * moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    /**
     * Midnight of the day after now. Reminder times below are this plus hours, e.g. 10:00 is
     * tomorrow + 10 × 3 600 000 = tomorrow + 36 000 000 ms.
     */
    private val tomorrow = midnightDateCalendar(System.currentTimeMillis() + DatabaseTest.DAY).timeInMillis

    @Before
    fun prepare() {
        PhoneServices.prepare()
        StubServer.pointApp()
        PrefStore.put(BadgeKey.NotificationReminder, true)
        PrefStore.put(BadgeKey.NotificationCreateComment, true)
        forgetEarlierTests()
    }

    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Wraps Robolectric.buildActivity so every controller lands in opened for close. Callers still
     * call setup themselves.
     */
    private fun <T : android.app.Activity> start(type: Class<T>, intent: Intent?) = Robolectric.buildActivity(type, intent).also { opened += it }

    /** Closes what the test opened, so its observers (location, settings) do not outlive it in this JVM. */
    @After
    fun close() = opened.reversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }

    @Test
    fun reminderMadeFromPlaceCardIsSavedAndScheduled() {
        // opened from the results of Еда, as the list passes the place and its category
        val card = start(CardOrganization::class.java, Intent(app, CardOrganization::class.java)
                .putExtras(ZoonCategory("Еда", "restaurants").serialize(PlaceIdParser("p1").serialize(null)))).setup()
        // Starting the card stores p1 in PlaceRepository. The reminder menu item is tapped only
        // after that row exists.
        assertTrue(waitUntil { read<Any?> { PlaceRepository.getPlaceById("p1", it) } != null })
        shadowOf(card.get()).clickMenuItem(R.id.card_menu_reminder)
        val builder = follow(card)

        // The place step must list exactly one place before selectPlace is tapped.
        assertTrue(waitUntil { (step(builder) as? NotificationPlaceFragment)?.view?.findViewById<ViewPager2>(R.id.places_pager)?.adapter?.itemCount == 1 })
        next(builder, R.id.selectPlace)
        step(builder).view!!.findViewById<View>(R.id.tomorrow)!!.performClick()
        next(builder)
        // 12:30 tomorrow. It is checked below as tomorrow + (12 × 60 + 30) × 60 000 = tomorrow +
        // 45 000 000 ms.
        enterTime(builder, "12", "30")
        next(builder)
        // leaving the app and coming back to the notify step keeps one row per interval
        val rows = step(builder).view!!.findViewById<ViewGroup>(R.id.group)!!.childCount
        // opened.last() is the builder, since follow added it last. It goes through a full stop
        // and restart here.
        opened.last().pause().stop().restart().resume()
        assertEquals(rows, step(builder).view!!.findViewById<ViewGroup>(R.id.group)!!.childCount)
        next(builder)                // notify step: the first offered interval, an hour
        // a place of a category that takes bookings gets the service step
        val service = step(builder) as NotificationBuilderService
        service.view!!.findViewById<EditText>(R.id.inputService)!!.setText("Кап")
        var list: RecyclerView? = null
        // The hint list fills only after the typed "Кап" is answered. The first row is expected to
        // be "Капучино", which serviceHint checks below.
        assertTrue(waitUntil { service.view!!.findViewById<RecyclerView>(R.id.service_hint_list)?.also { list = it }?.childCount ?: 0 > 0 })
        list!!.getChildAt(0).performClick()
        next(builder, done = true)

        lateinit var saved: Notification
        // singleOrNull keeps the wait failing if more than one reminder was saved for p1.
        assertTrue(waitUntil { read<List<Notification>> { NotificationRepository.getNotificationsByOrganization("p1", it) }.singleOrNull()?.also { saved = it } != null })
        assertEquals(tomorrow + (12 * 60 + 30) * 60_000L, saved.timeStumpEntry)
        assertEquals(NotifyInterval.NotifyForHour, saved.notify)
        assertEquals("Капучино", saved.serviceHint)
        // Saving the reminder also marks the place as a favourite.
        assertTrue(waitUntil { read<Boolean> { PlaceRepository.isFavorite("p1", it) } })
        // The alarm is set for notifyOffset, the moment the reminder is to notify, and not for the
        // visit time itself.
        assertTrue(waitUntil { alarms.any { it.triggerAtMs == saved.notifyOffset } })
        // single() also proves that exactly one alarm is scheduled. Its type is read back with
        // Alarm.AlarmParser.
        assertEquals(300, Alarm.AlarmParser().readFrom(shadowOf(alarms.single().operation).savedIntent.extras).type)
    }

    @Test
    fun reminderIsShownChangedAndDeletedInNotificationEdit() {
        val id = storeReminder(hour = 10)
        val edit = start(NotificationEdit::class.java,
                Intent(app, NotificationEdit::class.java).putExtras(NotificationIdParser(id).serialize(null))).setup()
        val timeView = edit.get().findViewById<TextView>(R.id.timeReminder)!!
        assertTrue(waitUntil { timeView.text == "10:00" })

        // Tapping the time opens the builder over the edit screen; follow picks up that started
        // intent.
        timeView.performClick()
        val builder = follow(edit)
        assertTrue(waitUntil { step(builder) is TimeNotificationFragment })
        // The new time is entered only once the builder has loaded this reminder's id, so the
        // change applies to the stored reminder.
        assertTrue(waitUntil { builder.viewModel.place.notificationId == id })
        enterTime(builder, "15", "45")
        next(builder, done = true)
        // getTimeOfDay yields an (hour, minute) pair, so 15:45 compares as 15 to 45.
        assertTrue(waitUntil { reminder(id)!!.getTimeOfDay() == 15 to 45 })
        assertTrue(waitUntil { alarms.any { it.triggerAtMs == reminder(id)!!.notifyOffset } })

        // The edit screen is resumed after the builder closes, so it must show the changed time.
        edit.resume()
        assertTrue(waitUntil { timeView.text == "15:45" })
        edit.get().findViewById<View>(R.id.remove)!!.performClick()
        assertTrue(waitUntil { edit.get().isFinishing })
        // The row is gone by the time the screen finishes, while the alarm may be cancelled a
        // little later, hence the wait.
        assertNull(reminder(id))
        assertTrue(waitUntil { alarms.isEmpty() })
    }

    @Test
    fun commentTypedInNotificationEditComesBackAsTheComment() {
        val id = storeReminder(hour = 10)
        val intent = Intent(app, NotificationEdit::class.java).putExtras(NotificationIdParser(id).serialize(null))
        val edit = start(NotificationEdit::class.java, intent).setup()
        assertTrue(waitUntil { edit.get().findViewById<TextView>(R.id.timeReminder)!!.text == "10:00" })
        edit.get().findViewById<EditText>(R.id.commentHintNotification)!!.setText("Взять зонт")
        // Leaving with back stores the typed comment. The second screen, built from the same
        // intent, must show it, and the comment must not land in serviceHint.
        edit.get().onBackPressed()
        edit.pause().stop().destroy()

        val again = start(NotificationEdit::class.java, intent).setup().get()
        assertTrue(waitUntil { again.findViewById<EditText>(R.id.commentHintNotification)!!.text.toString() == "Взять зонт" })
        assertNull(reminder(id)!!.serviceHint)
    }

    @Test
    fun reminderOfAPlaceNoLongerStoredOpensWithoutItsServiceRow() {
        val id = 21L
        // Saves a reminder for p9 straight to the database; p9 was never stored as a place, and no
        // alarm is scheduled.
        read<Unit> { done -> NotificationRepository.saveNotification(Notification("p9", tomorrow + 10 * 3600_000L, notificationId = id)) { done(Unit) } }
        val edit = start(NotificationEdit::class.java,
                Intent(app, NotificationEdit::class.java).putExtras(NotificationIdParser(id).serialize(null))).setup().get()
        assertTrue(waitUntil { edit.findViewById<TextView>(R.id.timeReminder)!!.text == "10:00" })
        // Without a stored place, the edit screen still shows the time but hides the service row.
        assertTrue(waitUntil { edit.findViewById<View>(R.id.serviceFrame)!!.visibility == View.GONE })
    }

    @Test
    fun deliveredAlarmPostsNotificationThatOpensTheApp() {
        val id = storeReminder(hour = 18)
        // The shadow AlarmManager never fires alarms, so the alarm is delivered by hand with the
        // intent its PendingIntent holds.
        Alarm().onReceive(app, shadowOf(alarms.single().operation).savedIntent)

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(waitUntil { manager.allNotifications.size == 1 })
        val posted = manager.allNotifications.single()
        val text = posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!
        // The posted text must name the time and the stored place name; the text itself is the
        // failure message.
        assertTrue(text.toString(), text.contains("18:00") && text.contains("Place p1"))
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(RootLevel::class.java.name, open.component!!.className)
        // Tapping the notification opens RootLevel on the favourites menu and sends the
        // lpush_notify_remind analytics event on start.
        assertEquals(RootOpen(R.id.menu_favorite), RootOpen().readFrom(open.extras))
        assertEquals(SendAnalytivEventByStart(AnalyticsEvent.lpush_notify_remind), SendAnalytivEventByStart().readFrom(open.extras))

        // the reminder leaves a review request (301) for the next day, which asks for a review when it fires
        val review = alarms.single { Alarm.AlarmParser().readFrom(shadowOf(it.operation).savedIntent.extras).type == 301 }
        // Firing the review alarm posts a second notification, whose text starts with "Оцените".
        Alarm().onReceive(app, shadowOf(review.operation).savedIntent)
        assertTrue(waitUntil { manager.allNotifications.size == 2 })
        assertTrue(manager.allNotifications.any { it.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!.startsWith("Оцените") })
    }

    @Test
    fun reminderWhoseServiceHasAPercentSignIsShown() {
        storeReminder(hour = 18, hint = "Скидка 50%")
        Alarm().onReceive(app, shadowOf(alarms.single().operation).savedIntent)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(waitUntil { manager.allNotifications.size == 1 })
        // The hint with a percent sign must reach the text as it stands, after the quoted place
        // name.
        assertTrue(manager.allNotifications.single().extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!.endsWith("\"Place p1\" Скидка 50%"))
    }

    @Test
    fun calendarEventIsWrittenAndRemoved() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        PrefStore.put(BadgeKey.NotificationCalendar, true)
        // Registered under CalendarContract.AUTHORITY, so the app's calendar writes reach
        // CalendarRows and end up in its log.
        val calendar = Robolectric.setupContentProvider(CalendarRows::class.java, CalendarContract.AUTHORITY)
        val id = storeReminder(hour = 9)
        // The calendar rows use the reminder id, as an Int in text form, for their _id.
        val row = id.toInt().toString()
        assertTrue(waitUntil { calendar.log.size >= 2 })
        // First an events row titled after the place, then a reminders row of 60 minutes, matching
        // the hour-ahead interval.
        assertEquals(listOf("insert events $row Запись в \"Place p1\"", "insert reminders $row 60"), calendar.log)

        read<Unit> { done -> NotificationRepository.deleteNotification(id) { done(Unit) } }
        assertTrue(waitUntil { calendar.log.size >= 4 })
        // Deleting the reminder removes both rows by the same id, events before reminders.
        assertEquals(listOf("delete events [$row]", "delete reminders [$row]"), calendar.log.drop(2))
    }

    @Test
    fun calendarPermissionTakenBackLeavesTheCalendarAlone() {
        // CalendarRows.insert enforces WRITE_CALENDAR, so a write attempt would throw. The test
        // requires that no thread crashes and that nothing is logged.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR)
        PrefStore.put(BadgeKey.NotificationCalendar, true)
        val calendar = Robolectric.setupContentProvider(CalendarRows::class.java, CalendarContract.AUTHORITY)
        val crashes = java.util.Collections.synchronizedList(ArrayList<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Catches exceptions that escape on background threads, which a test-thread assertion
        // would never see. The handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            storeReminder(hour = 9)
            // waitUntil returns false when the condition never held during its wait, which here
            // means no crash.
            assertFalse(waitUntil(3) { crashes.isNotEmpty() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertTrue(calendar.log.isEmpty())
    }

    @Test
    fun pastDayCannotBePicked() {
        // The stored reminder is for tomorrow, so the date the picker keeps can be told apart from
        // today's.
        val id = storeReminder(hour = 10)
        // the calendar picker of NotificationEdit: one step, the day
        val builder = start(NotificationBuilder::class.java, Intent(app, NotificationBuilder::class.java)
                .putExtras(NotificationModelParser(20).serialize(NotificationIdParser(id).serialize(null)))).setup().get()
        assertTrue(waitUntil { builder.viewModel.place.notificationId == id })
        val pager = step(builder).view!!.findViewById<ViewPager2>(R.id.builder_navigation_calendar)!!
        // The first page of the calendar pager holds the current month. Its day grid is the
        // calendarDaysList of that page's view holder.
        val days = ((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView)
                .findViewById<RecyclerView>(R.id.calendarDaysList)!!
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Cells with empty text pad the month grid. Only numbered cells are days.
        val cells = (0 until days.childCount).map { days.getChildAt(it) as TextView }.filter { it.text.isNotEmpty() }
        // performClick returns false when no click listener is set, so days before today must take
        // no tap, and the reminder stays on tomorrow.
        cells.filter { it.text.toString().toInt() < today }.forEach { assertFalse(it.performClick()) }
        assertEquals(tomorrow, reminder(id)!!.midnightMillis)

        cells.single { it.text.toString().toInt() == today }.performClick()
        // Picking today moves the reminder's date to today's midnight.
        assertTrue(waitUntil { reminder(id)!!.midnightMillis == midnightDateCalendar(System.currentTimeMillis()).timeInMillis })
    }

    @Test
    fun dayPickedForAReminderOfAnotherYearTakesItsYear() {
        // years = 1 puts the reminder a year ahead. Picking tomorrow must bring it back to
        // tomorrow at 10:00, i.e. tomorrow + 36 000 000 ms.
        val id = storeReminder(hour = 10, years = 1)
        // NotificationEdit's day picker; the reminder is moved to tomorrow
        val builder = start(NotificationBuilder::class.java, Intent(app, NotificationBuilder::class.java)
                .putExtras(NotificationModelParser(20).serialize(NotificationIdParser(id).serialize(null)))).setup().get()
        assertTrue(waitUntil { builder.viewModel.place.notificationId == id })
        step(builder).view!!.findViewById<View>(R.id.tomorrow)!!.performClick()
        assertTrue(waitUntil { reminder(id)!!.timeStumpEntry == tomorrow + 10 * 3600_000L })
    }

    @Test
    fun placeToConfirmIsListedOnceAfterComingBack() {
        savePlace("p1")
        val controller = start(NotificationBuilder::class.java, Intent(app, NotificationBuilder::class.java)
                .putExtras(PlaceIdParser("p1").serialize(null))).setup()
        // A builder started with only a place id begins at the place step.
        val pager = step(controller.get()).view!!.findViewById<ViewPager2>(R.id.places_pager)!!
        assertTrue(waitUntil { pager.adapter?.itemCount == 1 })
        controller.pause().stop().restart().resume()
        // waitUntil(2) returning false means the pager never left one item during that wait, so
        // coming back lists no duplicate.
        assertFalse(waitUntil(2) { pager.adapter?.itemCount != 1 })
    }

    @Test
    fun remindersListedInMyPlacesAndOneDeletedFromItsMenu() {
        val id = storeReminder(hour = 11)
        storeReminder(hour = 14)
        val root = openRoot(RootOpen(R.id.menu_favorite).serialize(null))
        var list: RecyclerView? = null
        assertTrue(waitUntil {
            // The reminders list is the RecyclerView whose adapter class name starts with
            // MyPlaces.NotificationsViewModel's, once it holds both rows.
            list = views(root.window.decorView).filterIsInstance<RecyclerView>().firstOrNull {
                it.adapter?.javaClass?.name?.startsWith(MyPlaces.NotificationsViewModel::class.java.name) == true && it.childCount == 2 }
            list != null
        })
        // two cards side by side, each wide enough to read
        assertTrue((0..1).all { list!!.getChildAt(it).width > list!!.width / 2 })
        // The icon of the first card opens the menu sheet tagged "NotificationMenuSheet".
        list!!.getChildAt(0).findViewById<View>(android.R.id.icon)!!.performClick()
        var sheet: Fragment? = null
        assertTrue(waitUntil { root.supportFragmentManager.findFragmentByTag("NotificationMenuSheet")?.also { sheet = it }?.view != null })
        sheet!!.view!!.findViewById<View>(R.id.removeReminder)!!.performClick()
        // Only the deleted reminder's alarm goes away. The other reminder keeps its alarm, so
        // exactly one remains.
        assertTrue(waitUntil { reminder(id) == null && alarms.size == 1 })
        assertTrue(waitUntil { list!!.childCount == 1 && list!!.adapter!!.itemCount == 1 })
    }

    @Test
    fun menuOfSeveralRemindersTappedBeforeItsLabelIsReadOpensTheBuilder() {
        // Two reminders are passed to the menu event, so the sheet offers a menu for several
        // reminders.
        val reminders = arrayListOf(reminder(storeReminder(hour = 11))!!, reminder(storeReminder(hour = 14))!!)
        val root = openRoot(RootOpen(R.id.menu_favorite).serialize(null))
        val fragments = root.supportFragmentManager
        NotificationBuilder.open(root, TypedEvent(NotificationKind.NotificationMenu, reminders))
        fragments.executePendingTransactions()          // the sheet opens and asks the database for its label
        fragments.findFragmentByTag("NotificationMenuSheet")!!.view!!.findViewById<View>(R.id.createReminder)!!.performClick()
        fragments.executePendingTransactions()          // the tap closes it before the answer comes
        // Although the sheet closed before its label arrived, the tap must still start the
        // builder.
        assertTrue(waitUntil { shadowOf(app).nextStartedActivity?.component?.className == NotificationBuilder::class.java.name })
    }

    @Test
    fun popupAlarmAfterActionOnPlaceLeadsToTheBuilder() {
        savePlace("p1")
        Notification.NotificationScheduler.startTimer("p1")   // a call or booking tapped on the place
        assertTrue(waitUntil { alarms.size == 1 })
        // The alarm is set 1 800 000 ms, i.e. 30 minutes, after now, give or take a minute.
        assertTrue(Math.abs(alarms.single().triggerAtMs - System.currentTimeMillis() - 1800_000L) < 60_000L)   // notification_time_2
        Alarm().onReceive(app, shadowOf(alarms.single().operation).savedIntent)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(waitUntil { manager.allNotifications.size == 1 })
        val posted = manager.allNotifications.single()
        assertTrue(posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)!!.startsWith("Вы записались в Place p1?"))

        // RootLevel opened with the notification's extras must go on to start the builder for p1.
        openRoot(shadowOf(posted.contentIntent).savedIntent.extras!!)
        assertTrue(waitUntil {
            shadowOf(app).nextStartedActivity?.let {
                it.component?.className == NotificationBuilder::class.java.name && PlaceIdParser().load(it.extras).placeId == "p1"
            } == true
        })
    }

    @Test
    fun backFromBookingAPlaceOffersItsReminderOnlyAfterTheFirstWindow() {
        // The main action of p3's card is a booking, which opens the browser.
        val card = start(CardOrganization::class.java, Intent(app, CardOrganization::class.java).putExtras(PlaceIdParser("p3").serialize(null))).setup()
        // Taps booking, expects a browser intent and one pending alarm, then leaves the app and
        // returns after moving the stored tap time back by awaySeconds.
        fun book(awaySeconds: Long) {
            CardUi.click(card.get(), R.id.organization_main_action)   // Забронировать: the browser opens
            assertEquals(Intent.ACTION_VIEW, CardUi.next(null).action)
            assertTrue(waitUntil { alarms.size == 1 })
            card.pause().stop()
            // the app reads the wall clock, which the host does not move: the tap's time moves back instead
            PrefStore.put(BadgeKey.BuilderNotifyTime1, PrefStore.get(BadgeKey.BuilderNotifyTime1) as Long - awaySeconds * 1000)
            card.restart().resume()
        }
        book(awaySeconds = 10)
        // Coming back cancels the pending alarm after 10 s away as well as after 60 s.
        assertTrue(alarms.isEmpty())
        // After 10 s away nothing is started. After 60 s the builder opens for p3, so the window
        // ends somewhere in between.
        assertFalse(waitUntil(2) { shadowOf(app).peekNextStartedActivity() != null })
        book(awaySeconds = 60)
        assertTrue(alarms.isEmpty())
        assertEquals("p3", PlaceIdParser().load(follow(card).intent.extras).placeId)
    }

    private fun openRoot(extras: Bundle): RootLevel {
        // RootLevel needs a city in its extras. The last city is stored first, so
        // ZoonCity.loadLastCity has one to read and serialize.
        PrefStore.put(PrefKey.LastCityId, "msk")
        PrefStore.put(PrefKey.LastCityName, "Москва")
        extras.putAll(ZoonCity.loadLastCity().serialize(null))
        return start(RootLevel::class.java, Intent(app, RootLevel::class.java).putExtras(extras)).setup().get()
    }

    /**
     * Depth-first walk of the view tree, each parent yielded before its children.
     */
    private fun views(view: View): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) yieldAll(views(view.getChildAt(i)))
    }

    /** A reminder for tomorrow at the hour (the years on), an hour ahead, stored as the builder's last step stores it. */
    private fun storeReminder(hour: Int, years: Int = 0, hint: String? = null): Long {
        savePlace("p1")
        // The years are added through Calendar, so the stamp keeps its hour and minute across the
        // year change.
        val stamp = Calendar.getInstance().apply { timeInMillis = tomorrow + hour * 3600_000L; add(Calendar.YEAR, years) }.timeInMillis
        // The third argument is the notify interval of an hour, in milliseconds.
        val model = ActivityViewModel().apply { place = Notification("p1", stamp, NotifyInterval.NotifyForHour.millis).apply { serviceHint = hint } }
        val before = alarms.size
        model.loadPlace()
        // Waiting for exactly one more alarm than before means loadPlace has finished scheduling.
        // The id is read only after that.
        assertTrue(waitUntil { alarms.size == before + 1 })
        return model.place.notificationId
    }

    /** Opens the builder that the activity started, over it (the builder is translucent). */
    private fun follow(from: ActivityController<*>): NotificationBuilder {
        var next: Intent? = null
        assertTrue(waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null })
        assertEquals(NotificationBuilder::class.java.name, next!!.component!!.className)
        // The opener is paused as it would be when the translucent builder comes up over it.
        from.pause()
        return start(NotificationBuilder::class.java, next).setup().get()
    }

    /**
     * The current step is the fragment in builder_container of the dialog tagged
     * "NotificationBuilder". The helper waits until that fragment has a view.
     */
    private fun step(builder: NotificationBuilder): Fragment =
            (builder.supportFragmentManager.findFragmentByTag("NotificationBuilder") as NotificationBuilderDialog)
                    .childFragmentManager.findFragmentById(R.id.builder_container)!!.also { assertTrue(waitUntil { it.view != null }) }

    private fun enterTime(builder: NotificationBuilder, hours: String, minutes: String) {
        step(builder).view!!.findViewById<EditText>(R.id.hoursInput)!!.setText(hours)
        step(builder).view!!.findViewById<EditText>(R.id.minutesInput)!!.setText(minutes)
    }

    /** Taps the step's "next" and waits until the sheet has moved on (or, when done, closed). */
    private fun next(builder: NotificationBuilder, button: Int = R.id.emptyAction, done: Boolean = false) {
        val current = step(builder)
        // The condition never holds, so this always runs the whole wait and lets pending drawing
        // work run before the tap.
        waitUntil(1) { false }   // the sheet is drawn before the tap
        current.view!!.findViewById<View>(button)!!.performClick()
        // When done, the last step closes the builder. Otherwise a different fragment must take
        // the container.
        assertTrue(waitUntil { if (done) builder.isFinishing else step(builder) !== current })
    }

    /** Stands in for the phone's calendar provider and logs what the app writes to it. */
    class CalendarRows : ContentProvider() {
        /**
         * A synchronized list, because the test thread reads it while the app may write from other
         * threads.
         */
        val log: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // as the phone's provider, it takes rows only from an app that holds the permission
            context!!.enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, null)
            // Each insert is logged as table name, _id, then the title, or the minutes when there
            // is no title.
            log.add("insert ${uri.lastPathSegment} ${values!!.getAsString("_id")} " +
                    (values.getAsString("title") ?: values.getAsString("minutes")))
            return ContentUris.withAppendedId(uri, values.getAsLong("_id"))
        }
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
            // A delete logs the table name and its selection args.
            log.add("delete ${uri.lastPathSegment} ${args?.toList()}")
            return 1
        }
        /**
         * Queries return no cursor, and updates change nothing.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }
}
