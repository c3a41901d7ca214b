/*
 * Photo tile that, while selected, draws a green rounded border around itself and a check icon
 * near its top-right corner. Photo id tagging and load-failure reporting come from
 * PhotoLoaderWrapper.
 */
package feature.ui.view.photo

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import ru.albetro.app.R

class NotificationPlacePhoto @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : PhotoLoaderWrapper(context, attrs, defStyle) {
    private val bounds = RectF()
    private val borderPaint: Paint
    private val checkIcon: Drawable
    private val cornerRadius: Float
    private val iconOffset = IntArray(2)

    init {
        checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check_2)!!
        checkIcon.setBounds(0, 0, checkIcon.intrinsicWidth, checkIcon.intrinsicHeight)
        cornerRadius = resources.getDimension(R.dimen.corner)
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.Success_500)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimension(R.dimen.low_corner)
        borderPaint = paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null && isSelected) {
            // Bounds and icon position are computed on the first selected draw and then reused, so
            // they match the canvas size of that draw.
            if (bounds.isEmpty) {
                bounds.set(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
                iconOffset[1] = resources.getDimensionPixelSize(R.dimen.corner)
                // The icon is inset one margin from the top and the right edge. For width 200, an
                // icon of 24 and a margin of 8, this gives x = 168 and y = 8.
                iconOffset[0] = canvas.width - checkIcon.intrinsicHeight - iconOffset[1]
            }

            // draw border
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)

            // draw icon
            canvas.translate(iconOffset[0].toFloat(), iconOffset[1].toFloat())
            // The translation moves the icon, whose bounds start at 0,0, to the computed offset.
            checkIcon.draw(canvas)
        }
    }
}
