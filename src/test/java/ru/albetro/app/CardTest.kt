/*
 * Opens the place card, search results, full-screen photo, map and network card in Robolectric and
 * checks what each screen shows and which screens its actions start, with StubServer supplying the
 * data. Tests move between screens as the app does: an action records a started intent,
 * CardUi.next takes that intent off the application's list and checks its class, and CardUi.start
 * builds and sets up the activity from it. Every check on content polls through waitUntil, because
 * the screens fill in only after their requests are answered. CardUi also supplies the tab, tap
 * and text-reading helpers, which walk the view tree and count only views that are shown.
 */
package ru.albetro.app

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import feature.db.DatabaseManager.PlaceRepository
import feature.pref.BadgeKey
import feature.ui.activity.CardNetwork
import feature.ui.activity.CardOrganization
import feature.ui.activity.FullScreenPhoto
import feature.ui.activity.NotificationBuilder
import feature.ui.activity.OrganizationOnMap
import feature.ui.activity.SearchResult
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.view.GeoPointViewController
import feature.ui.view.PhotoPagerController
import feature.ui.view.photo.PhotoLoaderWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import quatara.widget.UniverseViewPager
import ru.albetro.app.CardUi.start
import ru.albetro.app.CardUi.next
import ru.albetro.app.CardUi.click
import ru.albetro.app.CardUi.tab
import ru.albetro.app.CardUi.tapRow
import ru.albetro.app.CardUi.shows
import ru.albetro.app.CardUi.texts
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.photo.ZoonPhoto
import storage.prefs.local.PrefStore

