/*
 * Lets the user write a new review of a place, edit an existing one, or delete it. The activity
 * collects the text, a star rating read from the shared rating LiveData, and optional photo
 * attachments, and it enables sending only when all of them are ready. CardCommentModel fills in
 * and fires the change and delete requests, then turns their responses into "post" or "delete"
 * events on a LiveData that the activity observes. On such an event the activity stores or removes
 * the comment in PlaceRepository, sets a result bundle and finishes. Photo info arrives as a
 * ContainerInfoEvent and is attached to the same change request that sending later fires.
 */
package feature.ui.activity

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.base.BaseActivity
import app.location.PrefKey
import core.UiEvent
import core.message.InfoMessage
import feature.events.ContainerInfoEvent
import feature.events.DeleteReviewConfirmed
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.analytics.event.ScreenName
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.db.model.Place
import feature.db.DatabaseManager.PlaceRepository
import feature.dialog.DeleteReviewDialog
import feature.dialog.RatingDialog
import feature.ui.activity.filter.CommentModelParser
import ru.albetro.api.common.ApiRequest
import ru.albetro.api.common.EmptyModelResponse
import ru.albetro.api.comments.CommentChangeRequest
import ru.albetro.api.comments.CommentDeleteRequest
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment
import storage.prefs.local.PrefStore

