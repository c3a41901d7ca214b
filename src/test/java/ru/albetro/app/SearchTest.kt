/*
 * Drives SearchResult's list side and the SearchSortingFilters screen against the stub server.
 * open() builds the results screen from a city, an optional category and tags written into its
 * extras, names() reads place names from the FastAdapter of ur_id_list, and find() looks views up
 * by exact text. Filters are reached through the screen's right button, built from the intent it
 * started for a result, and their result is handed back through receiveResult. Each controller
 * built is kept in opened and torn down in reverse order after the test, and later() moves the
 * main looper's clock on for the screen's delayed messages.
 */
package ru.albetro.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.filter.SearchTags
import com.crashlytics.android.core.CrashlyticsCore
import com.google.gson.JsonParser
import com.mikepenz.fastadapter.FastAdapter
import feature.list.BasePlaceItem
import feature.ui.activity.CardOrganization
import feature.ui.activity.SearchResult
import feature.ui.activity.SearchSortingFilters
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
import org.robolectric.shadows.ShadowToast
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.filter.FilterSection
import ru.albetro.data.filter.ZoonFilterTagObject
import ru.albetro.data.organization.OrganizationDetails
import java.time.Duration

/** Search results (list side of SearchResult), the sorting and filters screen, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class SearchTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This city has an id, a name and coordinates; it is the one most tests search in.
     */
    private val msk = ZoonCity("msk", "Москва", 55.7558, 37.6173)

    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        PhoneServices.prepare()
        StubServer.pointApp()
        // screens other test classes left open would take this test's events too
        forgetEarlierTests()
    }

    /** Screens left alive would still take the app's events in the next test. */
    @After
    fun tearDown() = opened.reversed().forEach { it.pause().stop().destroy() }

    @Test
    fun categoryOpensResultsList() {
        // The restaurants category in msk gives four places, in the server's default order.
        val results = open(msk, ZoonCategory("Еда", "restaurants"))
        assertTrue(waitUntil { names(results).size == 4 })
        assertEquals(listOf("Пиццерия «Печь и тесто»", "Бодрое утро на Тверской", "Бодрое утро на Арбате", "Бар «Полночь»"), names(results))
        assertEquals("Еда", results.supportActionBar!!.title)
    }

    @Test
    fun sortAndFilterGiveNewSelectedList() {
        val results = open(msk, ZoonCategory("Еда", "restaurants"))
        assertTrue(waitUntil { names(results).size == 4 })
        results.findViewById<View>(R.id.rightButton)!!.performClick()
        // The filters screen is started for a result with request code 1005.
        val asked = shadowOf(results).nextStartedActivityForResult
        assertEquals(1005, asked.requestCode)
        val filters = Robolectric.buildActivity(SearchSortingFilters::class.java, asked.intent).setup().also { opened.add(it) }.get()
        val sections = filters.findViewById<ViewGroup>(R.id.filterSections)!!
        assertTrue(waitUntil { find(sections, "Wi-Fi") != null })
        // Chooses order by name and checks the Wi-Fi filter before applying.
        find(sections, "По названию")!!.performClick()
        find(sections, "Wi-Fi")!!.performClick()
        filters.findViewById<View>(R.id.applyFilters)!!.performClick()
        // Applying finishes the filters screen with RESULT_OK, and its result intent is then
        // handed to the results screen.
        assertTrue(filters.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filters).resultCode)
        shadowOf(results).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(filters).resultIntent)
        // only the places with Wi-Fi, by name (the default order puts Тверской first)
        assertTrue(waitUntil { names(results) == listOf("Бодрое утро на Арбате", "Бодрое утро на Тверской") })
    }

    @Test
    fun filtersShowTheSearchAndResetKeepsTypedText() {
        // The terrace tag carries its query key and value in kvs, which the filters screen should
        // show as checked.
        val terrace = ZoonFilterTagObject("Летняя веранда", "feature").apply { kvs["feature[]"] = "terrace" }
        val results = open(msk, ZoonCategory("Еда", "restaurants"), text("утро"), terrace)
        results.findViewById<View>(R.id.rightButton)!!.performClick()
        val asked = shadowOf(results).nextStartedActivityForResult
        val filters = Robolectric.buildActivity(SearchSortingFilters::class.java, asked.intent).setup().also { opened.add(it) }.get()
        val sections = filters.findViewById<ViewGroup>(R.id.filterSections)!!
        assertTrue(waitUntil { find(sections, "Летняя веранда") != null })
        // A tag passed in at open is already checked on the filters screen.
        assertTrue((find(sections, "Летняя веранда") as CheckBox).isChecked)
        find(sections, "По названию")!!.performClick()
        // Reset unchecks the feature filters and brings the sort back to "По умолчанию", but the
        // text tag survives.
        filters.findViewById<View>(R.id.resetFilters)!!.performClick()
        assertFalse((find(sections, "Летняя веранда") as CheckBox).isChecked)
        assertTrue((find(sections, "По умолчанию") as RadioButton).isChecked)
        filters.findViewById<View>(R.id.applyFilters)!!.performClick()
        shadowOf(results).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(filters).resultIntent)
        // the typed text stays, the terrace filter and the name order are gone
        assertTrue(waitUntil { names(results) == listOf("Бодрое утро на Тверской", "Бодрое утро на Арбате") })
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // No stored city (id "") and a one-letter text: all 21 places match, over two list pages.
        val results = open(ZoonCity.loadLastCity(), null, text("о"))
        assertTrue(waitUntil { names(results).size == 20 })
        // With a limit, false means that no second page came without scrolling.
        assertFalse(waitUntil(2) { names(results).size > 20 })
        val list = results.findViewById<RecyclerView>(R.id.ur_id_list)!!
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(waitUntil { names(results).size == 21 })
        // All 21 names are distinct, so the second page did not repeat any place.
        assertEquals(21, names(results).distinct().size)
        assertEquals("Шиномонтаж «Колесо»", names(results).last())
        // the list ends: the header row and the 21 places, no loading row
        assertTrue(waitUntil { list.adapter!!.itemCount == 22 })
    }

    @Test
    fun textSearchGivesSnippetsAndPickedOneSearches() {
        val results = open(msk, ZoonCategory("Еда", "restaurants"))
        assertTrue(waitUntil { names(results).size == 4 })
        val field = results.findViewById<AutoCompleteTextView>(android.R.id.input)!!
        // Typing starts suggestions only after the typing pause, which later() lets pass.
        field.setText("Бодр")
        later()
        assertTrue(waitUntil { (field.adapter?.count ?: 0) > 0 })
        val adapter = field.adapter!!
        // The suggestion adapter lists FilterSection entries; the two titles are checked in order.
        assertEquals(listOf("Поиск", "Места"), (0 until adapter.count).map { (adapter.getItem(it) as FilterSection).title })
        // Picking item 0 with null views calls the listener the way a tap on the first suggestion
        // would.
        field.onItemClickListener!!.onItemClick(null, null, 0, 0)
        later()
        assertTrue(waitUntil { names(results) == listOf("Бодрое утро на Тверской", "Бодрое утро на Арбате") })
        // The picked text becomes a tag shown in scrollContent.
        assertTrue(find(results.findViewById(R.id.scrollContent)!!, "Бодр")!!.isShown)
    }

    @Test
    fun pickedSuggestionLeavesItsTailToTypeOn() {
        val results = open(msk, null)
        val field = results.findViewById<AutoCompleteTextView>(android.R.id.input)!!
        // the server's answer to "кофейни на арбате": the rubric, with the rest of the text still to type
        val section = FilterSection(JsonParser().parse("""{"title":"Рубрики","tail":"на арбате",
                "tags":[{"title":"Кофейни","type":"type","kvs":[{"key":"type[]","value":"coffee"}]}]}""").asJsonObject)
        (results.viewModel.suggestions() as MutableLiveData<ArrayList<FilterSection>>).value = arrayListOf(section)
        field.onItemClickListener!!.onItemClick(null, null, 0, 0)
        later()
        // After the pick, the field keeps only the section's tail for further typing.
        assertEquals("на арбате", field.text.toString())
    }

    @Test
    fun searchPressedOnBlankTextMeetsNoSuggestion() {
        val results = open(msk, null)
        val field = results.findViewById<AutoCompleteTextView>(android.R.id.input)!!
        field.setText("   ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Blank text leads to an empty suggestion list, not a null one; later() inside the
        // condition lets the delayed request run on every poll.
        assertTrue(waitUntil { later(); results.viewModel.suggestions().value != null })
        assertEquals(0, results.viewModel.suggestions().value!!.size)
    }

    @Test
    fun tagsResetElsewhereLeaveOnlyTheKeptOneOnReturn() {
        val wifi = ZoonFilterTagObject("Wi-Fi", "feature").apply { kvs["feature[]"] = "wifi" }
        val terrace = ZoonFilterTagObject("Летняя веранда", "feature").apply { kvs["feature[]"] = "terrace" }
        // Three tags are passed in: one text tag and two feature tags.
        val results = open(msk, ZoonCategory("Еда", "restaurants"), text("утро"), terrace, wifi)
        val screen = opened.last()
        val tags = results.findViewById<ViewGroup>(R.id.scrollContent)!!
        // Each tag is shown as one child of scrollContent.
        assertEquals(3, tags.childCount)
        results.findViewById<View>(R.id.rightButton)!!.performClick()
        val asked = shadowOf(results).nextStartedActivityForResult
        // The results screen is paused and stopped while the filters screen is on top, then
        // restarted before the result and resumed after it.
        screen.pause().stop()
        val filters = Robolectric.buildActivity(SearchSortingFilters::class.java, asked.intent).setup().also { opened.add(it) }.get()
        assertTrue(waitUntil { find(filters.findViewById(R.id.filterSections)!!, "Летняя веранда") != null })
        filters.findViewById<View>(R.id.resetFilters)!!.performClick()
        filters.findViewById<View>(R.id.applyFilters)!!.performClick()
        screen.restart()
        shadowOf(results).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(filters).resultIntent)
        screen.resume()
        // Only the typed text tag is left after the reset; the two feature tags are gone.
        assertEquals(listOf("утро"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(android.R.id.text1)!!.text.toString() })
    }

    @Test
    fun emptyResultShowsItsEmptyState() {
        // Nothing to search yet: the field opens; "search" on the keyboard before suggestions arrive
        // applies the first one when it comes.
        val results = open(msk, null)
        val field = results.findViewById<AutoCompleteTextView>(android.R.id.input)!!
        // With no category and no tags, the screen opens with the field focused.
        assertTrue(field.hasFocus())
        field.setText("Пельмени")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The toast is the visible sign of an empty result.
        assertTrue(waitUntil { later(); ShadowToast.getTextOfLatestToast() == "Не найдено ни одного места по заданным фильтрам" })
        assertTrue(find(results.findViewById(R.id.scrollContent)!!, "Пельмени")!!.isShown)
        assertEquals(emptyList<String>(), names(results))
        // With no places, the control for showing the list is hidden.
        assertEquals(View.GONE, results.findViewById<View>(R.id.showList)!!.visibility)
    }

    @Test
    fun singleResultShowsThePlaceAndTapOpensOneCard() {
        val results = open(msk, ZoonCategory("Медцентры", "medical"))
        // A single place is shown in the organization_stub view instead of a list.
        val stub = results.findViewById<View>(R.id.organization_stub)!!
        assertTrue(waitUntil { stub.visibility == View.VISIBLE && find(stub as ViewGroup, "Стоматология «Улыбка+»") != null })
        stub.performClick()
        // The second tap must not start a second card: the next check finds only one started
        // activity.
        stub.performClick()
        val started = shadowOf(app)
        val intent = started.nextStartedActivity
        assertEquals(CardOrganization::class.java.name, intent.component!!.className)
        assertNull(started.nextStartedActivity)
        val card = Robolectric.buildActivity(CardOrganization::class.java, intent).setup().also { opened.add(it) }.get()
        // The card's title comes from its own answer, so the wait ends once the card has loaded.
        assertTrue(waitUntil { card.supportActionBar?.title == "Стоматология «Улыбка+»" })
    }

    @Test
    fun singleResultOffersNoListToShow() {
        val results = open(msk, ZoonCategory("Медцентры", "medical"))
        assertTrue(waitUntil { results.findViewById<View>(R.id.organization_stub)!!.visibility == View.VISIBLE })
        assertEquals(View.GONE, results.findViewById<View>(R.id.showList)!!.visibility)
    }

    @Test
    fun openingTheMapReportsNoError() {
        // Only exceptions logged after this point count, so any left by earlier tests are ignored.
        val before = CrashlyticsCore.getInstance().loggedExceptions.size
        val results = open(msk, ZoonCategory("Еда", "restaurants"))
        assertTrue(waitUntil { names(results).size == 4 })
        // a request that the screen replaces is cancelled, and its cancellation is logged too
        val errors = CrashlyticsCore.getInstance().loggedExceptions.drop(before).filterNot { it is java.io.IOException && it.message == "Canceled" }
        assertEquals(emptyList<Throwable>(), errors)
    }

    private fun open(city: ZoonCity, category: ZoonCategory?, vararg tags: ZoonFilterTagObject): SearchResult {
        // as SearchResultScreen(city, category, tags) puts them
        var extras: Bundle = city.serialize(null)
        category?.let { extras = it.serialize(extras) }
        if (tags.isNotEmpty()) extras = SearchTags(arrayListOf(*tags)).serialize(extras)
        val intent = Intent(app, SearchResult::class.java).putExtras(extras)
        return Robolectric.buildActivity(SearchResult::class.java, intent).setup().also { opened.add(it) }.get()
    }

    /**
     * A text tag uses "text" both as its type and as its kvs key, with the text as the value.
     */
    private fun text(t: String) = ZoonFilterTagObject(t, "text").apply { kvs["text"] = t }

    /** Runs the screen's delayed messages (typing pause, added tag). */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun names(activity: Activity): List<String> {
        val adapter = activity.findViewById<RecyclerView>(R.id.ur_id_list)!!.adapter as FastAdapter<*>
        // Only rows holding a BasePlaceItem whose model is OrganizationDetails count, so the
        // header and loading rows are dropped.
        return (0 until adapter.itemCount).mapNotNull { ((adapter.getItem(it) as? BasePlaceItem<*, *>)?.model as? OrganizationDetails)?.name }
    }

    /**
     * Searches the group's descendants depth-first for an exact text match, without checking
     * whether they are shown; the group itself is not tested.
     */
    private fun find(group: ViewGroup, text: String): View? {
        for (i in 0 until group.childCount) {
            val v = group.getChildAt(i)
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) find(v, text)?.let { return it }
        }
        return null
    }
}
