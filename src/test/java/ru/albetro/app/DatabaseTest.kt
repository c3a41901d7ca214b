/*
 * Exercises the app's place and reminder repositories against the real database under Robolectric,
 * together with the splash screen and the clear-history dialog that sit on top of them. The
 * repositories answer through callbacks on their own thread, so every query goes through read,
 * which parks the answer in an AtomicReference and polls until it arrives. Writes that take no
 * callback are confirmed by polling a later read with waitUntil. Each test builds its own places
 * with savePlace first, because favourites, views, marks and reminders are all checked against
 * stored places.
 */
package ru.albetro.app

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonParser
import feature.db.NotificationRepository
import feature.db.PlaceRepository
import feature.db.history.HistoryItem
import feature.db.model.Notification
import feature.db.model.NotificationRecord
import feature.db.model.Place
import feature.dialog.ClearHistoryDialog
import feature.pref.BadgeKey
import feature.ui.activity.RootLevel
import feature.ui.activity.Splash
import org.junit.Assert.assertEquals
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
import ru.albetro.data.ZoonCategory
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.organization.OrganizationDetails
import storage.prefs.local.PrefStore
import java.util.concurrent.atomic.AtomicReference

/** Reads and writes the app's real Room database through DatabaseManager's repositories. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * JUnit runs this before every test method, so each test starts from the state
     * forgetEarlierTests leaves rather than from what the previous test wrote; the exact counts
     * below, such as 2 favourites, depend on that.
     */
    @Before
    fun forget() = forgetEarlierTests()

    @Test
    fun favouritesAddRemoveAndBadge() {
        // savePlace blocks until each place reads back, so the favourites below point at stored
        // places.
        savePlace("p1"); savePlace("p2")
        // addFavorite gives no callback, so the test polls isFavorite until the write has landed
        // before it looks at the badge.
        PlaceRepository.addFavorite("p1")
        assertTrue(waitUntil { isFavorite("p1") })
        assertTrue(PrefStore[BadgeKey.BadgeMyPlaces])
        // only the first favourite lights the "my places" badge
        PrefStore.put(BadgeKey.BadgeMyPlaces, false)
        // The badge was reset just above, so the assert on it after this write can tell whether a
        // second favourite sets it again.
        PlaceRepository.addFavorite("p2")
        // Waiting for the count to reach 2 proves p2's write has finished; checking the badge
        // before that could pass only because the write had not run yet.
        assertTrue(waitUntil { read<Int>(PlaceRepository::getFavoritePlacesCount) == 2 })
        assertEquals(false, PrefStore[BadgeKey.BadgeMyPlaces])
        // Compared as sets because the order getFavoritePlaces returns is not what this test
        // checks.
        assertEquals(setOf("p1", "p2"), read<List<Place>>(PlaceRepository::getFavoritePlaces).map { it.id }.toSet())
        PlaceRepository.removeFavorite("p1")
        assertTrue(waitUntil { !isFavorite("p1") })
        assertEquals(listOf("p2"), read<List<Place>>(PlaceRepository::getFavoritePlaces).map { it.id })
    }

    /**
     * The two shadows and the instrumented Play services package make location answer at once, as
     * PhoneServices sets up.
     */
    @Test
    @Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
            instrumentedPackages = ["com.google.android.gms"])
    fun splashSendsStoredIdsAndGoesOn() {
        PhoneServices.prepare()
        StubServer.pointApp()
        // With the tutorial flag off, the splash is expected to go straight on to RootLevel.
        PrefStore.put(BadgeKey.ShowTutorialOnStart, false)
        // Ids are stored in three different ways (favourite, viewed, commented), and
        // getAllPlaceIds must return all three.
        PlaceRepository.insertFavorite("p1")
        PlaceRepository.addViewedPlace("p2")
        PlaceRepository.addComment("c9", "p3", comment("c9"))
        // Waiting for all three ids before building the splash means it reads the full set when it
        // starts.
        assertTrue(waitUntil { read<List<String>>(PlaceRepository::getAllPlaceIds).toSet() == setOf("p1", "p2", "p3") })
        val splash = Robolectric.buildActivity(Splash::class.java).setup()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        // nextStartedActivity hands each intent out only once, so also{} keeps it in next; the
        // following poll would return null.
        assertTrue(waitUntil { app.nextStartedActivity?.also { next = it } != null })
        assertEquals(RootLevel::class.java.name, next!!.component!!.className)
        // The request's log tag is the evidence that the stored ids were sent.
        assertTrue(ShadowLog.getLogsForTag("OrganizationsByIdsRequest").isNotEmpty())   // the ids went out first
        splash.pause().stop().destroy()   // its location observer must not outlive the test
    }

    @Test
    fun historyOfViewsMarksReviewsAndItsClearing() {
        listOf("p1", "p2", "p3").forEach(::savePlace)
        // Only this call should count as a view: the rating and the comments below must leave
        // views() at just p1.
        PlaceRepository.addViewedPlace("p1")            // the card's description tab: a view
        PlaceRepository.updateRating("p2", 4)           // a mark given on the card
        PlaceRepository.addComment("c1", "p3", comment("c1"))
        PlaceRepository.addComment("c2", "p1", comment("c2"))
        assertTrue(waitUntil { views() == listOf("p1") })
        // reviewCount carries the mark given through updateRating, so p2 must read back as 4.
        assertTrue(waitUntil { read<List<Place>>(PlaceRepository::getRatedPlaces).map { it.id to it.reviewCount } == listOf("p2" to 4) })
        assertTrue(waitUntil { read<Int>(PlaceRepository::getCommentCount) == 2 })
        // a review deleted in CommentChange leaves the history
        PlaceRepository.deleteComments(listOf("p1"))
        assertTrue(waitUntil { read<Int>(PlaceRepository::getCommentCount) == 1 })
        // single() fails unless exactly one place with a comment is left.
        val item = read<List<HistoryItem>>(PlaceRepository::getPlacesWithComments).single()
        // The remaining item pairs place p3 with the content that comment() gives every review.
        assertEquals("p3" to "Отлично", item.view!!.id to item.comment!!.comment.content)

        // A bare FragmentActivity is enough to host the dialog fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ClearHistoryDialog()
        dialog.show(activity.supportFragmentManager, null)
        // The condition never holds, so this only lets a wait of 1 run out, giving the dialog time
        // to be built before its button is used.
        waitUntil(1) { false }
        (dialog.dialog as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        // The dialog's negative button is the one that clears, and it must empty views, rated
        // places and commented places alike.
        assertTrue(waitUntil {
            views().isEmpty() && read<List<Place>>(PlaceRepository::getRatedPlaces).isEmpty() &&
                    read<List<HistoryItem>>(PlaceRepository::getPlacesWithComments).isEmpty()
        })
    }

    @Test
    fun remindersStoredListedChangedDeleted() {
        savePlace("p1")
        // now is read once, so the two reminders fall exactly one DAY after and one DAY before the
        // same moment.
        val now = System.currentTimeMillis()
        // read<Unit> turns the save's completion callback into a blocking wait, so the count that
        // follows sees both reminders.
        read<Unit> { done -> NotificationRepository.saveNotification(Notification("p1", now + DAY, notificationId = 11)) { done(Unit) } }
        read<Unit> { done -> NotificationRepository.saveNotification(Notification("p1", now - DAY, notificationId = 12)) { done(Unit) } }
        assertEquals(2, read<Int>(NotificationRepository::getNotificationCount))
        // coming reminders first, then past ones, each with its place
        val records = read<List<NotificationRecord>>(NotificationRepository::getAllNotifications)
        // 11, the coming reminder, is listed before 12, the past one, although 12 was saved
        // second.
        assertEquals(listOf(11L, 12L), records.map { it.notification!!.notificationId })
        // Each record carries its joined place, whose name comes from savePlace's "Place $id".
        assertEquals("Place p1", records[0].place!!.name)
        // Only the coming reminder, 11, is returned for the place; the past one, 12, is left out.
        assertEquals(listOf(11L), read<List<Notification>> { NotificationRepository.getNotificationsByOrganization("p1", it) }.map { it.notificationId })
        assertEquals(12L, read<Notification?> { NotificationRepository.getNotificationsByIds(longArrayOf(12), it) }!!.notificationId)

        // updateNotificationText takes no callback, so the new text is polled for.
        NotificationRepository.updateNotificationText(11, "Взять зонт")
        assertTrue(waitUntil { reminder(11)?.comment == "Взять зонт" })
        read<Unit> { done -> NotificationRepository.deleteNotification(11) { done(Unit) } }
        assertNull(reminder(11))
        assertEquals(1, read<Int>(NotificationRepository::getNotificationCount))
    }

    companion object {
        /**
         * 24 * 3600 is Int arithmetic (86,400); multiplying by 1000L widens it, so DAY is the Long
         * 86,400,000 with no Int overflow.
         */
        const val DAY = 24 * 3600 * 1000L
        /**
         * A sentinel distinct from null, so an answer of null, such as no place or no reminder,
         * still counts as an answer.
         */
        private val NONE = Any()

        /** Calls a repository method and waits for the answer it gives on its own thread. */
        fun <T> read(call: ((T) -> Unit) -> Unit): T {
            // Atomic because the callback sets the value on the repository's thread while this
            // thread polls it.
            val box = AtomicReference<Any?>(NONE)
            call { box.set(it) }
            // Fails the test with this message if no answer comes within a wait of 10.
            assertTrue("no answer from the database", waitUntil(10) { box.get() !== NONE })
            // The cast is unchecked, so a wrong T surfaces only where the caller uses the value,
            // as a ClassCastException.
            @Suppress("UNCHECKED_CAST")
            return box.get() as T
        }

        /** Stores a place (with a phone, as the stub server's places have) as the card's description tab does. */
        fun savePlace(id: String) {
            // The fields the place parser reads: id, name, address, a lonlat pair and one phone
            // action.
            val json = """{"id":"$id","name":"Place $id","address":"Street $id","lonlat":[37.6,55.7],
                "phones":[{"action":"phone","title":"+7 495 555-10-01","data":"tel:+74955551001"}]}"""
            PlaceRepository.saveOrganization(OrganizationDetails(JsonParser().parse(json).asJsonObject), ZoonCategory("Кафе", "restaurants"))
            // getPlaceById answers null until the save has landed, so this blocks until the place
            // is readable.
            assertTrue(waitUntil { read<Place?> { PlaceRepository.getPlaceById(id, it) } != null })
        }

        fun reminder(id: Long) = read<Notification?> { NotificationRepository.getNotificationById(id, it) }

        private fun isFavorite(id: String) = read<Boolean> { PlaceRepository.isFavorite(id, it) }

        private fun views() = read<List<Place>> { PlaceRepository.getViewedPlaces(result = it) }.map { it.id }

        /**
         * Every review has mark 5 and content "Отлично", which the history test compares against.
         */
        private fun comment(id: String) = ZoonComment(
            """{"id":"$id","official_as":null,"user_name":"Анна","content":"Отлично","datetime":"2024-01-01","editable_time":0,
               "mark_positive":0,"mark_negative":0,"is_my":true,"my_mark":0,"parent_id":"","mark":5}""")
    }
}
