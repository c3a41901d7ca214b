/*
 * Dots are drawn in dispatchDraw after the pages, so they sit on top of them. Each frame reads the
 * count from the adapter and the highlighted dot from currentItem, so paging needs no extra calls.
 * The init block sets the default colours. setIndicatorColors and setIndicatorPadding change them,
 * and both invalidate so the row is drawn again.
 */
package quatara.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that draws a row of page dots over the bottom of its pages. The dot of the current
 * page uses the selected color; the row is drawn only when there is more than one page.
 */
class UniverseViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewPager(context, attrs) {

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 3 dp turned into px.
     */
    private val dotRadius = 3 * resources.displayMetrics.density
    private var indicatorLeft = 0
    private var indicatorTop = 0
    private var indicatorRight = 0
    private var indicatorBottom = 0

    init {
        selectedPaint.color = Color.WHITE
        // White at about half opacity (alpha 0x80) for the dots that are not selected.
        paint.color = 0x80FFFFFF.toInt()
    }

    /**
     * Insets of the dot row in px: the row is centred between the left and right insets and its
     * dots end bottom px above the lower edge. A single row has no use for top; it is kept with
     * the others.
     */
    fun setIndicatorPadding(left: Int, top: Int, right: Int, bottom: Int) {
        indicatorLeft = left
        indicatorTop = top
        indicatorRight = right
        indicatorBottom = bottom
        invalidate()
    }

    fun setIndicatorColors(selectedColor: Int, color: Int) {
        selectedPaint.color = selectedColor
        paint.color = color
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val count = adapter?.count ?: 0
        // With no adapter the count is 0, and nothing is drawn.
        if (count < 2) return
        // Example: density 2 gives radius 6 and step 18; with 3 pages rowWidth is 36 and the dots
        // sit at centerX−18, centerX and centerX+18.
        val step = dotRadius * 3
        val rowWidth = step * (count - 1)
        // The canvas scrolls with the pages, so the row is shifted back by scrollX to stay fixed.
        val centerX = scrollX + indicatorLeft + (width - indicatorLeft - indicatorRight) / 2f
        // y is the dot centre, so the bottom of the dots rests indicatorBottom px above the lower
        // edge.
        val y = height - indicatorBottom - dotRadius
        for (i in 0 until count) {
            canvas.drawCircle(centerX - rowWidth / 2 + i * step, y, dotRadius, if (i == currentItem) selectedPaint else paint)
        }
    }
}