/** The place card, its tabs and actions, and the network card, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class CardTest {
    /**
     * The application is read anew on each access, so it always follows the running test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        forgetEarlierTests()
        PhoneServices.prepare()
        StubServer.pointApp()
    }

    @Test
    fun placeFromResultsOpensItsCard() {
        // serialize adds to the bundle it is given. The category goes in first, starting from
        // null, and the city is added to what that call returns, so the results screen receives
        // both.
        val extras = ZoonCity("msk", "Москва", 55.7558, 37.6173).serialize(ZoonCategory("Еда", "restaurants").serialize(null))
        val results = start<SearchResult>(Intent(app, SearchResult::class.java).putExtras(extras))
        tapRow(results, "Бодрое утро на Тверской")
        // The tapped row must start the place card, which is then built from that very intent.
        val card = start<CardOrganization>(next(CardOrganization::class.java))
        assertTrue(shows(card, "ул. Тверская, 12", "Кофейня с панорамными окнами"))
        assertEquals("Бодрое утро на Тверской", card.supportActionBar!!.title)
    }

    @Test
    fun eachTabShowsItsContent() {
        val card = open("p1")
        assertTrue(shows(card, "Кофейня с панорамными окнами", "Сайт: morning-coffee.example"))
        tab(card, "Отзывы"); assertTrue(shows(card, "Лучший флэт уайт в округе"))
        // The reviews tab holds its own tab layout; positions 1 and 2 are its second and third
        // tabs.
        val inner = card.findViewById<TabLayout>(R.id.ur_id_tab_layout)!!
        inner.getTabAt(1)!!.select(); assertTrue(shows(card, "Открыли летнюю веранду"))
        inner.getTabAt(2)!!.select()
        // The third inner tab shows its items in a list, and the stub supplies two of them.
        assertTrue(waitUntil { (card.findViewById<RecyclerView>(R.id.utils_list)?.adapter?.itemCount ?: 0) == 2 })
        tab(card, "Цены"); assertTrue(shows(card, "Напитки", "Десерты"))
        tab(card, "Акции"); assertTrue(shows(card, "Второй капучино за полцены"))
        // a shop's mall link opens the mall, whose shops tab lists its shops
        click(open("p6"), R.id.mallInfo)
        val mall = start<CardOrganization>(next(CardOrganization::class.java))
        tab(mall, "Магазины"); assertTrue(shows(mall, "Магазин техники «Пиксель»", "«Книжная полка»"))
        // The shops tab must leave out the cinema.
        assertTrue("Кинотеатр «Кадр»" !in texts(mall.window.decorView))
    }

    @Test
    fun favouriteButtonStoresAndRemovesThePlace() {
        // the button takes taps once shown, when the place has loaded
        click(open("p1"), R.id.favoriteButton)
        // Adding a favourite also sets the badge for my places.
        assertTrue(waitUntil { isFavourite("p1") && PrefStore.get(BadgeKey.BadgeMyPlaces) == true })
        // a card opened again shows the place as a favourite
        val again = open("p1")
        // The button's selected state marks the place as a favourite once the card has loaded it.
        assertTrue(waitUntil { again.findViewById<View>(R.id.favoriteButton)!!.isSelected })
        again.findViewById<View>(R.id.favoriteButton)!!.performClick()
        assertTrue(waitUntil { !isFavourite("p1") })
        // The removal is confirmed by a toast.
        assertEquals("Организация удалена из Моих мест", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun descriptionPhotoOpensFullScreenWithItsDotsSeenOnBlack() {
        // The photo container's first child is the pager.
        val pager = open("p1").findViewById<ViewGroup>(R.id.photo_pager_id)!!.getChildAt(0) as ViewPager
        // The first page must exist and be laid out before it can be clicked.
        assertTrue(waitUntil { pager.isShown && pager.height > 0 && pager.adapter!!.count == 3 && pager.childCount > 0 })
        pager.getChildAt(0).performClick()
        val full = start<FullScreenPhoto>(next(FullScreenPhoto::class.java))
        val photos = full.findViewById<UniverseViewPager>(R.id.ur_id_view_pager)!!
        assertTrue(waitUntil { (photos.adapter?.count ?: 0) == 5 })
        // the dots of the other pages, drawn over the black, can be seen
        val dot = (UniverseViewPager::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(photos) as Paint).color
        // The dot is composited over black first, so a translucent dot is judged by how it
        // actually looks. A fully transparent dot would give a contrast of 1 and fail.
        assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(dot, Color.BLACK), Color.BLACK) > 3)
    }

    @Test
    fun labelTitleAndStarsCanBeRead() {
        val card = open("p1")
        val action = card.findViewById<TextView>(R.id.organization_main_action)!!
        // Waits for the label to load before the button's drawables are read.
        assertTrue(waitUntil { action.isShown && action.text == "Забронировать" })
        // the button's foreground is a ripple alone: at rest it draws nothing over the label
        val ripple = action.foreground as RippleDrawable
        // Mask layers only bound the ripple and are never drawn, so a layer with any other id
        // would draw over the label.
        assertTrue((0 until ripple.numberOfLayers).all { ripple.getId(it) == android.R.id.mask })
        val toolbar = card.findViewById<Toolbar>(R.id.toolbar)!!
        // The title is the toolbar's only TextView child; single() fails if there is none or more
        // than one.
        val title = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<TextView>().single()
        // The background must be a plain ColorDrawable, and the title must reach a contrast of 4.5
        // against it.
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, (toolbar.background as ColorDrawable).color) > 4.5)
        // the star images let the rating's filled and empty colours beneath them show
        val star = (card.findViewById<ViewGroup>(R.id.stars)!!.getChildAt(0) as ImageView).drawable.current as GradientDrawable
        // current picks the drawable for the star's present state, and an alpha below 255 leaves
        // that drawable translucent.
        assertTrue(Color.alpha(star.color!!.defaultColor) < 255)
    }

    @Test
    fun mapOpensWithThePlacesPoint() {
        val card = open("p1")
        // the static map's address ends with the app's Maps key
        val image = card.findViewById<View>(R.id.geo)!!.findViewById<PhotoLoaderWrapper>(android.R.id.icon)!!
        // The regex is matched against the whole path, which must end with &key= followed by the
        // key.
        assertTrue(waitUntil { image.currentPath?.let { Regex(".*&key=AIza[\\w-]{35}").matches(it) } == true })
        click(card, R.id.geo)
        val map = start<OrganizationOnMap>(next(OrganizationOnMap::class.java))
        // The map's view model holds the point read from the place.
        val point = map.viewModel.state.latLng!!
        assertEquals(55.7616, point.latitude, 1e-6)
        assertEquals(37.6065, point.longitude, 1e-6)
        click(map, R.id.createRoad)
        // The route button passes the point as a geo URI query, latitude first.
        assertEquals("geo:0,0?q=55.7616,37.6065", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun mapOfAPlaceWithoutItsPointIsHidden() {
        val geo = open("p1").findViewById<GeoPointViewController>(R.id.geo)!!
        assertTrue(waitUntil { geo.isShown })
        geo.setLocation(null)                           // a place the server sends without "lonlat"
        // Gives the view time to apply the change before its visibility is read.
        waitUntil(1) { false }
        assertFalse(geo.isShown)
    }

    @Test
    fun photosBoundAgainAfterNoneShowTheirPager() {
        val card = open("p1")
        val photos = card.findViewById<PhotoPagerController>(R.id.photo_pager_id)!!
        assertTrue(waitUntil { ((photos.getChildAt(0) as ViewPager).adapter?.count ?: 0) == 3 })
        // as a reused offer card binds them: an offer's photos, an offer without any, the first offer again
        val offer = arrayListOf(ZoonPhoto.create(StubServer.url + "img/off1.png"))
        // Each bind gets time to take effect, and the pager must end up shown even though an empty
        // bind came in between.
        listOf(offer, arrayListOf(), offer).forEach { photos.setData(it); waitUntil(1) { false } }
        assertTrue(photos.isShown)
    }

    @Test
    fun networkLinkOpensNetworkCardWithItsBranches() {
        click(open("p1"), R.id.networkInfo)
        val network = start<CardNetwork>(next(CardNetwork::class.java))
        assertTrue(shows(network, "Кофейни «Бодрое утро»", "Сеть кофеен со свежей обжаркой"))
        // The network card's photo pager must have pages and must be shown.
        assertTrue(waitUntil { (network.findViewById<ViewGroup>(R.id.photo_pager_id)!!.getChildAt(0) as ViewPager).adapter!!.count > 0 })
        assertTrue(network.findViewById<ViewGroup>(R.id.photo_pager_id)!!.getChildAt(0).isShown)
        tab(network, "Филиалы")
        // the branches in the card's city (Moscow), not the one in St Petersburg
        assertTrue(shows(network, "Бодрое утро на Тверской", "Бодрое утро на Арбате"))
        assertTrue("Бодрое утро на Невском" !in texts(network.window.decorView))
    }

    @Test
    fun actionsStartTheirScreens() {
        val card = open("p3")
        click(card, R.id.organization_main_action)
        // next(null) accepts any activity; reserving opens a link that ends in the place's reserve
        // path.
        assertTrue(next(null).dataString!!.endsWith("/msk/p/p3/reserve/"))
        click(card, R.id.moreActions)
        // The more-actions dialog is a fragment, found by its tag once it is shown.
        assertTrue(waitUntil { card.supportFragmentManager.findFragmentByTag("SelectAction") != null })
        val dialog = card.supportFragmentManager.findFragmentByTag("SelectAction") as androidx.fragment.app.DialogFragment
        val phones = (dialog.dialog as com.afollestad.materialdialogs.MaterialDialog).recyclerView
        // Measuring and laying out the dialog's list makes it create view holders; without this,
        // the lookup below would return null.
        phones.measure(0, 0); phones.layout(0, 0, 1000, 1000)
        // Position 1 is the list's second row, which must open the dialer.
        phones.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("tel:+79265552021", next(null).also { assertEquals(Intent.ACTION_DIAL, it.action) }.dataString)
        click(card, R.id.shareButton)
        // The shared text ends with the place's page path.
        assertTrue(next(null).getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/msk/p/p3/"))
        // A long click on the name copies text that contains the name and ends with the place id.
        card.findViewById<View>(R.id.name)!!.performLongClick()
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip, clip.contains("Пиццерия «Печь и тесто»") && clip.endsWith("p3"))
        // The reminder menu item must start NotificationBuilder with extras.
        shadowOf(card).clickMenuItem(R.id.card_menu_reminder)
        assertNotNull(next(NotificationBuilder::class.java).extras)
        click(card, R.id.addRating)
        assertTrue(waitUntil { card.supportFragmentManager.findFragmentByTag("RatingDialog") != null })
    }

    /**
     * The place id goes in through PlaceIdParser's extras. The helper then waits until the name
     * view exists, so callers receive a card whose layout is in place.
     */
    private fun open(id: String) =
        start<CardOrganization>(Intent(app, CardOrganization::class.java).putExtras(PlaceIdParser(id).serialize(null)))
            .also { assertTrue(waitUntil { it.findViewById<View>(R.id.name) != null }) }

    /**
     * The repository answers through a callback, so answer stays null until it arrives. No answer
     * within 5 counts as not a favourite.
     */
    private fun isFavourite(id: String): Boolean {
        var answer: Boolean? = null
        PlaceRepository.isFavorite(id) { answer = it }
        waitUntil(5) { answer != null }
        return answer == true
    }
}

