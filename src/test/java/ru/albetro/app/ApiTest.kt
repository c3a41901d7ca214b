/*
 * Runs the app's API request classes against servers on this machine and checks both what the
 * requests send and what their listeners receive. setUp calls forgetEarlierTests, prepares
 * PhoneServices, stores a fixed location under MyGeo and points the app at StubServer. ask wraps a
 * request around a Got listener, invokes it and waits until the listener is told, so requests made
 * through it run one after another. Capture takes the stub's place for a single test: it records
 * each posted JSON body and path and replies with its queued answers in order, so tests can
 * inspect outgoing fields and supply chosen replies.
 */
package ru.albetro.app

import app.location.HostConfig
import app.location.PrefKey
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import feature.ui.fragment.impl.single.ListCities
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.albetro.api.comments.CommentChangeRequest
import ru.albetro.api.comments2.HistoryCommentRequest
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.organization.CommentsRequest
import ru.albetro.api.organization.InfoRequest
import ru.albetro.api.organization.NetworkInfoRequest
import ru.albetro.api.organization.PriceCategoriesRequest
import ru.albetro.api.organization2.AboutRequest
import ru.albetro.api.organization2.AuthRequest
import ru.albetro.api.organization2.CitiesRequest
import ru.albetro.api.search.CategoryRequest
import ru.albetro.api.search.PlacesRequest
import ru.albetro.data.ZoonCategory
import ru.albetro.data.ZoonCity
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.detail.OrganizationWithComment
import ru.albetro.data.organization.Organization
import ru.albetro.data.organization.OrganizationWithPrices
import ru.albetro.data.organization.network.OrganizationProfile
import ru.albetro.data.price.PriceCategoryGroup
import storage.prefs.local.PrefStore

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class ApiTest {
    /** What a request told its listener (on the main looper). */
    class Got : ResponseListener {
        /**
         * done is set last in both callbacks, so once a waiter sees it the other fields are
         * already filled. ok stays false on error, and obj holds whatever value came with the
         * error.
         */
        var done = false; var ok = false; var value: Any? = null; var error: Throwable? = null; var obj: Any? = null
        override fun onSuccess(request: ApiRequest, obj: Any?) { value = obj; ok = true; done = true }
        override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) { this.error = error; this.obj = obj; done = true }
    }

    /**
     * make(got)() builds the request and runs it through ApiRequest's invoke. The assertion fails
     * the test when the listener is not reached within waitUntil's default span.
     */
    private fun ask(make: (ResponseListener) -> ApiRequest): Got =
        Got().also { got -> make(got)(); assertTrue(waitUntil { got.done }) }

    /** A one-off local server: records each posted body and answers with the given (status, body)s in turn. */
    private class Capture(vararg answers: Pair<Int, String>) : AutoCloseable {
        /**
         * These lists are written on the server's handler thread and read on the test thread, so
         * they are copy-on-write lists.
         */
        val bodies = CopyOnWriteArrayList<JsonObject>()
        val paths = CopyOnWriteArrayList<String>()
        private val queue = ArrayDeque(answers.toList())
        /**
         * Port 0 lets the system pick a free port, which init reads back.
         */
        private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                paths.add(ex.requestURI.path)
                // Each request body must be a JSON object; anything else throws inside the
                // handler.
                bodies.add(JsonParser.parseString(ex.requestBody.reader().readText()).asJsonObject)
                // Each request takes the next answer. Once the queue is empty, removeFirst throws
                // and that request gets no reply, which is why tests queue spare answers.
                val (code, text) = synchronized(queue) { queue.removeFirst() }
                val bytes = text.toByteArray()
                ex.sendResponseHeaders(code, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        /**
         * This runs after server is initialized, because Kotlin initializes in declaration order.
         * The app then sends to /api on this port, so every recorded path starts with /api.
         */
        init { PrefStore.put(PrefKey.DevHost, "http://127.0.0.1:${server.address.port}/api") }
        override fun close() = server.stop(0)
    }

    @Before
    fun setUp() {
        forgetEarlierTests()
        PhoneServices.prepare()
        // The value is stored as latitude:longitude; requests that send lonlat swap the two, as
        // the session and location test checks.
        PrefStore.put(PrefKey.MyGeo, "${PhoneServices.LATITUDE}:${PhoneServices.LONGITUDE}")
        StubServer.pointApp()
    }

    @Test
    fun requestsReadStubAnswersIntoDataClasses() {
        assertTrue(ask { AuthRequest(it) }.ok)
        val cities = ListCities.ChooseCityModel().apply { execute() }
        assertTrue(waitUntil { cities.liveData.value != null })
        assertEquals("msk", cities.liveData.value!!.first().id)
        // The success value is cast, unchecked, to whatever type each assertion expects; a wrong
        // type fails where the value is used.
        @Suppress("UNCHECKED_CAST")
        fun <T> value(make: (ResponseListener) -> ApiRequest) = ask(make).value as T
        assertEquals(listOf("restaurants", "entertainment", "fitness", "kids"),
                value<List<ZoonCategory>> { CategoryRequest(it, "spb") }.map { it.id })
        // The ids must come back in the order asked, with p3 before p1.
        assertEquals(listOf("p3", "p1"), value<List<OrganizationWithPrices>> { PlacesRequest(it).withPlaceIds("p3", "p1") }.map { it.id })
        assertEquals("n1", value<Organization> { InfoRequest(it, "p1") }.network?.id)
        assertTrue(value<OrganizationProfile> { NetworkInfoRequest(it, "n1") }.publicUrl.endsWith("/network/n1/"))
        assertEquals("c1", value<List<ZoonComment>> { CommentsRequest(it, "p1") }.first().id)
        assertEquals(2, value<List<PriceCategoryGroup>> { PriceCategoriesRequest(it, "p1") }.first().subcategories.size)
        assertTrue(value<String> { AboutRequest(it, "msk") }.contains("Москва"))
    }

    @Test
    fun requestCarriesSessionOwnerLocationAndOwnFields() {
        // HostConfig.host is sent as sid, so setting it here fixes the session value to check.
        HostConfig.host = "S1"
        PrefStore.put(PrefKey.UserId, "u1")
        // There are three answers, one for each request below.
        Capture(*Array(3) { 200 to """{"result":[]}""" }).use { capture ->
            ask { CommentsRequest(it, "p7", "date", 2) }
            ask { InfoRequest(it, "p7") }
            ask { CitiesRequest(it) }
            // All three requests share one endpoint; area and action in the body tell them apart.
            assertEquals(List(3) { "/api/mobile.php" }, capture.paths)
            // The bodies arrive in call order because ask waits for each answer before the next
            // request is made.
            val (comments, info, cities) = capture.bodies
            mapOf("sid" to "S1", "anon_user_id" to "u1", "area" to "comment", "action" to "get_list", "owner_id" to "p7",
                    "owner_type" to "organization", "sort_type" to "date", "page" to "2")
                .forEach { (key, sent) -> assertEquals(key, sent, comments[key]?.asString) }
            // A comment list names its place through owner_id rather than id and carries no
            // location.
            assertFalse(comments.has("id") || comments.has("lonlat"))
            assertEquals("organization/get/p7", "${info["area"].asString}/${info["action"].asString}/${info["id"]?.asString}")
            assertFalse(info.has("owner_id"))
            // lonlat is sent as a JSON array with longitude first, the reverse of MyGeo's
            // latitude:longitude.
            assertEquals("[${PhoneServices.LONGITUDE},${PhoneServices.LATITUDE}]", cities["lonlat"].toString())
        }
    }

    @Test
    fun answerIsReadUnderResultOrWholeAndAnUnreadableOneIsAnError() {
        // The answers are used in order: a value wrapped in result, a bare JSON string, and an
        // object where the cities request needs a list.
        Capture(200 to """{"result":"wrapped"}""", 200 to "\"bare\"", 200 to """{"result":{"id":"msk"}}""").use {
            assertEquals("wrapped", ask { AboutRequest(it) }.value)
            assertEquals("bare", ask { AboutRequest(it) }.value)
            val unreadable = ask { CitiesRequest(it) }
            assertFalse(unreadable.ok)
            assertTrue(unreadable.error is IllegalStateException)
        }
    }

    @Test
    fun expiredSessionAuthenticatesAgainAndResends() {
        // With this session value and no user id, the request succeeds only after a new
        // authentication, which then replaces both values.
        HostConfig.host = "expired"
        PrefStore.put(PrefKey.UserId, "")
        val got = ask { CitiesRequest(it) }
        assertTrue(got.ok)
        @Suppress("UNCHECKED_CAST")
        assertEquals("msk", (got.value as List<ZoonCity>).first().id)
        assertNotEquals("expired", HostConfig.host)
        assertTrue(PrefStore.get(PrefKey.UserId).isNotEmpty())
    }

    @Test
    fun validatedErrorFinishesWithItsValueAndABadErrorBodyWithTheException() {
        assertTrue(ask { AuthRequest(it) }.ok)
        // Page 99 lies past the end. The server's verdict comes back through onError with a null
        // exception and its message as obj.
        val lastPage = ask { PlacesRequest(it).withPage(99) }
        assertFalse(lastPage.ok)
        assertNull(lastPage.error)
        assertEquals("Больше ничего нет", lastPage.obj)
        // Not a JSON error object: onError with the parse failure at once, no 10 s resend.
        Capture(500 to "<html>oops</html>").use { capture ->
            val bad = ask { AboutRequest(it) }
            assertTrue(bad.error != null && !bad.ok)
            // A single recorded body means the request was not resent.
            assertEquals(1, capture.bodies.size)
        }
    }

    @Test
    fun errorStatusWithoutAVerdictIsResentThreeTimesThenEnds() {
        // plenty of answers: requests left over from earlier tests in this JVM may reach this server too
        Capture(*Array(40) { 503 to """{"error":"BUSY"}""" }).use { capture ->
            val got = Got().also { AboutRequest(it, "zz")() }
            // The wait is longer than usual because the request is sent four times.
            assertTrue(waitUntil(45) { got.done })
            // Ending after the resends calls onError with no exception.
            assertFalse(got.ok || got.error != null)
            // Only bodies with city zz are counted, so stray requests from earlier tests are
            // ignored. The expected 4 is one send plus three resends.
            assertEquals(4, capture.bodies.count { it["city"]?.asString == "zz" })
        }
    }

    @Test
    fun requestsShareTheirThreads() {
        assertTrue(ask { AuthRequest(it) }.ok)
        // The count is taken after the first authentication, so any threads it starts are part of
        // the baseline.
        val before = Thread.getAllStackTraces().size
        repeat(6) { assertTrue(ask { AboutRequest(it, "msk") }.ok) }
        // Six requests may add at most two threads, so the requests must reuse threads rather than
        // start one each.
        assertTrue(Thread.getAllStackTraces().size - before < 3)
    }

    @Test
    fun ownReviewsHistoryBringsEachAskedPlaceWithItsReview() {
        assertTrue(ask { AuthRequest(it) }.ok)
        // The review is stored first so that the history call has one to return.
        assertTrue(ask { CommentChangeRequest(it, "p13", text = "Тихо и уютно") }.ok)
        @Suppress("UNCHECKED_CAST")
        val places = ask { HistoryCommentRequest(it, arrayListOf("p13")) }.value as List<OrganizationWithComment>
        // single() fails if the history holds any number of places other than the one asked for.
        assertEquals("p13" to "Тихо и уютно", places.single().let { it.id to it.comment.content })
    }
}
