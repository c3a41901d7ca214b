/*
 * Drives the place card's reviews end to end under Robolectric against the stub server. Each test
 * builds CardOrganization through card(), which starts it the way CardOrganizationScreen does, and
 * reads the list back through items() and reviews(), which pull ZoonComment models out of the
 * FastAdapter behind utils_list. Writing and changing go through CommentChange: follow() builds
 * the screen the card started, and back() returns its result in the host's lifecycle order, so the
 * card sees that result the way it would on a phone. session() signs in before every test, and
 * waitUntil polls while the asynchronous answers arrive.
 */
package ru.albetro.app

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.location.HostConfig
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jaredrummler.materialspinner.MaterialSpinner
import com.mikepenz.fastadapter.FastAdapter
import feature.list.CommentItem
import feature.navigation.CardOrganizationScreen
import feature.ui.activity.CardOrganization
import feature.ui.activity.CommentChange
import feature.ui.activity.MarkApplication
import feature.ui.activity.filter.PlaceIdParser
import feature.ui.activity.filter.TabModelParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.ResponseListener
import ru.albetro.api.organization2.AuthRequest
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.organization.Organization

/** The place card's reviews: list and sort order, writing, changing, deleting, marks. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class ReviewsTest {
    @Before
    fun session() = signIn()

    @Test
    fun writtenReviewShowsInListFromServer() {
        // The nanoTime suffix makes the text differ between runs against the same server, so
        // matching by content finds only this test's review.
        val text = "Новый отзыв ${System.nanoTime()}"
        val card = card("p2")
        // The details must have arrived before they are read; until then details.value is null and
        // the cast below would fail.
        assertTrue(waitUntil { card.get().viewModel.details.value != null })
        // This is the mark count before writing, the baseline for the check on the reopened card.
        val marks = (card.get().viewModel.details.value as Organization).markCount
        write(card, text, stars = 5)
        assertEquals(text, reviews(card.get()).first().content)
        // a card opened afresh gets it from the server, with the mark given in the rating dialog;
        // the first card shows the same reviews (its new one on top), each once
        card.pause().stop()
        // The first card is only paused and stopped, not destroyed, so its list can still be read
        // and compared below.
        val again = card("p2")
        assertTrue(waitUntil { reviews(again.get()).any { it.content == text } && again.get().viewModel.details.value != null })
        // write() was called with stars = 5, which is one more mark on the place, so a count of 7
        // before writing should read 8 here.
        assertEquals(marks + 1, (again.get().viewModel.details.value as Organization).markCount)
        // Sorting the ids compares the two lists while ignoring order, and duplicates still count,
        // so a review shown twice on either card fails the check.
        assertEquals(reviews(again.get()).map { it.id }.sortedBy { it }, reviews(card.get()).map { it.id }.sortedBy { it })
    }

    @Test
    fun reviewNeedsTextAndRating() {
        val card = card("p3")
        assertTrue(waitUntil { card.get().findViewById<View?>(R.id.addNew) != null })   // the tabs come with the card's answer
        card.get().view<View>(R.id.addNew).performClick()
        // Only the CommentChange controller is needed here; the started intent would matter only
        // for handing a result back.
        val change = follow(card, CommentChange::class.java).second
        val send = change.get().view<View>(R.id.send)
        val text = change.get().view<EditText>(R.id.text)
        text.setText("Без оценки")
        // Idling runs the main looper's pending work, so the send button's state reflects the new
        // text before it is read.
        idle()
        // The three checks cover text without a rating (off), text with a rating (on), and a
        // rating without text (off again).
        assertFalse(send.isEnabled)
        rate(change.get(), 3)
        assertTrue(send.isEnabled)
        text.setText("")
        idle()
        assertFalse(send.isEnabled)
    }

    @Test
    fun ownReviewIsChangedThenDeleted() {
        val text = "Отзыв ${System.nanoTime()}"
        val changed = "$text, исправленный"
        val card = card("p5")
        write(card, text)
        // the list's change button on one's own review opens it for editing
        ownReviewButton(card.get(), text, R.id.changeComment).performClick()
        // These are declared var so that the second round, which reopens the same review for
        // deleting, can reuse the names.
        var (started, change) = follow(card, CommentChange::class.java)
        assertEquals(text, change.get().view<EditText>(R.id.text).text.toString())
        change.get().view<EditText>(R.id.text).setText(changed)
        rate(change.get(), 5)
        change.get().view<View>(R.id.send).performClick()
        // back() waits until CommentChange finishes, so the card only gets the result after the
        // change has been sent.
        back(card, started, change)
        assertTrue(waitUntil { reviews(card.get()).any { it.content == changed } })
        // Exactly one review starts with the original text, so the change replaced the review
        // instead of adding a second one.
        assertEquals(1, reviews(card.get()).count { it.content.orEmpty().startsWith(text) })

        ownReviewButton(card.get(), changed, R.id.changeComment).performClick()
        follow(card, CommentChange::class.java).let { started = it.first; change = it.second }
        change.get().view<View>(R.id.delete).performClick()
        // The confirmation dialog appears only after the looper runs, so getLatestDialog would not
        // find it yet without this idle.
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        back(card, started, change)
        // Waiting for a non-empty list first keeps the none() check from passing on a list that
        // has not loaded yet.
        assertTrue(waitUntil { reviews(card.get()).isNotEmpty() })
        assertTrue(reviews(card.get()).none { it.content.orEmpty().startsWith(text) })
    }

    @Test
    fun likeMarksSomeoneElsesReview() {
        val card = card("p4")
        assertTrue(waitUntil { reviews(card.get()).isNotEmpty() })
        // Both counts are taken before the tap, because the expected total depends on whether this
        // user had already liked the review.
        val (plus, mine) = reviews(card.get()).first().let { it.markPositive to it.myMark }
        holder(card.get(), 0).findViewById<View>(R.id.like)!!.performClick()
        // The card is destroyed so that the reopened one is the only card, and its list has to
        // come from the server.
        card.pause().stop().destroy()
        val again = card("p4")
        assertTrue(waitUntil { reviews(again.get()).firstOrNull()?.myMark == 1 })
        // The positive count grows only when the earlier mark was not already 1: with plus 3 and
        // mine 0 it expects 4, with plus 3 and mine 1 it stays 3.
        assertEquals(plus + if (mine == 1) 0 else 1, reviews(again.get()).first().markPositive)
    }

    @Test
    fun sortByDateReloadsList() {
        val card = card("p1")
        // At least four reviews must be present so that a date order can be told apart from
        // another one.
        assertTrue(waitUntil { reviews(card.get()).size >= 4 })
        val spinner = card.get().view<MaterialSpinner>(R.id.typeSortingComments)
        spinner.performClick()
        val choices = spinner.listView.adapter
        // The "По дате" entry is found by its text, not by a fixed position in the spinner's list.
        spinner.listView.performItemClick(null, (0 until choices.count).first { "${choices.getItem(it)}" == "По дате" }, 0)
        assertTrue(waitUntil { reviews(card.get()).size >= 4 })
        // Replies, which carry a parent id, are left out, and only top-level reviews are checked
        // for order.
        val dates = reviews(card.get()).filter { !it.hasParentId }.map { it.datetime.orEmpty() }
        // The datetimes are compared as strings, newest first, so this holds only while the
        // server's datetime format sorts the same way lexically.
        assertEquals(dates.sortedDescending(), dates)
        assertTrue(card.get().view<View>(R.id.typeSortingComments).isShown)
    }

    @Test
    fun scrollingToListEndLoadsNextPage() {
        // 45 reviews from other users: the server pages by 40
        repeat(45) {
            // Each review is posted under a fresh session from the stub server, so none of the 45
            // belongs to the signed-in test user.
            val sid = stub("\"area\":\"auth\",\"action\":\"session\"")["sid"].asString
            stub("\"area\":\"comment\",\"action\":\"post\",\"sid\":\"$sid\",\"owner_id\":\"p8\",\"text\":\"Отзыв $it\"")
        }
        val card = card("p8")
        assertTrue(waitUntil { reviews(card.get()).size >= 40 })
        // The first page has exactly 40 reviews, which is the server's page size.
        assertEquals(40, reviews(card.get()).size)
        val list = card.get().view<RecyclerView>(R.id.utils_list)
        // Scrolling to the last adapter position is what asks the list for its next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(waitUntil { reviews(card.get()).size == 45 })
        // Together with the count of 45 checked above, the set comparison means every text came
        // once, with none lost or repeated.
        assertEquals((0 until 45).map { "Отзыв $it" }.toSet(), reviews(card.get()).map { it.content }.toSet())
    }

    /**
     * Posts straight to the stub server's mobile.php without going through the app, and returns
     * the result object of its JSON answer. The braces are added here, so json holds only the
     * body's inner fields.
     */
    private fun stub(json: String): JsonObject {
        val http = URL(StubServer.url + "mobile.php").openConnection() as HttpURLConnection
        http.doOutput = true
        http.outputStream.use { it.write("{$json}".toByteArray()) }
        // Any status other than 200 fails the test before the body is parsed.
        assertEquals(200, http.responseCode)
        return JsonParser().parse(http.inputStream.reader().readText()).asJsonObject["result"].asJsonObject
    }

    @Test
    fun appMarkOfThreeAsksWhatToImprove() {
        // setup() takes the rating screen through create, start and resume.
        val screen = Robolectric.buildActivity(MarkApplication::class.java).setup()
        screen.get().view<View>(R.id.star3).performClick()
        idle()
        assertEquals("Что нам улучшить?", screen.get().supportActionBar?.title)
        assertEquals(View.VISIBLE, screen.get().view<View>(R.id.feedBack).visibility)
        assertEquals(View.GONE, screen.get().view<View>(R.id.gotoMarket).visibility)
    }

    /**
     * Waits for the add button, which comes with the card's answer, then opens CommentChange,
     * fills in the text and stars, sends, hands the result back, and waits until the list shows
     * the new review.
     */
    private fun write(card: ActivityController<CardOrganization>, text: String, stars: Int = 4) {
        assertTrue(waitUntil { card.get().findViewById<View?>(R.id.addNew) != null })
        card.get().view<View>(R.id.addNew).performClick()
        val (started, change) = follow(card, CommentChange::class.java)
        change.get().view<EditText>(R.id.text).setText(text)
        rate(change.get(), stars)
        change.get().view<View>(R.id.send).performClick()
        back(card, started, change)
        assertTrue(waitUntil { reviews(card.get()).any { it.content == text } })
    }

    /**
     * If no review has this text, indexOfFirst gives -1 and holder() throws on the index.
     */
    private fun ownReviewButton(card: Activity, text: String, id: Int): View =
        holder(card, reviews(card).indexOfFirst { it.content == text }).findViewById<View>(id)!!

    /**
     * Maps an index among comment rows to its adapter position, skipping rows of other kinds: with
     * items [header, comment, comment], index 1 gives position 2. It then scrolls there and waits
     * until RecyclerView has bound a holder for that position.
     */
    private fun holder(card: Activity, index: Int): View {
        val list = card.view<RecyclerView>(R.id.utils_list)
        val position = (0 until list.adapter!!.itemCount).filter { items(card)[it] is CommentItem }[index]
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    companion object {
        /**
         * Throws a NullPointerException when the view is absent, so a missing id fails the test at
         * once.
         */
        fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** One session for the whole test, as Splash would get it, so the reviews written are "mine". */
        fun signIn() {
            // These three steps run before every test, including the ones where a host is already
            // known.
            forgetEarlierTests()
            PhoneServices.prepare()
            StubServer.pointApp()
            // When HostConfig.host is already set, no auth request is sent; otherwise one is sent
            // and the test waits until a host appears.
            if (HostConfig.host != null) return
            AuthRequest(object : ResponseListener {
                // The callbacks are empty because the wait below is on HostConfig.host, not on the
                // request's answer.
                override fun onSuccess(request: ApiRequest, obj: Any?) {}
                override fun onError(request: ApiRequest, error: Throwable?, obj: Any?) {}
            }).execute()
            assertTrue(waitUntil { HostConfig.host != null })
        }

        /** The card as CardOrganizationScreen starts it, on the reviews tab. */
        fun card(place: String, tab: String = "review"): ActivityController<CardOrganization> {
            // A plain activity serves only as the starting point, so the card gets exactly the
            // intent the screen builds.
            val from = Robolectric.buildActivity(Activity::class.java).setup().get()
            CardOrganizationScreen(PlaceIdParser(place), TabModelParser(tab)).start(from)
            val started = shadowOf(from).nextStartedActivityForResult
            // The card has to be started for a result with request code 1008.
            assertEquals(1008, started.requestCode)
            return Robolectric.buildActivity(CardOrganization::class.java, started.intent).setup()
        }

        fun items(activity: Activity): List<Any?> {
            // Returns an empty list while the list view or its FastAdapter does not exist yet, so
            // polling conditions can call it safely before the card is built.
            val adapter = activity.findViewById<RecyclerView?>(R.id.utils_list)?.adapter as? FastAdapter<*> ?: return emptyList()
            return (0 until adapter.itemCount).map { adapter.getItem(it) }
        }

        fun reviews(activity: Activity): List<ZoonComment> = items(activity).mapNotNull { (it as? CommentItem)?.model }

        /** Builds the activity that [from] started, as the phone would: [from] pauses, the new one comes up, [from] stops. */
        fun <T : Activity> follow(from: ActivityController<out Activity>, type: Class<T>): Pair<IntentForResult, ActivityController<T>> {
            var started: IntentForResult? = null
            // Polls until the source has started an activity for a result, and keeps that request
            // when it appears.
            assertTrue(waitUntil { shadowOf(from.get()).nextStartedActivityForResult?.also { started = it } != null })
            assertEquals(type.name, started!!.intent.component!!.className)
            // The source is paused before the new activity is built and stopped only after its
            // setup, which is the order a phone uses.
            from.pause()
            return (started!! to Robolectric.buildActivity(type, started!!.intent).setup()).also { from.stop() }
        }

        /**
         * Waits for [child] to finish and hands its result back to [card] in this host's order:
         * the child pauses, the card restarts and starts, gets the result, resumes, then the child stops.
         */
        fun back(card: ActivityController<out Activity>, started: IntentForResult, child: ActivityController<out Activity>) {
            assertTrue(waitUntil { child.get().isFinishing })
            // The child's result code and intent are read from its shadow, which still holds them
            // after the lifecycle calls below.
            val result = shadowOf(child.get())
            child.pause()
            card.restart()
            // The result is delivered after restart has brought the card back to started and
            // before resume, matching the order described above.
            shadowOf(card.get()).receiveResult(started.intent, result.resultCode, result.resultIntent)
            card.resume()
            child.stop().destroy()
            // Runs the work the result and the resume posted, so callers can inspect the list
            // right away.
            idle()
        }

        /** Taps the mark row of CommentChange and slides a finger over [stars] stars of the rating dialog. */
        fun rate(activity: Activity, stars: Int) {
            activity.view<View>(R.id.mark).performClick()
            idle()
            val row = (ShadowDialog.getLatestDialog() as MaterialDialog).customView!!
            // The dialog's row may not have been laid out under Robolectric, so it is given a
            // fixed 500 by 100 size that the touch position can be worked out from.
            if (row.measuredWidth == 0) {
                row.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
                row.layout(0, 0, 500, 100)
            }
            // This aims one pixel inside the right edge of the chosen star's fifth of the width:
            // with a width of 500 and 3 stars, x = 300 − 1 = 299.
            val x = row.measuredWidth * stars / 5f - 1
            // Down and up at the same point act as a single tap at that position; y = 10 lies
            // within the row's height.
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
            idle()
        }
    }
}
