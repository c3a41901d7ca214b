/*
 * Shows a five-star rating picker for a place and records the chosen mark. show posts a task to
 * the UI thread that creates the dialog through the fragment factory with a showNotNow flag.
 * configure inflates the star row, preselects the card model's current tabSelection value and may
 * add a button that leads to writing a review. Touches on the row turn the horizontal position
 * into a star count. Lifting the finger logs analytics, sends a MarkRequest and updates the card
 * model when the rating changed, then dismisses.
 */
package feature.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.base.BaseActivity
import com.afollestad.materialdialogs.MaterialDialog
import feature.map.commands.TryChangeComment
import feature.analytics.screen.CommentEventType
import feature.analytics.screen.FilterChange
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.ui.activity.CardModel
import feature.ui.activity.CommentChange
import ru.albetro.api.comments.MarkRequest
import ru.albetro.app.R

class RatingDialog : ConfirmDialog(), View.OnTouchListener {
    companion object {
        fun show(activity: FragmentActivity, showNotNow: Boolean) {
            activity.runOnUiThread(ShowRatingTask(activity, showNotNow))
        }
    }

    private var firstStar: View? = null
    private var secondStar: View? = null
    private var thirdStar: View? = null
    private var fourthStar: View? = null
    private var fifthStar: View? = null
    /**
     * Both stay zero until the first touch measures the row; zero means not yet measured.
     */
    private var starWidth: Int = 0
    private var starHeight: Int = 0
    /**
     * Number of highlighted stars, overwritten by every highlightStars call.
     */
    private var rating: Int = 0
    private var cardModel: CardModel? = null

    /**
     * Wrapped as a Runnable so show can pass it to runOnUiThread; the flag goes into the fragment
     * arguments so it survives recreation.
     */
    private class ShowRatingTask(private val activity: FragmentActivity, val showNotNow: Boolean) : Runnable {
        override fun run() {
            val fm = activity.supportFragmentManager
            val dialog =
                fm.fragmentFactory.instantiate(activity.classLoader, RatingDialog::class.java.name) as RatingDialog
            val bundle = Bundle()
            bundle.putBoolean("showNotNow", showNotNow)
            dialog.arguments = bundle
            dialog.show(activity.supportFragmentManager, RatingDialog::class.java.simpleName)
        }
    }

    /**
     * Clears all stars, then selects them from the first upward and returns at the first star
     * above index. For example, index 3 selects three stars and returns before the fourth; index 0
     * or less leaves all of them cleared, and anything above 5 selects all five.
     */
    private fun highlightStars(index: Int) {
        rating = index

        fifthStar?.setSelected(false)
        fourthStar?.setSelected(false)
        thirdStar?.setSelected(false)
        secondStar?.setSelected(false)
        firstStar?.setSelected(false)

        when {
            rating < 1 -> return
            else -> firstStar?.setSelected(true)
        }
        when {
            rating < 2 -> return
            else -> secondStar?.setSelected(true)
        }
        when {
            rating < 3 -> return
            else -> thirdStar?.setSelected(true)
        }
        when {
            rating < 4 -> return
            else -> fourthStar?.setSelected(true)
        }
        when {
            rating < 5 -> return
            else -> fifthStar?.setSelected(true)
        }
    }

    override fun configure(builder: MaterialDialog.Builder): MaterialDialog.Builder {
        cardModel = (BaseActivity.viewModelFor<CardModel>(this) as CardModel)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_organization_mark, null, false)

        firstStar = view.findViewById(R.id.star1)
        secondStar = view.findViewById(R.id.star2)
        thirdStar = view.findViewById(R.id.star3)
        fourthStar = view.findViewById(R.id.star4)
        fifthStar = view.findViewById(R.id.star5)
        val tabSelection = cardModel?.tabSelection?.value
        // Starts from the model's current value, or from no stars when there is none.
        highlightStars(tabSelection ?: 0)
        view.setOnTouchListener(this)

        // The review button exists only when show was called with showNotNow true.
        if (arguments?.getBoolean("showNotNow") == true) {
            builder.negativeText("или напишите Отзыв")
            builder.onNegative(MaterialDialog.SingleButtonCallback { _, _ ->
                dismiss()
                EventTracker(AnalyticsEvent.erev_did_tap_add_review).send()
                TryChangeComment().send()
            })
        }

        builder.title("Оцените место")
        builder.customView(view, false)
        return builder
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Keeps a changed, nonzero rating chosen by touch even when the dialog closes some way
        // other than lifting the finger.
        if (rating > 0 && rating != cardModel?.tabSelection?.value) {
            cardModel?.updatePlaceMark(rating, true)
        }

        val cardCommentModel = cardModel as? CommentChange.CardCommentModel
        // The safe cast also yields null when the model is not a CardCommentModel, so that case
        // logs the event too.
        if (cardCommentModel?.editMode == null) {
            FilterChange(CommentEventType.Type2).send()
        }
        super.onDismiss(dialog)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Measured on the first touch after layout, which splits the row into five equal star
        // widths.
        if (starWidth == 0) {
            starHeight = view.measuredHeight
            starWidth = view.measuredWidth / 5
        }
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN -> {
                var x = motionEvent.x.toInt()
                val y = motionEvent.y.toInt()
                // Touches above or below the row clear the selection.
                if (y < 0 || starHeight < y) {
                    highlightStars(0)
                } else {
                    // Negative x is clamped to 0, which selects no star. With starWidth 100, x 250
                    // gives 2 + 1 = 3 stars, x 200 gives exactly 2, and x 720 is capped at 5.
                    if (x < 0) {
                        x = 0
                    }
                    // Every started star width counts as a full star
                    highlightStars(minOf(5, x / starWidth + if (x % starWidth == 0) 0 else 1))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                // Reports only a nonzero rating that differs from the current value; the analytics
                // event chosen depends on whether edit mode is set.
                if (0 < rating
                    && rating != cardModel?.tabSelection?.value
                ) {
                    val cardCommentModel = cardModel as? CommentChange.CardCommentModel
                    val editMode = cardCommentModel?.editMode
                    if (editMode != null) {
                        EventTracker(AnalyticsEvent.plci_did_rate).apply {
                            addParam("edit_mode", editMode)
                            addParam("rating", rating)
                        }.send()
                    } else {
                        EventTracker(AnalyticsEvent.erev_did_rate).apply {
                            addParam("rating", rating)
                        }.send()
                    }

                    // The mark is sent for the place id taken from the card model's navigation.
                    MarkRequest(cardModel?.navigation?.placeId, rating).execute()
                    cardModel?.updatePlaceMark(rating, true)
                }
                // Dismissing triggers onDismiss, which checks the same rating condition again
                // before updating the mark.
                dismiss()
            }
        }
        // Consuming every event, including the down event, keeps the whole gesture on this row.
        return true
    }
}
