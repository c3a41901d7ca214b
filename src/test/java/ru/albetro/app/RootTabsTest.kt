/*
 * Exercises RootLevel's bottom tabs — categories, favourites, history and profile — and the
 * screens they open, against the stub server and the local database. Every activity built is kept
 * in opened, so tests can pause, stop or finish the latest one in the host's order. next() takes
 * started intents from the application shadow, tap(), shows() and texts() walk the visible view
 * tree by text, and store() and db() put places in the database and wait for PlaceRepository's
 * callbacks. prepare() sets two badge prefs before each test; categoryHintStaysAwayOnceDismissed
 * sets the first one to 0 instead, and the hint then shows.
 */
package ru.albetro.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.location.PrefKey
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.JsonParser
import feature.analytics.EventTracker
import feature.analytics.event.ScreenName
import feature.db.DatabaseManager.PlaceRepository
import feature.db.model.Place
import feature.pref.BadgeKey
import feature.ui.activity.ApplicationFeedback
import feature.ui.activity.CardOrganization
import feature.ui.activity.RootLevel
import feature.ui.activity.SearchResult
import feature.ui.activity.SingleFragment
import feature.ui.fragment.impl.single.HistoryPageComment
import feature.ui.fragment.impl.single.ListCities
import feature.ui.fragment.impl.single.NotificationSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.organization2.OrganizationsByIdsRequest
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.organization.OrganizationDetails
import storage.prefs.local.PrefStore
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** The root tabs of RootLevel and the single screens they open, against the stub server and the DB. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class RootTabsTest {
    /**
     * Filled by controller() and open(); tests use its last entry to reach the most recently
     * opened screen.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Before
    fun prepare() {
        forgetEarlierTests()
        PhoneServices.prepare()
        StubServer.pointApp()
        PrefStore.put(BadgeKey.OnBoardingCategory, Int.MIN_VALUE)
        PrefStore.put(BadgeKey.DisableMarkInSession, true)
        // Constructing the tracker records Splash's screen, as the comment says, before any
        // RootLevel is built.
        EventTracker(ScreenName.scr_welcome)            // Splash's screen, tracked before RootLevel opens
    }

    @Test
    fun categoriesComeFromServerAndLeadToSearchResults() {
        val root = root("msk", "Москва")
        // until() moves the looper's clock forward, so the categories the server answers with get
        // time to load and show.
        assertTrue(until { shows(root, "Развлечения") })
        assertFalse(shows(root, "Авто"))             // Moscow has no car service in the stub data
        tap(root, "Еда")                                // -> SearchCategoryTag with the category's types
        assertTrue(until { shows(root, "Пиццерии") })
        tap(root, "Пиццерии")
        // The tap on a type starts SearchResult, and the city and category travel in its extras.
        val search = next()
        assertEquals(SearchResult::class.java.name, search.component!!.className)
        assertEquals("restaurants", ZoonCategory().load(search.extras).id)
        assertEquals("msk", ZoonCity().load(search.extras).id)
        root.onBackPressed()                            // back from the types returns to the categories
        assertTrue(until { shows(root, "Развлечения") })
        root.onBackPressed()                            // and back again shows the types kept before
        assertTrue(until { shows(root, "Пиццерии") })
        tab(root, R.id.menu_profile)
        root.onBackPressed()
        assertTrue(until { shows(root, "Пиццерии") })
        // Back from another tab returns to the categories tab and does not finish RootLevel.
        assertFalse(root.isFinishing)
        // the results screen reports itself under the chosen city and category
        opened.single().pause()
        open(search)
        // The AppMetrica log line nests the city id, the category id and the screen name, in that
        // order.
        assertTrue(waitUntil(5) { ShadowLog.getLogsForTag("AppMetrica").any { "did_open_screen. With value: {msk={restaurants={scr_search" in it.msg } })
        assertEquals("scr_search", FirebaseAnalytics.screens.last { it.activity == SearchResult::class.java.name }.screenName)
    }

    @Test
    fun anotherCityPickedFromTheCategoriesShowsItsCategories() {
        val rootC = controller("msk", "Москва")
        val root = rootC.get()
        assertTrue(until { shows(root, "Еда") })
        tap(root, "Город")
        // pickCity() leaves RootLevel resumed with the picked city's result already delivered.
        pickCity(rootC, next(), "Екатеринбург")
        assertTrue(until { shows(root, "Авто") && !shows(root, "Еда") })
        tap(root, "Город")                              // the list's kept header holder now takes another city's
        pickCity(rootC, next(), "Санкт-Петербург")
        // Each city shows only its own categories; a category from the previous city disappearing
        // proves the header took the new pick.
        assertTrue(until { shows(root, "Фитнес") && !shows(root, "Медцентры") })
    }

    @Test
    fun myPlacesHintClosesWithOneTapAndLeavesMyPlacesShown() {
        // Places must be stored before they can be made favourites, because addFavorite works on
        // places already saved.
        store("p3", "p9").forEach { PlaceRepository.addFavorite(it) }
        // The favourite count is read back from the database, so the screen below opens with both
        // places in place.
        assertTrue(until { db<ArrayList<Place>> { PlaceRepository.getFavoritePlaces(it) }.size == 2 })
        val root = root("msk", "Москва")
        // The hint is the fragment with the tag "OnBoarding"; it is null once closed.
        fun hint() = root.supportFragmentManager.findFragmentByTag("OnBoarding")
        tab(root, R.id.menu_favorite)
        assertTrue(until { hint()?.view != null })
        tap(root, "Понятно")
        assertTrue(until { hint() == null })
        assertTrue(shows(root, "Пиццерия «Печь и тесто»"))
    }

    @Test
    fun categoryHintStaysAwayOnceDismissed() {
        // With 0 in place of the Int.MIN_VALUE from prepare(), the category hint does show.
        PrefStore.put(BadgeKey.OnBoardingCategory, 0)
        val root = root("msk", "Москва")
        fun hint() = root.supportFragmentManager.findFragmentByTag("OnBoarding")
        assertTrue(until { hint()?.view != null })
        tap(root, "Понятно")
        assertTrue(until { hint() == null && shows(root, "Еда") })
        tab(root, R.id.menu_history)                    // the categories load again on the way back
        tab(root, R.id.menu_category)
        assertTrue(until { shows(root, "Еда") })
        // waitUntil with a limit returns false when the hint never comes back within that limit.
        assertFalse(waitUntil(2) { hint() != null })
    }

    @Test
    fun withoutCityTheCityListOpensAndThePickIsStoredAndUsed() {
        // Empty city prefs make RootLevel start the city list at once.
        val rootC = controller("", "")
        val root = rootC.get()
        val list = next()
        // type() reads the fragment type that the SingleFragment intent carries.
        assertEquals(ListCities::class.java.canonicalName, type(list))
        pickCity(rootC, list, "Екатеринбург")
        // The picked city's id is written to the LastCityId pref.
        assertEquals("ekb", PrefStore.get(PrefKey.LastCityId))
        assertTrue(until { shows(root, "Авто") })       // categories of Yekaterinburg only
        assertFalse(shows(root, "Еда"))
    }

    @Test
    fun closingTheCityListWithoutAnyCityClosesTheApp() {
        val root = root("", "")
        // The list is cancelled with no city having ever been chosen, which finishes RootLevel.
        shadowOf(root).receiveResult(next(), Activity.RESULT_CANCELED, null)
        assertTrue(root.isFinishing)
    }

    @Test
    fun favouritesShowStoredPlacesClearTheBadgeAndOpenTheCard() {
        store("p3", "p9").forEach { PlaceRepository.addFavorite(it) }
        assertTrue(until { db<ArrayList<Place>> { PlaceRepository.getFavoritePlaces(it) }.size == 2 })
        val root = root("msk", "Москва")
        val bar = root.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        // The badge is shown before the tab is opened; opening the tab removes it and clears its
        // pref.
        assertNotNull(bar.getBadge(R.id.menu_favorite))
        tab(root, R.id.menu_favorite)
        assertTrue(until { shows(root, "Пиццерия «Печь и тесто»") && shows(root, "Салон красоты «Локон»") })
        assertNull(bar.getBadge(R.id.menu_favorite))
        assertFalse(PrefStore.get(BadgeKey.BadgeMyPlaces))
        tap(root, "Салон красоты «Локон»")
        val card = next()
        assertEquals(CardOrganization::class.java.name, card.component!!.className)
        // The card's intent carries the place id in some extra, whatever its key.
        assertTrue(card.extras!!.keySet().any { card.extras!!.get(it) == "p9" })
    }

    @Test
    fun historyShowsViewsMarksAndReviewsAndClearingEmptiesThem() {
        // Three places, each in one history kind: p3 viewed, p9 marked with 4, and p11 reviewed.
        store("p3", "p9", "p11")
        PlaceRepository.addViewedPlace("p3")            // viewed
        PlaceRepository.updateRating("p9", 4)           // marked
        PlaceRepository.addComment("c900", "p11", review("c900", "Отличный звук в зале"))
        // Waiting for the review to be stored keeps the history screens from loading before it is
        // there.
        assertTrue(until { db<Int> { PlaceRepository.getCommentCount(it) } == 1 })
        val rootC = controller("msk", "Москва")
        val root = rootC.get()
        tab(root, R.id.menu_history)
        assertTrue(until { shows(root, "Пиццерия «Печь и тесто»") })
        assertFalse(shows(root, "Салон красоты «Локон»"))
        // The first history tab lists viewed places, and the second one lists the marked place.
        root.findViewById<TabLayout>(R.id.tabs)!!.getTabAt(1)!!.select()
        assertTrue(until { shows(root, "Салон красоты «Локон»") })

        tab(root, R.id.menu_profile)
        assertTrue(until { root.findViewById<View>(R.id.myReviews)?.isShown == true })
        root.findViewById<View>(R.id.myReviews)!!.performClick()
        val reviewsIntent = next()
        assertEquals(HistoryPageComment::class.java.canonicalName, type(reviewsIntent))
        // RootLevel is paused and stopped before the reviews screen is built on top of it.
        rootC.pause().stop()
        val reviews = open(reviewsIntent)
        assertTrue(until { shows(reviews, "Отличный звук в зале") })
        tap(reviews, "Отличный звук в зале")
        assertEquals(CardOrganization::class.java.name, next().component!!.className)
        // opened.last() is the reviews screen; CardOrganization was only started, never built.
        // Closing the screen lets RootLevel restart and resume.
        opened.last().pause().stop().destroy()
        rootC.restart().resume()

        tab(root, R.id.menu_history)
        assertTrue(until { shows(root, "Пиццерия «Печь и тесто»") })
        root.findViewById<View>(R.id.clearHistory)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(until { !shows(root, "Пиццерия «Печь и тесто»") })
        assertTrue(until { db<Int> { PlaceRepository.getCommentCount(it) } == 0 })
        // Both the reviews and the viewed places are removed from the database, not only from the
        // screen.
        assertTrue(db<ArrayList<Place>> { PlaceRepository.getViewedPlaces(null, it) }.isEmpty())
    }

    @Test
    fun profileOpensSettingsAndAboutWhoseFeedbackNeedsMessageAndEmail() {
        val rootC = controller("msk", "Москва")
        val root = rootC.get()
        tab(root, R.id.menu_profile)
        assertTrue(until { root.findViewById<View>(R.id.notifications)?.isShown == true })
        root.findViewById<View>(R.id.notifications)!!.performClick()
        assertEquals(NotificationSettingsFragment::class.java.canonicalName, type(next()))
        root.findViewById<View>(R.id.about)!!.performClick()
        val aboutIntent = next()
        rootC.pause().stop()
        val about = open(aboutIntent)
        // The about screen shows the current city with its count of places.
        assertTrue(until { texts(about).any { "Москва: 11 мест" in it } })
        about.findViewById<View>(android.R.id.text1)!!.performClick()
        val feedbackIntent = next()
        assertEquals(ApplicationFeedback::class.java.name, feedbackIntent.component!!.className)
        opened.last().pause().stop()
        val feedback = open(feedbackIntent)
        val send = feedback.findViewById<View>(R.id.submit)!!
        // Sets both fields and reports whether submit became enabled.
        fun fill(email: String, message: String): Boolean {
            feedback.findViewById<EditText>(R.id.edit_text_email)!!.setText(email)
            feedback.findViewById<EditText>(R.id.edit_text_message)!!.setText(message)
            return send.isEnabled
        }
        assertFalse(send.isEnabled)
        // With these samples, a four-character message keeps submit off, an email without @ keeps
        // it off, and a five-character message with a valid email turns it on.
        assertFalse(fill("me@example.com", "abcd"))
        assertFalse(fill("me.example.com", "Всё работает"))
        assertTrue(fill("me@example.com", "abcde"))
        send.performClick()
        // Sending finishes the screen with RESULT_OK and stores the email in UserEmail.
        assertTrue(feedback.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).resultCode)
        assertEquals("me@example.com", PrefStore.get(PrefKey.UserEmail))
    }

    @Test
    fun recreatedRootLevelLeavesOnlyItsNewBadgeObservers() {
        // recreate() destroys the activity and builds it again, so a count of 1 means the old
        // instance's observers were removed.
        controller("msk", "Москва").recreate()
        assertEquals(1, PrefStore.observerCount(BadgeKey.BadgeMyPlaces))
        assertEquals(1, PrefStore.observerCount(BadgeKey.BadgeProfile))
    }

    // --- how the test drives the app ---

    private fun controller(city: String, name: String): ActivityController<RootLevel> {
        // The city prefs are set before the activity is built, so the new RootLevel sees them.
        PrefStore.put(PrefKey.LastCityId, city)
        PrefStore.put(PrefKey.LastCityName, name)
        return Robolectric.buildActivity(RootLevel::class.java).setup().also { opened.add(it) }
    }

    private fun root(city: String, name: String) = controller(city, name).get()

    /** Picks the city in the list that [root] opened and hands the pick back in the host's order: start, result, resume. */
    private fun pickCity(root: ActivityController<RootLevel>, list: Intent, city: String) {
        root.pause().stop()
        val cities = open(list)
        assertTrue(until { shows(cities, city) })
        tap(cities, city)
        // A tap on a city finishes the list at once, so its result can be read from the shadow.
        assertTrue(cities.isFinishing)
        opened.last().pause().stop()
        root.restart()
        shadowOf(root.get()).receiveResult(list, shadowOf(cities).resultCode, shadowOf(cities).resultIntent)
        root.resume()
    }

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()
    }

    private fun next(): Intent {
        // Each call takes one intent off the application's queue of started activities; a second
        // call waits for the next one.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: Intent? = null
        assertTrue(until { app.nextStartedActivity?.also { intent = it } != null })
        return intent!!
    }

    private fun type(intent: Intent) = intent.getStringExtra("SingleFragmentParser.type")

    private fun tab(root: Activity, id: Int) {
        val bar = root.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!
        // Clicks the menu item's view when it can be found, and otherwise sets selectedItemId,
        // which selects the same tab.
        bar.findViewById<View>(id)?.performClick() ?: run { bar.selectedItemId = id }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper with its clock moving on, so frames and delayed posts run. */
    private fun until(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /**
     * Collects the text of every shown TextView, in depth-first order of the window's view tree.
     */
    private fun texts(activity: Activity) = ArrayList<String>().also { collect(activity.window.decorView, it) }

    private fun collect(view: View, into: MutableList<String>) {
        // A hidden group is skipped along with all its children, so texts on other tabs or under
        // closed fragments never match.
        if (!view.isShown) return
        if (view is TextView) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
    }

    private fun shows(activity: Activity, text: String) = text in texts(activity)

    /** Taps the nearest clickable holder of the shown text, as a finger on that row would. */
    private fun tap(activity: Activity, text: String) {
        var view: View? = find(activity.window.decorView, text) ?: error("\"$text\" is not shown")
        // Climbs from the TextView up through its parents to the first view that has a click
        // listener, which is usually the row around it.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        // performClick returns true only when a listener ran, so a text with no clickable ancestor
        // fails here.
        assertTrue(view!!.performClick())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns the first shown TextView whose text equals the given one, searching depth-first.
     */
    private fun find(view: View, text: String): View? {
        if (!view.isShown) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Stores the stub server's places as the place card does, and returns their ids. */
    private fun store(vararg ids: String): List<String> {
        var places: List<OrganizationDetails>? = null
        // onError throws, so a failed request ends the test instead of leaving the wait to run
        // out.
        OrganizationsByIdsRequest(object : ResponseListener {
            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(request: ApiRequest, obj: Any?) { places = obj as List<OrganizationDetails> }
            override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) = error("places not read: $error $obj")
        }, ids.toList()).invoke()
        assertTrue(waitUntil { places != null })
        // Each place is saved with an empty ZoonCategory.
        places!!.forEach { PlaceRepository.saveOrganization(it, ZoonCategory()) }
        // Saving goes through the database's own thread, so every id is polled for until it can be
        // read back.
        assertTrue(until { ids.all { id -> db<Place?> { PlaceRepository.getPlaceById(id, it) } != null } })
        return ids.toList()
    }

    /**
     * The JSON describes a review by the user (is_my true) with mark 5 on place p11, shaped like
     * the server's review answers.
     */
    private fun review(id: String, text: String) = ZoonComment("p11", JsonParser().parse("""{"id":"$id","official_as":null,
        "user_name":"Я","content":"$text","datetime":"2024-05-01 10:00:00","editable_time":0,"mark_positive":0,
        "mark_negative":0,"is_my":true,"my_mark":0,"parent_id":"","mark":5}""").asJsonObject)

    /** The answer of a repository call, which arrives on its own thread. */
    private fun <T> db(call: ((T) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var value: T? = null
        call { value = it; latch.countDown() }
        latch.await()
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
