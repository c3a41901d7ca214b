/*
 * Fills one comment row in a list with the comment's text, photos, optional star mark, date,
 * author name and answer button. Only the text and the photo list are required, so a layout may
 * leave out any other view and bind skips whatever is null. The star mark shows only for the
 * user's own comment, with the rating read from the hosting activity's CardModel. Stars are
 * cleared before each bind because a recycled holder keeps the previous row's selection.
 */
package feature.organization.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import feature.map.commands.TryChangeComment
import feature.ui.activity.CardModel
import feature.ui.view.MyMarkComment
import feature.ui.view.SubCommentLayout
import feature.ui.view.photo.ListPhoto
import app.base.BaseActivity
import app.base.FragmentFinder
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment

class CommentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The non-null assertion makes construction fail at once if the layout has no comment text or
     * photo list.
     */
    private val commentText: TextView = view.findViewById<TextView>(R.id.commentText)!!
    private val photosView: ListPhoto = view.findViewById<ListPhoto>(R.id.commentPhotos)!!

    // nullable views
    private val answerView = view.findViewById<View>(R.id.answerComment)
    private val myMarkView = view.findViewById<MyMarkComment>(R.id.myMark)
    private val dateView = view.findViewById<TextView>(R.id.dateComment)

    private val subtitleView = view.findViewById<TextView>(android.R.id.text2)

    // nullable views
    private val markView = view.findViewById<View>(R.id.mark)
    /**
     * Each star is looked up inside the mark view, so all five are null when the layout has no
     * mark.
     */
    private val star1: View? = markView?.findViewById(R.id.star1)
    private val star2: View? = markView?.findViewById(R.id.star2)
    private val star3: View? = markView?.findViewById(R.id.star3)
    private val star4: View? = markView?.findViewById(R.id.star4)
    private val star5: View? = markView?.findViewById(R.id.star5)


    fun clearStars() {
        star1?.isSelected = false
        star2?.isSelected = false
        star3?.isSelected = false
        star4?.isSelected = false
        star5?.isSelected = false
    }

    fun bind(model: ZoonComment) {
        commentText.text = model.content
        photosView.setPhotos(model.photos)
        markView?.let {
            // Clearing first means a recycled row never keeps stars from the comment it showed
            // before.
            clearStars()
            // Starting at 0 hides the mark for comments that are not the user's own; a null tab
            // value hides it too.
            var rating: Int? = 0
            if (model.isMy) {
                // Only a place card has a CardModel; elsewhere (the "my reviews" page) no stars show.
                val card = (FragmentFinder.findFragmentActivity(it) as? BaseActivity<*>)?.viewModel as? CardModel
                rating = card?.tabSelection?.value
            }
            // A rating of 3 selects stars one to three, and the fifth star is selected only for
            // exactly 5.
            if (rating != null && rating > 0) {
                markView.visibility = View.VISIBLE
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
            } else {
                markView.visibility = View.GONE
            }
        }
        (itemView as? SubCommentLayout)?.let {
            // Only when the root view is a SubCommentLayout does it receive whether the comment
            // has a parent.
            it.setValue(model.hasParentId)
        }
        myMarkView?.bindComment(model)
        dateView?.text = model.datetime
        // A new listener on each bind captures this comment, so a recycled row acts on the comment
        // it now shows.
        answerView?.setOnClickListener(CommentClickListener(model))
        subtitleView?.let {
            val user = model.userName
            // Null and empty names both hide the subtitle rather than leaving the previous row's
            // name.
            if (!user.isNullOrEmpty()) {
                it.text = user
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }
    
    /**
     * Keeps the bound comment so a click runs TryChangeComment with null as its first argument and
     * this comment's id.
     */
    class CommentClickListener(val comment: ZoonComment) : View.OnClickListener {

        override fun onClick(v: View?) {
            TryChangeComment(null, comment.id).execute()
        }
    }
}
