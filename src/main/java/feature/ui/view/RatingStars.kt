/*
 * Shows a five-star rating bar. After inflation, five star images are placed ahead of the layout's
 * existing children, and two text children show the numeric rating and the vote count. onDraw
 * paints a filled and an empty rectangle behind the stars to show the rating, and dispatchDraw
 * draws a circle around the user's own mark on top of the children. setRating works only after
 * inflation has finished, because it writes to the text views found there.
 */
package feature.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import ru.albetro.app.R

class RatingStars : LinearLayout {

    private lateinit var starsCountText: TextView
    private lateinit var voicesCountText: TextView
    private var rating: Float = 0f
    private var starSize: Float = 0f
    private var mark: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var starColor = ContextCompat.getColor(context, R.color.zoon_color_star)
    private var emptyStarColor = ContextCompat.getColor(context, R.color.zoon_color_star_def)
    private var markRadius = resources.getDimension(R.dimen.my_mark_radius)

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleRes: Int) : super(context, attributeSet, defStyleRes)

    /**
     * The band is star-high and centered vertically. The fractional part maps into 9%–91% of the
     * next star: with starSize 40 and rating 3.5, 3 + 0.09 + 0.5*0.82 = 3.5 stars, so the right
     * edge is paddingLeft + 140. A rating of 5.0 gives 5.09, capped at 200, and 0 still fills 0.09
     * of a star.
     */
    override fun onDraw(canvas: Canvas) {
        val y = (measuredHeight - starSize) / 2
        // Right edge of the filled part, capped at the width of five stars
        val ratingRight = minOf(
            paddingLeft + (starSize * 5),
            paddingLeft + (starSize * (rating.toInt() + 0.09f + ((rating - rating.toInt()) * (1 - 0.18f))))
        )
        paint.color = starColor
        canvas.drawRect(paddingLeft.toFloat(), y, ratingRight, y + starSize, paint)
        paint.color = emptyStarColor
        canvas.drawRect(ratingRight, y, paddingLeft + starSize * 5, y + starSize, paint)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // mark is 1-based: mark 3 with starSize 40 centers the circle at paddingLeft + 100, the
        // middle of the third star, and 0 draws nothing.
        if (mark > 0) {
            paint.color = starColor
            paint.style = Paint.Style.STROKE
            canvas.drawCircle(
                paddingLeft + (mark * starSize) - starSize / 2f,
                measuredHeight / 2f,
                markRadius,
                paint
            )
            // FILL is restored because onDraw reuses this paint for the rectangles.
            paint.style = Paint.Style.FILL
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Without this, LinearLayout skips onDraw and neither rectangle appears.
        setWillNotDraw(false)
        addStar()
        addStar()
        addStar()
        addStar()
        addStar()
        // The inflated layout must contain children with these ids, otherwise !! throws.
        starsCountText = findViewById<TextView>(android.R.id.text1)!!
        voicesCountText = findViewById<TextView>(android.R.id.text2)!!
        paint.style = Paint.Style.FILL
        paint.strokeWidth = resources.getDimension(R.dimen.divider_size)
    }

    fun setRating(rating: Float, count: Int, mark: Int = 0) {
        // For example, 4.5 shows as "4,5"; count serves as both the plural selector and the format
        // argument.
        starsCountText.text = rating.toString().replace(".", ",")
        voicesCountText.text = resources.getQuantityString(R.plurals.place_marks, count, count)
        this.rating = rating
        setMark(mark)
    }

    fun getMark() = mark

    fun setMark(value: Int) {
        mark = value
        invalidate()
    }

    private fun addStar() {
        val imageView = AppCompatImageView(context)
        imageView.setImageResource(R.drawable.ic_vector_star)
        // Only the first star's drawable sets starSize, which every drawing offset depends on.
        if (starSize == 0f) {
            starSize = imageView.drawable.intrinsicHeight.toFloat()
        }
        // Index 0 places each star before the children that were already inflated.
        addView(imageView, 0)
    }
}
