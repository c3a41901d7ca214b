/*
 * Drives the place card and the review screen through the photo flows, using ReviewsTest's helpers
 * to sign in, open a card, follow to the next screen and go back. Images are fed to the screen the
 * way the phone's gallery would: attach registers bytes under a fresh content URI, answers the
 * read-storage request and returns that URI as the pick result. status then asks the stub server
 * for the uploaded image, so a code of 200 confirms an upload and 404 a deletion. send fills in
 * the text and a mark and waits for the screen to finish, so that its result intent carries the
 * posted review.
 */
package ru.albetro.app

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout
import feature.ui.activity.CardOrganization
import feature.ui.activity.CommentChange
import feature.ui.activity.FullScreenPhoto
import feature.ui.activity.filter.CommentModelParser
import feature.ui.view.AttachPhoto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.albetro.app.ReviewsTest.Companion.back
import ru.albetro.app.ReviewsTest.Companion.card
import ru.albetro.app.ReviewsTest.Companion.follow
import ru.albetro.app.ReviewsTest.Companion.idle
import ru.albetro.app.ReviewsTest.Companion.rate
import ru.albetro.app.ReviewsTest.Companion.signIn
import ru.albetro.app.ReviewsTest.Companion.view
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL

/** Place photos: full screen from the card, attaching one to a review (upload) and deleting it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneServices.ShadowGoogleApiAvailability::class, PhoneServices.ShadowFusedLocationProviderClient::class],
        instrumentedPackages = ["com.google.android.gms"])
class PhotosTest {
    /**
     * The bytes attach feeds as the picked image by default; the failed-upload test passes other
     * bytes instead.
     */
    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP438AAAAQBAYDFKhhdAAAAAElFTkSuQmCC", 0)

    @Before
    fun session() = signIn()

    @Test
    fun tappedFoursquarePhotoOpensFullScreenAmongAllPhotos() {
        val card = card("p1", "foursquare")
        // At least two items are needed so that position 1 exists to be tapped.
        assertTrue(waitUntil { (card.get().findViewById<RecyclerView?>(R.id.utils_list)?.adapter?.itemCount ?: 0) >= 2 })
        val list = card.get().view<RecyclerView>(R.id.utils_list)
        // Waits until the row is laid out; if it never is, the !! on the next line fails.
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // follow returns a pair, and .second is the controller of the screen that was started.
        val full = follow(card, FullScreenPhoto::class.java).second.get()
        val pager = full.view<ViewPager>(R.id.ur_id_view_pager)
        assertTrue(waitUntil { (pager.adapter?.count ?: 0) == 5 })   // 3 of the place's own + 2 from Foursquare
        assertEquals(2, full.view<TabLayout>(R.id.ur_id_tab_layout).tabCount)
        // The place's 3 own photos come first, so Foursquare's second photo (list position 1) sits
        // at 3 + 1 = 4.
        assertEquals(4, pager.currentItem)   // the second Foursquare photo, as tapped
    }

    @Test
    fun attachedPhotoIsUploadedAndPostedWithReview() {
        val card = card("p6")
        // started is kept so back can return the review's result to the card.
        val (started, change) = review(card)
        val photo = attach(change)
        // 200 means the stub server holds the upload under the id the screen received.
        assertEquals(200, status(photo.photoId!!))
        // nanoTime makes this review's text differ from every earlier one.
        send(change, "С фото ${System.nanoTime()}")
        // The finished screen's result extras carry the review as it was posted.
        val posted = CommentModelParser().load(shadowOf(change.get()).resultIntent.extras).comment!!
        assertEquals(listOf(photo.photoId), posted.photos.map { it.id })
        back(card, started, change)
    }

    @Test
    fun attachedPhotoIsDeletedAndReviewStillSent() {
        val change = review(card("p7")).second
        val photo = attach(change)
        remove(photo)
        // No AttachPhoto may be left, although the gallery can still hold other children.
        assertTrue((0 until change.get().view<ViewGroup>(R.id.gallery).childCount).none {
            change.get().view<ViewGroup>(R.id.gallery).getChildAt(it) is AttachPhoto })
        send(change, "Без фото ${System.nanoTime()}")
        assertTrue(CommentModelParser().load(shadowOf(change.get()).resultIntent.extras).comment!!.photos.isEmpty())
    }

    @Test
    fun removingOnePhotoThenAddingAnotherKeepsEachPhotoItsOwn() {
        val change = review(card("p6")).second
        // attach always reads child 0, so each new photo has to be inserted first. After the
        // removals only the third photo should remain, and it should sit in front.
        val first = attach(change)
        val second = attach(change)
        remove(first)
        val third = attach(change)
        remove(second)
        val gallery = change.get().view<ViewGroup>(R.id.gallery)
        // Two children remain: the third photo and one other view.
        assertTrue(waitUntil { gallery.childCount == 2 })
        assertEquals(third.photoId, (gallery.getChildAt(0) as AttachPhoto).photoId)
        change.pause().stop().destroy()
    }

    @Test
    fun failedUploadTakesItsPlaceholderAndTheReviewCanBeSent() {
        val change = review(card("p7")).second
        // uploaded = false skips the wait for a photoId that never comes.
        attach(change, "not an image".toByteArray(), uploaded = false)
        val gallery = change.get().view<ViewGroup>(R.id.gallery)
        // The placeholder for the failed upload is taken out of the gallery.
        assertTrue(waitUntil { (0 until gallery.childCount).none { gallery.getChildAt(it) is AttachPhoto } })
        send(change, "Фото не загрузилось ${System.nanoTime()}")
        assertTrue(CommentModelParser().load(shadowOf(change.get()).resultIntent.extras).comment!!.photos.isEmpty())
        change.pause().stop().destroy()   // the screen's model stops the upload's retries
    }

    @Test
    fun cancelledPhotoPickLeavesTheReviewSendable() {
        val change = review(card("p7")).second
        val screen = change.get()
        screen.view<View>(R.id.addPhoto).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        // The same request code 1 that attach answers with.
        screen.onRequestPermissionsResult(1, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A cancelled pick with no data must leave the screen able to send.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        send(change, "Без выбранного фото ${System.nanoTime()}")
    }

    /** The review screen, opened from the card's "add" button. */
    private fun review(card: ActivityController<CardOrganization>) = card.run {
        // The add button appears only once the card has loaded.
        assertTrue(waitUntil { get().findViewById<View?>(R.id.addNew) != null })
        get().view<View>(R.id.addNew).performClick()
        follow(this, CommentChange::class.java)
    }

    private fun remove(photo: AttachPhoto) {
        // The photo's android.R.id.cut view asks for deletion.
        photo.findViewById<View>(android.R.id.cut)!!.performClick()
        // Lets the confirmation dialog show before its positive button is clicked.
        idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        // Deletion counts as done only when the stub server answers 404 for the id.
        assertTrue(waitUntil { status(photo.photoId!!) == 404 })
    }

    /** Picks an image in the phone's gallery for the review, granting read-storage on the way. */
    private fun attach(change: ActivityController<CommentChange>, bytes: ByteArray = png, uploaded: Boolean = true): AttachPhoto {
        val screen = change.get()
        // A new URI on every call, so several attaches in one test each register their own stream.
        val image = Uri.parse("content://media/external/images/media/${System.nanoTime()}")
        shadowOf(screen.contentResolver).registerInputStream(image, ByteArrayInputStream(bytes))
        screen.view<View>(R.id.addPhoto).performClick()
        // Adding a photo must ask for read-storage and nothing else.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE)
        screen.onRequestPermissionsResult(1, arrayOf(READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // This hands the pick intent out once; it must be an ACTION_GET_CONTENT request.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        val gallery = screen.view<ViewGroup>(R.id.gallery)
        // Short-circuits when no upload is expected; otherwise waits until the newest photo has
        // its server id.
        assertTrue(!uploaded || waitUntil { (gallery.getChildAt(0) as? AttachPhoto)?.photoId != null })
        // Child 0 is the photo just added.
        return gallery.getChildAt(0) as AttachPhoto
    }

    private fun send(change: ActivityController<CommentChange>, text: String) {
        change.get().view<EditText>(R.id.text).setText(text)
        rate(change.get(), 5)
        // Send must be enabled once the text and a mark of 5 are in.
        assertTrue(change.get().view<View>(R.id.send).isEnabled)
        change.get().view<View>(R.id.send).performClick()
        // The screen finishing is the sign that the review went out and its result is set.
        assertTrue(waitUntil { change.get().isFinishing })
    }

    /** HTTP status of the uploaded image on the stub server. */
    private fun status(id: String): Int =
        (URL("${StubServer.url}img/upload/$id").openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } }
}
