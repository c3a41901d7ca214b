/*
 * Drives the flow from a place's card to its price list under Robolectric. Each test opens
 * CardOrganization for a place id serialized through PlaceIdParser, switches to the "Цены" tab and
 * taps a category row. It then starts OrganizationPrices from the intent the card launched.
 * Assertions read the visible texts of the prices window through the CardUi helpers. The main
 * looper does not run on its own, so typed search text takes effect only once type moves the clock
 * past the search pause. setUp resets earlier state, then phone services, then the server address,
 * before every test.
 */
package ru.albetro.app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import feature.ui.activity.CardOrganization
import feature.ui.activity.OrganizationPrices
import feature.ui.activity.filter.PlaceIdParser
import org.junit.Assert.assertEquals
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
import ru.albetro.app.CardUi.next
import ru.albetro.app.CardUi.shows
import ru.albetro.app.CardUi.start
import ru.albetro.app.CardUi.tab
import ru.albetro.app.CardUi.tapRow
import ru.albetro.app.CardUi.texts
import java.time.Duration

/** A place's price list, opened from its card, and the price search, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class PricesTest {
    @Before
    fun setUp() {
        forgetEarlierTests()
        PhoneServices.prepare()
        StubServer.pointApp()
    }

    @Test
    fun cardListsPriceCategoriesAndACategoryItsPrices() {
        // The "Пицца" category of p3 holds prices directly, so its items show at once. An item of
        // another category, "Лимонад домашний", must not appear.
        val prices = pricesFromCard("p3", "Пицца")
        assertTrue(shows(prices, "Маргарита", "590 ₽", "Пепперони"))
        assertTrue("Лимонад домашний" !in texts(prices.window.decorView))
    }

    @Test
    fun groupOpensItsSubcategoriesThenTheirPrices() {
        // "Напитки" of p1 holds subcategories, so the first screen lists them rather than prices.
        val prices = pricesFromCard("p1", "Напитки")
        assertTrue(shows(prices, "Кофе", "Чай"))
        // Tapping a subcategory replaces the list with that subcategory's prices only; tea prices
        // stay hidden.
        tapRow(prices, "Кофе")
        assertTrue(shows(prices, "Эспрессо", "150 ₽", "Капучино"))
        assertTrue("Чай чёрный" !in texts(prices.window.decorView))
        // back goes from the prices to the subcategories, then leaves the screen
        prices.onBackPressed()
        assertTrue(shows(prices, "Кофе", "Чай"))
        prices.onBackPressed()
        assertTrue(prices.isFinishing)
    }

    @Test
    fun priceSearchFindsMatchesOrSaysNothingFound() {
        val prices = pricesFromCard("p1", "Напитки")
        assertTrue(shows(prices, "Чай"))
        // The search field of the prices screen carries the framework id android.R.id.input.
        val input = prices.findViewById<TextView>(android.R.id.input)!!
        type(input, "кофе")
        // A subcategory that matches shows together with its parent path, "Напитки →", while the
        // other subcategory drops out.
        assertTrue(shows(prices, "Кофе", "Напитки →"))
        assertTrue("Чай" !in texts(prices.window.decorView))
        // a new query shows only its own rows
        type(input, "раф")
        assertTrue(shows(prices, "Раф ванильный"))
        assertTrue("Кофе" !in texts(prices.window.decorView))
        type(input, "zzzzz")
        // When nothing matches, the rows are cleared and the only report is a toast that quotes
        // the query.
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == "По запросу \"zzzzz\" не найдено ничего" })
        assertTrue("Раф ванильный" !in texts(prices.window.decorView))
        // Clearing the query brings back the category's own rows.
        type(input, "")
        assertTrue(shows(prices, "Чай"))
    }

    @Test
    fun leavingBeforeTheSearchPauseEndsRunsNoSearch() {
        // The card is started by hand here, not through pricesFromCard, so the test keeps the
        // ActivityController and can destroy the prices screen before the looper advances.
        val card = start<CardOrganization>(Intent(RuntimeEnvironment.getApplication(), CardOrganization::class.java).putExtras(PlaceIdParser("p1").serialize(null)))
        tab(card, "Цены")
        tapRow(card, "Напитки")
        val prices = Robolectric.buildActivity(OrganizationPrices::class.java, next(OrganizationPrices::class.java)).setup()
        assertTrue(shows(prices.get(), "Чай"))
        prices.get().findViewById<TextView>(android.R.id.input)!!.text = "кофе"
        prices.pause().stop().destroy()         // back pressed within the 500 ms
        // No assertion follows. The test passes when idling past the 500 ms pause on a destroyed
        // screen raises nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Types the query and lets the search's 500 ms pause pass on the looper's clock. */
    private fun type(input: TextView, query: String) {
        input.text = query
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /** Opens the place's card, its prices tab, and there the named category. */
    private fun pricesFromCard(placeId: String, category: String): OrganizationPrices {
        val app = RuntimeEnvironment.getApplication()
        val card = start<CardOrganization>(Intent(app, CardOrganization::class.java).putExtras(PlaceIdParser(placeId).serialize(null)))
        tab(card, "Цены")
        tapRow(card, category)
        // next yields the intent the card started, and start builds the prices activity from it.
        return start(next(OrganizationPrices::class.java))
    }
}
