package feature.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.albetro.app.R

/**
 * Adds a bottom gap to every row whose position is below state.itemCount. Children before firstIndex
 * keep that gap but get no line drawn.
 */
open class DividerItemDecoration(context: Context, private val firstIndex: Int = 0) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val dividerSize: Int

    init {
        dividerSize = context.resources.getDimensionPixelSize(R.dimen.divider_size)
        paint.color = ContextCompat.getColor(context, R.color.divider)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = dividerSize.toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        if (position < state.itemCount)
            // The gap equals the stroke width. The line is centred half a stroke below the child,
            // so it fills the gap; e.g. a 2 px stroke is centred 1 px under the child.
            outRect.set(0, 0, 0, paint.strokeWidth.toInt())
        else
            outRect.setEmpty()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val strokeWidth = paint.strokeWidth / 2
        // The last child gets no divider line below it
        for (i in firstIndex..parent.childCount - 1 - 1) {
            val child = parent.getChildAt(i)
            val position = (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            // Stops at the first child at or past state.itemCount, the same test that gave those rows no
            // gap.
            if (position >= state.itemCount)
                break
            // Adding translationY keeps the line with its child while the child is translated.
            val y = child.bottom + strokeWidth + child.translationY
            canvas.drawLine(child.left.toFloat(), y, child.right.toFloat(), y, paint)
        }
    }

}
