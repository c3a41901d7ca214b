/*
 * Draws a white stroked path plus a second arrow path that can be rotated about pointEnd, and
 * holds the state for tracing the main path contour by contour over time. onDraw styles the paint
 * each frame, then either draws the part traced so far and invalidates for the next frame, or
 * draws both paths whole. onSizeChanged drops the PathMeasure so the trace is rebuilt from the
 * current path.
 */
package feature.ui.fragment.impl.onboarding

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

open class AnimatedPathView : View {
    var paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var path = Path()
    var pathArr = Path()
    var pointStart = Point(-1, -1)
    var pointEnd = Point(-1, -1)
    var pointCorrection1 = Point(-1, -1)
    var pointCorrection2 = Point(-1, -1)
    private val duration: Long = 5
    private val pauseOffset: Long = 3
    private var animating = false
    private var animPath: Path? = null
    private var pathMeasure: PathMeasure? = null
    private var lastTime = Long.MIN_VALUE
    private var loopCount = Int.MIN_VALUE
    // Float.MIN_VALUE marks the start of a contour
    private var distanceOffset: Float = Float.MIN_VALUE

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    private var anglePathArrValue: Float = 0f
    var anglePathArr: Float
        set(value) {
            anglePathArrValue = value
        }
        get() = anglePathArrValue

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE
        // Stroke is 2 dp converted to pixels, e.g. 6 px at density 3.
        paint.strokeWidth = 2 * this.resources.displayMetrics.density
        if (animating) {
            // A missing measure means a fresh start: it is built over path, moved to its first
            // contour, and the clock and offsets are reset.
            if (pathMeasure == null) {
                pathMeasure = PathMeasure(path, false)
                pathMeasure!!.nextContour()
                animPath = Path()
                lastTime = System.currentTimeMillis()
                loopCount = 0
                distanceOffset = Float.MIN_VALUE
            } else {
                var timeAnim = System.currentTimeMillis()
                var timeElapsed = timeAnim - lastTime
                // At a contour start the first pauseOffset milliseconds draw nothing new.
                if (distanceOffset == Float.MIN_VALUE) {
                    timeElapsed -= pauseOffset
                }
                if (timeElapsed > 0) {
                    // Distance grows by elapsed milliseconds over duration, so 100 ms adds 20 path
                    // units to the end offset.
                    val val1 = timeElapsed.toFloat() / duration + distanceOffset
                    // A new moveTo is made only at a contour start, so segments within one contour
                    // join up.
                    pathMeasure!!.getSegment(
                        distanceOffset,
                        val1,
                        animPath!!,
                        distanceOffset == Float.MIN_VALUE
                    )
                    distanceOffset = val1
                    lastTime = timeAnim
                    // Past the contour's end the offset resets and the measure moves on; with no
                    // contour left the trace stops.
                    if (val1 > pathMeasure!!.length) {
                        distanceOffset = Float.MIN_VALUE
                        loopCount++
                        if (!pathMeasure!!.nextContour()) {
                            animating = false
                        }
                    }
                }
            }
            canvas?.drawPath(animPath!!, paint!!)
            invalidate()
        } else {
            canvas?.drawPath(path!!, paint!!)
            // Only positive angles rotate the arrow, in degrees about pointEnd; zero or negative
            // angles draw it unrotated.
            if (anglePathArr > 0) {
                canvas?.save()
                canvas?.rotate(
                    anglePathArr,
                    pointEnd.x.toFloat(),
                    pointEnd.y.toFloat()
                )
                canvas?.drawPath(pathArr!!, paint!!)
                canvas?.restore()
            } else {
                canvas?.drawPath(pathArr!!, paint!!)
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        paint.strokeWidth = 2 * this.resources.displayMetrics.density
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Clearing the measure makes the next animated frame rebuild it for the new size.
        pathMeasure = null
        invalidate()
    }

}
