/*
 * Lays out a curved arrow from the bottom center of the view up to a point left of center at the
 * top, writing the curve and its head into the base class's path and pathArr whenever the size
 * changes.
 */
package feature.ui.fragment.impl.onboarding

import android.content.Context
import android.util.AttributeSet

internal class BoardingCategoryArrow : AnimatedPathView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val rootWith = measuredWidth/2
        val dm = resources.displayMetrics.density
        pointStart.set(rootWith, h)
        // At density 2 and width 400, the line starts at (200, h) and ends at (40, stroke width),
        // lowered from the top edge by the stroke width.
        pointEnd.set((rootWith - 80 * dm).toInt(), paint.strokeWidth.toInt())
        pointCorrection1.set((pointStart.x - 8 * dm).toInt(), (pointStart.y - 60 * dm).toInt())
        pointCorrection2.set((pointEnd.x - 3 * dm).toInt(), (pointEnd.y + 50 * dm).toInt())

        path.apply {
            moveTo(pointStart.x.toFloat(), pointStart.y.toFloat())
            cubicTo(pointCorrection1.x.toFloat(), pointCorrection1.y.toFloat(), pointCorrection2.x.toFloat(), pointCorrection2.y.toFloat(), pointEnd.x.toFloat(), pointEnd.y.toFloat())
        }
        // Arrow head: two strokes meeting at the end point, both opening downward.
        pathArr.apply {
            moveTo(pointEnd.x - (9 * dm), pointEnd.y + (15 * dm))
            lineTo(pointEnd.x.toFloat(), pointEnd.y.toFloat())
            lineTo(pointEnd.x + 10 * dm, pointEnd.y + 14 * dm)
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