// Shared with PricesTest: start what the app started, tap, and read what a screen shows.
internal object CardUi {
    /**
     * The intent must name its component, as the intents from next and open do; otherwise
     * component!! throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** The next activity started; with a class, it must be that one. */
    fun next(type: Class<*>?): Intent {
        // nextStartedActivity removes what it returns, so each intent is taken only once, and the
        // one waited for is kept in intent.
        var intent: Intent? = null
        assertTrue(waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null })
        // Compares class names, so the start of a different activity fails the test.
        type?.let { assertEquals(it.name, intent!!.component?.className) }
        return intent!!
    }

    fun click(activity: Activity, id: Int) {
        // Waits for the view to be shown, because many buttons appear only after their data has
        // loaded.
        assertTrue(waitUntil { activity.findViewById<View>(id)?.isShown == true })
        activity.findViewById<View>(id)!!.performClick()
    }

    fun tab(activity: Activity, title: String) {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)!!
        // Titles match by prefix, so a tab that adds more text after its title still counts; the
        // first match is selected.
        assertTrue(waitUntil { (0 until tabs.tabCount).any { tabs.getTabAt(it)!!.text!!.startsWith(title) } })
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text!!.startsWith(title) }.select()
    }

    fun tapRow(activity: Activity, text: String) {
        var row: View? = null
        assertTrue(waitUntil {
            // Each poll measures and lays out every list at 1000 by 3000, so rows exist even
            // without a real window.
            lists(activity.window.decorView).forEach { list ->
                list.measure(0, 0); list.layout(0, 0, 1000, 3000)
                // A later matching row replaces an earlier one, so the last match is the one
                // tapped.
                for (i in 0 until list.childCount) if (text in texts(list.getChildAt(i))) row = list.getChildAt(i)
            }
            row != null
        })
        row!!.performClick()
    }

    /**
     * The search stops at a RecyclerView once found, so lists nested inside rows are not returned.
     */
    fun lists(v: View): List<RecyclerView> =
        if (v is RecyclerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()

    fun shows(activity: Activity, vararg wanted: String): Boolean {
        // This is a substring match: a wanted text may be only part of a longer shown text.
        val ok = waitUntil { texts(activity.window.decorView).let { t -> wanted.all { w -> t.any { it.contains(w) } } } }
        // On timeout, prints what the screen did show so it can be read beside the failure.
        if (!ok) println("shows: ${activity.javaClass.simpleName} shows ${texts(activity.window.decorView)}")
        return ok
    }

    /**
     * Unlike AppStart's collect, this keeps blank texts and transparent views; a hidden view still
     * hides its whole subtree.
     */
    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
