/*
 * Marks a comment as a reply. When enabled, it draws a colored bar along the left edge for the
 * full height and shows the subCommentIndicator child, and it hides that child otherwise. The
 * color, width and child are looked up in onFinishInflate.
 */
package feature.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import ru.albetro.app.R

class SubCommentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) :
    RelativeLayout(context, attrs, def) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var indicatorWidth = 0
    private var indicator: View? = null

    private var indicatorShown = false

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (indicatorShown) {
            canvas.drawRect(
                0f, 0f, indicatorWidth.toFloat(), measuredHeight.toFloat(), paint
            )
        }
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // Without this, RelativeLayout never calls onDraw, so the bar is not drawn.
        setWillNotDraw(false)
        paint.color = ContextCompat.getColor(context, R.color.zoon_color_button)
        indicatorWidth = resources.getDimensionPixelSize(R.dimen.subcomment_indicator_size)
        indicator = findViewById(R.id.subCommentIndicator)
    }

    fun setValue(value: Boolean) {
        indicatorShown = value
        // This is null before inflation or when the child is absent, and then only the bar flag
        // changes.
        indicator?.visibility = if (value) View.VISIBLE else View.GONE
        invalidate()
    }
}
