package feature.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.albetro.app.R

/**
 * Fills a strip dividerSize tall at the top of the canvas each time onDrawOver() runs. It ignores which
 * children are on screen.
 */
open class InsetDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val dividerSize: Int

    init {
        dividerSize = context.resources.getDimensionPixelSize(R.dimen.divider_size)
        paint.color = ContextCompat.getColor(context, R.color.divider)
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The strip starts at the parent's left padding, and top is always y 0.
        val rect = Rect(parent.paddingLeft, 0, parent.width - parent.paddingRight, dividerSize)
        canvas.drawRect(rect, paint)
    }

}
