/*
 * Lays out a curved arrow from the top center of the view to a spot beside an anchor. setAnchor
 * must come before the size change, because onSizeChanged reads the anchor. The curve, the head
 * and the head angle go into fields of the base class.
 */
package feature.ui.fragment.impl.onboarding

import android.content.Context
import android.util.AttributeSet

internal class BoardingFavoriteArrow : AnimatedPathView {

    private var anchorX = Int.MIN_VALUE
    private var anchorY = Int.MIN_VALUE

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Takes the anchor in the parent's coordinates; onSizeChanged subtracts the view's y to make
     * it local.
     */
    fun setAnchor(x: Int, y: Int) {
        anchorX = x
        anchorY = y
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val rootWith = measuredWidth/2
        val dm = resources.displayMetrics.density

        anchorY -= y.toInt()
        pointStart.set(rootWith, 0)
        pointEnd.set((anchorX - 20 * dm).toInt(), (anchorY + 10 * dm).toInt())
        // The control point sits 10% along the horizontal run and 60% down the vertical one: from
        // (200, 0) to (100, 300) it is (190, 180).
        pointCorrection1.set((pointStart.x + (pointEnd.x - pointStart.x) * 0.1).toInt(), (pointStart.y + (pointEnd.y - pointStart.y) * 0.6).toInt())

        path.apply {
            moveTo(pointStart.x.toFloat(), pointStart.y.toFloat())
            quadTo(pointCorrection1.x.toFloat(), pointCorrection1.y.toFloat(), pointEnd.x.toFloat(), pointEnd.y.toFloat())
        }
        pathArr.apply {
            moveTo(pointEnd.x - (8 * dm), pointEnd.y - (14 * dm))
            lineTo(pointEnd.x.toFloat(), pointEnd.y.toFloat())
            lineTo(pointEnd.x - (17 * dm), pointEnd.y + (3 * dm))
        }

        // The end height, counted in units of 17 dp, picks the angle: at density 2 an end y of 300
        // gives about 8.8, which snaps to 6.
        anglePathArr = (pointEnd.y / (17 * dm))
        //snap the arrow head angle to 0, 6 or 12
        anglePathArr = if (anglePathArr <= 6) 0f else if (anglePathArr <= 9) 6f else 12f
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
