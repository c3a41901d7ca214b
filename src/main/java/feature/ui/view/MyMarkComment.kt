/*
 * A horizontal bar under a comment that lets the viewer rate someone else's comment, or, for the
 * viewer's own comment, shows vote counts and an edit countdown. onFinishInflate must run before
 * bindComment, because it looks up the child views and routes their clicks here. bindComment
 * stores the comment in myVote, which every later click and applyVote read. A vote first updates
 * the stored mark and the button styles locally, then logs an analytics event and sends the mark
 * request.
 */
package feature.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.map.commands.TryChangeComment
import ru.albetro.api.comments.CommentMarkRequest
import ru.albetro.app.R
import ru.albetro.data.comment.ZoonComment

class MyMarkComment @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
	private lateinit var likeButton: TextView
	private lateinit var dislikeButton: TextView
	private lateinit var changeCommentButton: View
	private lateinit var timeView: TextView
	private var myVote: ZoonComment? = null
	
	/**
	 * The selected button gets the main shape and the other gets the low shape. Disabled buttons
	 * get cyan text whether or not they are selected.
	 */
	private fun setButtonStyle(view: TextView?, like: Boolean) {
		val shape = if (!like) R.drawable.shape_rect_low_button else R.drawable.shape_rect_main
		view!!.setBackgroundResource(shape)
		if (!view.isEnabled)
			view.setTextColor(Color.CYAN)
		else
			view.setTextColor(if(like) Color.WHITE else ContextCompat.getColor(view.context, R.color.zoon_color_main))
	}
	
	private fun vote(value: Int) {
		applyVote(value)
		val event = if(value == 1) AnalyticsEvent.plcr_did_rate_review_positive else AnalyticsEvent.plcr_did_rate_review_negative
		EventTracker(event).track()
		// A value of 1 sends true and -1 sends false. A null ownerId or id throws here, after the
		// local state has already changed.
		CommentMarkRequest(myVote!!.ownerId!!, myVote!!.id!!, value == 1).call()
	}
	
	/**
	 * Pads to two digits: 7 gives "07" and 42 stays "42". Larger numbers pass through unchanged.
	 */
	private fun twoDigits(number: Int) = StringBuilder().run {
		if(number < 10) append("0")
		append("$number").toString()
	}
	
	private fun setupText(view: TextView) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
		view.gravity = Gravity.CENTER
	}
	
	override fun onClick(view: View) {
		when(view.id) {
			R.id.like -> vote(1)
			R.id.dislike -> vote(-1)
			R.id.changeComment -> TryChangeComment(myVote!!).execute()
		}
	}
	
	public override fun onFinishInflate() {
		super.onFinishInflate()
		this.orientation = HORIZONTAL
		// The inflated layout must contain the like, dislike, changeComment and timeout ids, or
		// the !! throws.
		likeButton = findViewById(R.id.like)!!
		dislikeButton = findViewById(R.id.dislike)!!
		changeCommentButton = findViewById(R.id.changeComment)!!
		timeView = findViewById(R.id.timeout)!!
		likeButton.setOnClickListener(this)
		dislikeButton.setOnClickListener(this)
		changeCommentButton.setOnClickListener(this)
		setupText(likeButton)
		setupText(dislikeButton)
	}
	
	fun bindComment(comment: ZoonComment) {
		myVote = comment
		if(comment.isMy) {
			likeButton.isEnabled = false
			dislikeButton.isEnabled = false
			showVoteNumbers()
			// editableTime is split as seconds: 125 gives min 2 and sec 5, shown as "02:05". While
			// time remains, only the edit button is visible.
			if(comment.editableTime > 0) {
				val min = comment.editableTime / 60
				val sec = comment.editableTime - min * 60
				timeView.text = "${twoDigits(min)}:${twoDigits(sec)}"
				changeCommentButton.visibility = View.VISIBLE
				likeButton.visibility = View.GONE
				dislikeButton.visibility = View.GONE
			} else {
				changeCommentButton.visibility = View.GONE
				likeButton.visibility = View.VISIBLE
				dislikeButton.visibility = View.VISIBLE
			}
		} else {
			likeButton.isEnabled = true
			dislikeButton.isEnabled = true
			// Reapplies the viewer's stored mark, so a recycled row shows the right selection.
			applyVote(myVote!!.myMark)
			changeCommentButton.visibility = View.GONE
			likeButton.visibility = View.VISIBLE
			dislikeButton.visibility = View.VISIBLE
		}
	}
	
	private fun showVoteNumbers() {
		likeButton.text = "+ ${myVote!!.markPositive}"
		dislikeButton.text = "– ${myVote!!.markNegative}"
	}
	
	private fun applyVote(value: Int) {
		val like = value == 1
		val dislike = value == -1
		// Writes the mark into the bound comment, so a later rebind of the same object shows it
		// again. Any value other than 1 or -1 leaves both buttons unselected.
		myVote!!.myMark = value
		setButtonStyle(likeButton, like)
		setButtonStyle(dislikeButton, dislike)
		showVoteNumbers()
	}
}