class CommentChange :
    BaseActivity<CommentChange.CardCommentModel>(),
    TextWatcher,
    View.OnClickListener {
    /**
     * Owns one change request and one delete request, each registered once and found again by its
     * key, so every send or delete reuses the same request object.
     */
    class CardCommentModel : CardModel() {
        private val postRequestKey = EmptyModelResponse.registerRequest(this, CommentChangeRequest(this))
        private val deleteRequestKey = EmptyModelResponse.registerRequest(this, CommentDeleteRequest(this))

        private val commentInfo = CommentModelParser()

        private val eventLiveData = MutableLiveData<Pair<String, Any?>>()

        fun submitComment(text: String) {
            (getRequest(postRequestKey) as CommentChangeRequest?)?.let {
                it.setRequestOrganizationId(navigation.placeId)
                // A null comment id is sent as an empty string, which is the new-review case; a
                // missing parent id is sent the same way.
                it.setCommentId(comment?.id ?: "")
                it.setParentId(commentInfo.commentParentId ?: "")
                it.setText(text)
                it.call()
            }
        }

        fun deleteComment() {
            (getRequest(deleteRequestKey) as CommentDeleteRequest?)?.let {
                it.setRequestOrganizationId(navigation.placeId)
                it.setCommentId(comment?.id)
                it.call()
            }
        }

        val comment: ZoonComment?
            get() = commentInfo.comment

        val editMode: String?
            get() = commentInfo.getCommentAction()

        /**
         * Passes every bundle to the parser in the given order, then returns this so the call can
         * be chained.
         */
        override fun loadBundles(vararg bundle: Bundle): CardCommentModel {
            super.loadBundles(*bundle)
            for (b in bundle) {
                commentInfo.load(b)
            }
            return this
        }

        val events: MutableLiveData<Pair<String, Any?>>
            get() = eventLiveData

        /**
         * Sorts responses by request type into event keys; the observer relies on "post" carrying
         * the response, while "delete" carries null. Any other request goes to the base handling.
         */
        override fun onResponse(request: ApiRequest?, response: Any?) {
            if (request is CommentDeleteRequest) {
                eventLiveData.value = Pair("delete", null)
            } else if (request is CommentChangeRequest) {
                eventLiveData.value = Pair("post", response)
            } else {
                super.onResponse(request, response)
            }
        }

        /**
         * Puts the photo pairs on the change request that submitComment fires, so they are only
         * sent if this runs before the user taps send.
         */
        fun setContainerInfo(containerInfo: ArrayList<Pair<String, String>>) {
            (getRequest(postRequestKey) as CommentChangeRequest?)?.let {
                it.setPhotoArr(containerInfo)
            }
        }
    }

    /**
     * Both branches finish the activity only after saveComment has set the result intent, so the
     * caller gets the outcome.
     */
    private val commentEventObserver: Observer<Pair<String, Any?>> = object: Observer<Pair<String, Any?>> {
        override fun onChanged(actionInfo: Pair<String, Any?>) {
            when(actionInfo.first) {
                "delete" -> {
                    progressDialog?.dismiss()
                    saveComment(actionInfo.first, null)
                    finish()
                }
                "post" -> {
                    // The "post" event covers both cases: an existing comment id means the user
                    // edited, and no id means a new review.
                    val action = if(viewModel.comment?.id != null) "edit" else "post"
                    val commentResponce = actionInfo.second as ZoonComment
                    saveComment(action, commentResponce)
                    finish()
                }
            }
        }
    }
    /**
     * Selects the first rating stars, so a rating of 3 selects star1 to star3; a rating of zero or
     * less leaves all five cleared.
     */
    private val ratingObserver: Observer<Int> = object: Observer<Int> {
        override fun onChanged(t: Int) {
            val rating = t
            star1?.isSelected = false
            star2?.isSelected = false
            star3?.isSelected = false
            star4?.isSelected = false
            star5?.isSelected = false
            if (rating > 0) {
                star1?.isSelected = true
                if (rating > 1) {
                    star2?.isSelected = true
                    if (rating > 2) {
                        star3?.isSelected = true
                        if (rating > 3) {
                            star4?.isSelected = true
                            if (rating == 5) {
                                star5?.isSelected = true
                            }
                        }
                    }
                }
            }
            // A rating change can enable or disable sending, because the button needs a rating
            // above zero.
            updateSendButton()
        }
    }

    private var nameInput: EditText? = null
    private var commentText: EditText? = null
    private var sendButton: View? = null

    private var progressDialog: ProgressDialog? = null

    private var star1: View? = null
    private var star2: View? = null
    private var star3: View? = null
    private var star4: View? = null
    private var star5: View? = null

    /**
     * True while no picked photo is waiting for upload info; false blocks the send button.
     */
    private var attachmentReady = true


    override val modelClass: Class<CardCommentModel> = CardCommentModel::class.java

    override val layoutId: Int = R.layout.activity_change_comment

    override fun onResume() {
        super.onResume()
        // Logs the screen on every resume, tagged with the parser's edit mode.
        EventTracker(ScreenName.scr_edit_review).apply { addParam("edit_mode", viewModel.editMode) }.send()
    }

    override fun onDestroy() {
        // Detaches both observers from the model's LiveData before the base teardown.
        viewModel.rating.removeObserver(ratingObserver)
        viewModel.events.removeObserver(commentEventObserver)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        star1 = findViewById(R.id.star1)
        star2 = findViewById(R.id.star2)
        star3 = findViewById(R.id.star3)
        star4 = findViewById(R.id.star4)
        star5 = findViewById(R.id.star5)
        findViewById<View>(R.id.mark)!!.setOnClickListener(this)
        nameInput = findViewById(R.id.name)
        commentText = findViewById(R.id.text)
        sendButton = findViewById(R.id.send)
        sendButton!!.setOnClickListener(this)
        // Instant apps get no photo button, so the gallery flow below is never reached there.
        val isInstantApp = com.google.android.gms.common.wrappers.InstantApps.isInstantApp(this)
        if (isInstantApp) {
            findViewById<View>(R.id.addPhoto)!!.visibility = View.GONE
        } else {
            findViewById<View>(R.id.addPhoto)!!.setOnClickListener(this)
        }
        commentText!!.addTextChangedListener(this)
        // A stored user name fills in the name field and moves the focus to the review text.
        if (PrefStore.get(PrefKey.UserName).length > 0) {
            nameInput?.setText(PrefStore.get(PrefKey.UserName))
            commentText?.requestFocus()
        }

        val deleteButton = findViewById<View>(R.id.delete)!!
        var deleteVisibility: Int = View.GONE

        // With an existing comment, the text is prefilled, the cursor goes to its end and delete
        // is offered. Otherwise delete stays hidden and the title depends on whether a place id is
        // known.
        if (viewModel.comment != null) {
            supportActionBar!!.setTitle("Редактировать отзыв")
            commentText?.setText(viewModel.comment!!.content)
            commentText?.setSelection(viewModel.comment!!.content!!.length)
            deleteButton.setOnClickListener(this)
            deleteVisibility = View.VISIBLE
        } else {
            val orgLive = viewModel.navigation.placeId
            if (orgLive == null) {
                supportActionBar!!.setTitle("Оставить отзыв")
            } else {
                // The lookup reports through a callback, and the title is set inside runOnUiThread
                // because the action bar must be changed on the UI thread.
                PlaceRepository.getPlaceById(orgLive) { place: Place? ->
                    runOnUiThread {
                        supportActionBar!!.setTitle("Отзыв о ${place?.name}")
                    }
                }
            }
        }

        deleteButton.visibility = deleteVisibility

        viewModel.events.observe(this, commentEventObserver)
        viewModel.rating.observe(this, ratingObserver)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val builder = StringBuilder()
        builder.append("onRequestPermissionsResult permissions=")
        for (str in permissions) {
            builder.append(str)
        }
        builder.append(" grantResults=")
        for (result in grantResults) {
            builder.append(result).append(",")
        }
        Log.e("TEST", builder.toString())
        // Code 1 is the gallery permission request; requestPhotoPick checks the permission again
        // whatever the grant results are.
        when (requestCode) {
            1 -> {
                requestPhotoPick()
            }
        }
    }

    /**
     * Opens the image picker with code 777 once read access is granted. Otherwise it either shows
     * a message or asks for the permission, depending on how long ago pausedAt was set.
     */
    private fun requestPhotoPick() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission was asked less than a second ago: the user denied it without a prompt
            if (pausedAt != Long.MIN_VALUE && System.currentTimeMillis() - pausedAt <= 1000) {
                InfoMessage("Вы не можете прикреплять фотографии без разрешения доступа к галлерее")
                    .show()
            } else {
                // Records the time of the request so that a denial reported within 1000 ms leads
                // to the message rather than another prompt.
                pausedAt = System.currentTimeMillis()
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 1
                )
            }
        } else {
            EventTracker(AnalyticsEvent.erev_did_tap_add_photo_btn).apply {
                addParam("edit_mode", viewModel.editMode)
            }.send()

            val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            startActivityForResult(intent, 777)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The attach-photo fragment sees every activity result before this activity's own 777
        // check.
        val f = supportFragmentManager.findFragmentById(R.id.attachPhoto)
        f?.onActivityResult(requestCode, resultCode, data)
        if (777 == requestCode && resultCode == RESULT_OK && data != null) {
            // A picked image blocks sending until its upload's ContainerInfoEvent sets
            // attachmentReady back; a cancelled pick uploads nothing and blocks nothing.
            attachmentReady = false
            updateSendButton()
        }
    }


    /**
     * Posts to the button's queue and enables it only if the text is non-empty, no attachment is
     * pending and the rating is above 0. For example, the text "ok" with rating 0 leaves it
     * disabled, and a missing text field always disables it.
     */
    private fun updateSendButton() {
        sendButton?.post {
            sendButton?.apply {
                isEnabled = (commentText?.editableText?.let {
                    it.length > 0 && attachmentReady && ((viewModel.rating.value ?: 0) > 0)
                } ?: false)
            }
        }
    }


    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        updateSendButton()
    }

    override fun afterTextChanged(editable: Editable) {}
    override fun onClick(view: View) {
        when (view.id) {
            R.id.send -> {
                // Saves the typed name to preferences only when it differs from the stored one.
                if (nameInput?.editableText.toString() != PrefStore.get(PrefKey.UserName)) {
                    PrefStore.set(
                        PrefKey.UserName,
                        nameInput?.editableText.toString()
                    )
                }
                // Sends the text as it is; the send button's enabled state is the only check that
                // it is non-empty and that a rating is set.
                viewModel.submitComment(commentText?.editableText.toString())

                EventTracker(AnalyticsEvent.erev_did_tap_send_btn).apply {
                    addParam("edit_mode", viewModel.editMode)
                }.send()
            }
            R.id.mark -> {
                // The chosen rating comes back through viewModel.rating, which ratingObserver
                // follows.
                RatingDialog.show(this, false)
            }
            R.id.addPhoto -> {
                requestPhotoPick()
            }

            R.id.delete -> {
                DeleteReviewDialog().show(
                    supportFragmentManager,
                    DeleteReviewDialog::class.java.simpleName
                )
            }
        }
    }

    override fun handleAction(arg: UiEvent) {
        // A DeleteReviewConfirmed starts deletion behind a non-cancelable progress dialog, which the
        // "delete" event later dismisses.
        if (arg is DeleteReviewConfirmed) {
            progressDialog = ProgressDialog.show(
                this,
                null,
                "Удаление...",
                true,
                false
            )
            viewModel.deleteComment()
        } else if (arg is ContainerInfoEvent) {
            // Hands the uploaded photo info to the change request, then lifts the send block that
            // a picked image set.
            viewModel.setContainerInfo(arg.containerInfo)
            attachmentReady = true
            updateSendButton()
        } else {
            super.handleAction(arg)
        }
    }


    /**
     * Maps the action onto the repository and builds the result: "edit" and "post" store the
     * returned comment under its id and the place id, and "post" also sends two FilterChange
     * events. Each of these branches needs a non-null place id, and edit and post also need a
     * non-null comment with an id.
     */
    private fun saveComment(editMode: String, comment: ZoonComment?) {
        val orgLive = viewModel.navigation.placeId
        when (editMode) {
            "edit" -> {
                PlaceRepository.addComment(comment!!.id!!, orgLive!!, comment)
            }
            "post" -> {
                FilterChange(CommentEventType.Type1).send()
                FilterChange(CommentEventType.Type2).send()
                PlaceRepository.addComment(comment!!.id!!, orgLive!!, comment)
            }
            "delete" -> {
                // Deletion removes the place's stored reviews from the repository.
                PlaceRepository.deleteComments(listOf(orgLive!!))
            }
        }
        // The result extras hold a new parser state built from the action and the comment, plus
        // the model's card data, both serialized into one bundle.
        val data = Bundle()
        CommentModelParser(editMode, comment).serialize(data)
        viewModel.cardData.serialize(data)
        val resultIntent = Intent()
        resultIntent.replaceExtras(data)
        setResult(RESULT_OK, resultIntent)
    }
}
