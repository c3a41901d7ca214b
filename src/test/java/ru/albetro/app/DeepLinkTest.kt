/*
 * Checks how links to the site are routed and how the manifest's broadcast receivers react. open
 * resolves each URL through the manifest to DeepLink, launches it against the stub server with
 * location prepared, and waits for one of two outcomes: another screen is started (card, network
 * card, search or root) or DeepLink's WebView is shown. The started intent's extras are then read
 * back with the app's own parsers. The last tests send an install-referrer broadcast and
 * package-replaced intents and check the notifications they post.
 */
package ru.albetro.app

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import app.filter.SearchTags
import feature.ui.activity.CardNetwork
import feature.ui.activity.CardOrganization
import feature.ui.activity.DeepLink
import feature.ui.activity.RootLevel
import feature.ui.activity.SearchResult
import feature.ui.activity.filter.NetworkIdParser
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.TabModelParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class DeepLinkTest {
    /**
     * A getter, so every use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by open; the fallback test reads DeepLink's WebView through it afterwards.
     */
    private lateinit var link: DeepLink

    /** Opens the link as the phone would (resolved through the manifest) and returns what DeepLink started. */
    private fun open(url: String, screen: Class<*>?): Intent? {
        PhoneServices.prepare()
        StubServer.pointApp()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName)
        // Proves the manifest's filter routes this URL to DeepLink before the intent is pointed at
        // DeepLink explicitly and launched.
        assertEquals(DeepLink::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        link = Robolectric.buildActivity(DeepLink::class.java, intent.setClass(app, DeepLink::class.java)).setup().get()
        var next: Intent? = null
        // Waits up to 15 for either outcome. The loop's result is not asserted here, because the
        // check on the component that follows fails if neither outcome came.
        waitUntil(15) {
            next = shadowOf(app).nextStartedActivity
            next != null || link.findViewById<View>(R.id.webView)!!.visibility == View.VISIBLE
        }
        // A null screen means no screen may have been started, as for links that fall back to the
        // web page.
        assertEquals(screen?.name, next?.component?.className)
        return next
    }

    @Test
    fun placeLinkOpensCardOnItsTab() {
        // Path segments give the city msk, the place p1 and the tab review. The category is not in
        // the URL, yet the extras must carry restaurants.
        val intent = open("https://catalog.example/msk/p/p1/review/", CardOrganization::class.java)!!
        assertEquals("p1", PlaceIdParser().load(intent.extras).placeId)
        assertEquals("msk", ZoonCity().load(intent.extras).id)
        assertEquals("restaurants", ZoonCategory().load(intent.extras).id)
        val card = Robolectric.buildActivity(CardOrganization::class.java, intent).setup().get()
        // The card shows the fragment tagged with the tab named in the link.
        assertTrue(waitUntil { card.supportFragmentManager.findFragmentById(R.id.card_container)?.tag == "review" })
        // The title comes from the stub server's data for p1.
        assertTrue(waitUntil { card.supportActionBar?.title == "Бодрое утро на Тверской" })
    }

    @Test
    fun networkLinkOpensNetworkCard() {
        val extras = open("http://catalog.example/msk/network/n1/", CardNetwork::class.java)!!.extras
        assertEquals("n1", NetworkIdParser().load(extras).id)
        assertEquals("msk", ZoonCity().load(extras).id)
        // A network link carries no tab, so the position parses to null.
        assertNull(TabModelParser().apply { load(extras) }.position)
    }

    @Test
    fun categoryLinkWithTextOpensSearch() {
        val extras = open("https://catalog.example/spb/restaurants/coffee/?text=latte", SearchResult::class.java)!!.extras
        assertEquals("spb", ZoonCity().load(extras).id)
        assertEquals("restaurants", ZoonCategory().load(extras).id)
        // The path after city and category and the text query give two tags, in the order type
        // then text.
        assertEquals(listOf("type", "text"), SearchTags().restoreTags(extras).tags.map { it.type })
    }

    @Test
    fun cityLinkOpensRootInThatCity() {
        assertEquals("ekb", ZoonCity().load(open("https://catalog.example/ekb/", RootLevel::class.java)!!.extras).id)
    }

    @Test
    fun bareSiteOpensRootWithoutAsking() {
        // Null extras: the root screen is started with no city at all.
        assertNull(open("https://catalog.example", RootLevel::class.java)!!.extras)
    }

    @Test
    fun unknownLinkFallsBackToWebPage() {
        open("https://catalog.example/nowhere/42/", null)
        assertTrue(waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.deep_link_unparceble) })
        // The WebView loads the link with its trailing slash dropped.
        assertEquals("https://catalog.example/nowhere/42", shadowOf(link.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
    }

    private fun notifications() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun installReferrerBroadcastIsShown() {
        // setPackage keeps the broadcast within the app's own receivers.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName)
                .putExtra("referrer", "utm_source=test"))
        // The wait's result is not asserted; single() after it fails unless exactly one
        // notification was posted.
        waitUntil(2) { notifications().isNotEmpty() }
        val text = notifications().single().extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString()
        assertEquals("com.android.vending.INSTALL_REFERRER\nutm_source=test", text)
    }

    /**
     * Robolectric registers manifest receivers by action only, so a broadcast with data (package:...)
     * is handed here to the receiver that the manifest's filter names for it.
     */
    private fun deliver(intent: Intent) {
        // single() requires exactly one receiver to match; a fresh instance of it is created for
        // each delivery.
        val receiver = app.packageManager.queryBroadcastReceivers(intent, 0).single().activityInfo.name
        (Class.forName(receiver).newInstance() as BroadcastReceiver).onReceive(app, intent)
    }

    @Test
    fun upgradeBroadcastShowsNewVersionOnlyWhenReplacing() {
        val data = Uri.parse("package:" + app.packageName)
        // With EXTRA_REPLACING false, nothing may be posted.
        deliver(Intent(Intent.ACTION_PACKAGE_REPLACED, data).putExtra(Intent.EXTRA_REPLACING, false))
        assertTrue(notifications().isEmpty())
        deliver(Intent(Intent.ACTION_PACKAGE_REPLACED, data).putExtra(Intent.EXTRA_REPLACING, true))
        // The expected title is built from the installed versionName.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("New version v $version", notifications().single().extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
    }
}
