/*
 * Shows and manages the photos attached to a comment. Each photo picked under request code 777
 * gets an empty AttachPhoto placeholder and an upload through AttachPhotoModel, which carries the
 * placeholder's view id. When the upload finishes, the observer finds the placeholder by the id in
 * the result, fills it, and records the result's pair of strings in photoPairs. pendingCount
 * tracks uploads that are still running, and when it falls to zero the collected pairs are posted
 * in a ContainerInfoEvent. A removal goes through selectedPhotoId, which a CommentToggle or a
 * failed upload sets, and happens either at once or after DeletePhotoDialog answers under request
 * code 10_001.
 */
package feature.ui.fragment.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import app.base.BaseActivity
import app.base.BaseFragment
import app.error.ServiceError
import app.FragmentEvent
import feature.dialog.DeletePhotoDialog
import feature.events.ContainerInfoEvent
import feature.map.commands.CommentToggle
import feature.pref.TargetType
import feature.ui.activity.CommentChange
import feature.target.bundle.BundleBuilder
import feature.ui.view.AttachPhoto
import ru.albetro.api.common.SingleLiveModelResponse
import ru.albetro.api.organization2.PhotoDeleteRequest
import ru.albetro.api.organization2.PhotoUploadRequest
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment
import ru.albetro.data.photo.ZoonPhoto

/**
 * Gallery of attached photos. Each entry is an AttachPhoto view with an id of its own, which
 * View.generateViewId gives it when it is added.
 */
class FragmentAttachPhoto : BaseFragment<FragmentAttachPhoto.AttachPhotoModel>() {
    private var galleryLayout: LinearLayout? = null
    /**
     * Goes up when an upload starts and down when its result or its first error arrives.
     */
    private var pendingCount: Int = 0
    private val deleteDialog = DeletePhotoDialog()
    /**
     * Int.MIN_VALUE means no photo is selected; removeSelectedPhoto resets it to this value after
     * every call.
     */
    private var selectedPhotoId = Int.MIN_VALUE
    /**
     * Holds pairs from finished uploads only; photos loaded from an existing comment in
     * onActivityCreated are never added here.
     */
    private var photoPairs: java.util.ArrayList<Pair<String, String>> = java.util.ArrayList()

    override val modelClass: Class<FragmentAttachPhoto.AttachPhotoModel> = FragmentAttachPhoto.AttachPhotoModel::class.java

    override val observer: Observer<Any> = Observer { any ->
        val photoInfo = any as? Triple<Int, Pair<String, String>, ZoonPhoto> ?: return@Observer

        // The pair is recorded before the view lookup, so it is kept even when no placeholder with
        // that id is found.
        photoPairs.add(photoInfo.second)

        galleryLayout?.findViewById<AttachPhoto>(photoInfo.first)?.let {
            it.setPhoto(photoInfo.third)
            it.setTag(R.string.tag_id, photoInfo.third.id)
        }

        // Example: two uploads start, so pendingCount is 2. The first result leaves 1, and the
        // second leaves 0 and posts all pairs in one event.
        --pendingCount

        if (pendingCount == 0)
            ContainerInfoEvent(photoPairs).post()
    }

    override val layoutId: Int = R.layout.fragment_attach_photo

    private fun addPhotoView(): AttachPhoto {
        val photoView = LayoutInflater.from(context).inflate(R.layout.view_attach_photo, galleryLayout, false)
        // No other view has this id, even after removals. It is inserted at index
        // 0, so the newest photo is shown first.
        photoView.id = View.generateViewId()

        galleryLayout?.addView(photoView, 0)

        // The root view is hidden when the gallery empties, so adding a photo afterwards has to
        // show it again.
        if (view?.visibility == View.GONE)
            view?.visibility = View.VISIBLE

        return photoView as AttachPhoto
    }

    private fun removeSelectedPhoto() {
        val attachPhoto = galleryLayout?.findViewById<AttachPhoto>(selectedPhotoId)
        if (attachPhoto != null) {
            // A delete request is sent only when the view reports a photoId; the view is removed
            // from the gallery either way.
            attachPhoto.photoId?.let { PhotoDeleteRequest(it).send() }
            // the review must not send the deleted upload along
            photoPairs.removeAll { it.second == attachPhoto.photoId }

            attachPhoto.clearPhoto()

            galleryLayout?.removeView(attachPhoto)

            // When one child is left, the whole fragment view is hidden; addPhotoView shows it
            // again.
            if (galleryLayout?.childCount == 1)
                view?.visibility = View.GONE
        }

        selectedPhotoId = Int.MIN_VALUE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The dialog answers under 10_001, and onActivityResult turns that answer into
        // removeSelectedPhoto.
        deleteDialog.attachTo(this, 10_001)

        // Photos come from the comment passed in the arguments, or failing that from the
        // activity's CardCommentModel; with neither, the gallery starts empty.
        val commentObject = BundleBuilder(this)
                .getParcelable(TargetType.CommentObject) as ZoonComment?
                ?: BaseActivity.viewModelFor<CommentChange.CardCommentModel>(this)?.comment

        if (commentObject != null) {
            // Each photo is inserted at index 0, so a list A, B, C is shown as C, B, A.
            // galleryLayout is already set here, because onViewCreated runs before
            // onActivityCreated.
            for (photo in commentObject.photos)
                addPhotoView().setPhoto(photo)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        galleryLayout = view.findViewById(R.id.gallery)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            777 -> if (resultCode == Activity.RESULT_OK && data != null) {
                // The upload is counted before it starts, and the new placeholder's generated id
                // goes into the request as custom data.
                ++pendingCount
                activityViewModel.attachPhoto(addPhotoView().id, data.data!!, context)
            }

            10_001 -> removeSelectedPhoto()

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun dispatch(name: FragmentEvent, data: Any?) {
        @Suppress("IMPLICIT_CAST_TO_ANY")
        when (data) {
            // A failed upload takes its placeholder, the newest view, away and counts as done; the
            // error comes again with each retry of the upload, and only the first one is taken.
            is ServiceError -> activity?.runOnUiThread {
                if (pendingCount > 0) {
                    selectedPhotoId = galleryLayout!!.getChildAt(0).id
                    removeSelectedPhoto()
                    // Counting the failure down, as the observer does for a success, keeps one
                    // failed upload from holding back the event for the others still pending.
                    if (--pendingCount == 0) ContainerInfoEvent(photoPairs).post()
                }
            }
            is CommentToggle -> {
                // CommentToggle.index serves as the view id that removeSelectedPhoto looks up.
                // With enabled set the photo is removed at once; otherwise the dialog asks first,
                // and its answer comes back through onActivityResult.
                selectedPhotoId = data.index

                if (data.enabled) {
                    removeSelectedPhoto()
                } else
                    showDialog(deleteDialog)
            }

            else -> super.dispatch(name, data)
        }
    }

    class AttachPhotoModel : SingleLiveModelResponse<PhotoUploadRequest, Triple<Int, Pair<String, String>, ZoonPhoto>>() {
        override fun createRequest(): PhotoUploadRequest {
            return PhotoUploadRequest(this)
        }

        /**
         * The model reuses its request: source, custom data and context are all set on it before
         * execute runs it.
         */
        fun attachPhoto(extraId: Int, sourceUri: Uri, context: Context?) {
            val uploadRequest = getRequest()
            uploadRequest.setSource(sourceUri)
            uploadRequest.setCustomData(extraId)
            uploadRequest.setContext(context)
            execute()
        }
    }
}
