/*
 * Draws a thin progress line along the top of a host view, driven by the shared ProgressAnimator.
 * It observes the animator only while the host is attached. Each fraction becomes a line length
 * across the screen width with a gradient. The host must call draw from its own drawing.
 */
package feature.ui.view.progress

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import androidx.core.content.ContextCompat
import java.util.Observable
import java.util.Observer
import ru.albetro.app.R

class ProgressLine(private val view: View) : Observer, View.OnAttachStateChangeListener {

    private val paint = Paint().apply {
        // A 3dp stroke converted to pixels.
        strokeWidth = 3 * (view.resources.displayMetrics.density)
    }

    /**
     * Uses the display width, not the view width, so a fraction of 1 spans the whole screen.
     */
    private val screenWidth: Int = view.resources.displayMetrics.widthPixels
    private val backgroundColor = ContextCompat.getColor(view.context, R.color.action_button_background)
    private val activeColor = ContextCompat.getColor(view.context, R.color.active_background)

    /**
     * Float.MIN_VALUE is the smallest positive float, so nothing visible is drawn before the first
     * update.
     */
    private var lineLength = Float.MIN_VALUE

    init {
        view.addOnAttachStateChangeListener(this)
    }

    fun draw(canvas: Canvas?) {
        // Drawing at half the stroke width keeps the whole stroke inside the top edge.
        canvas?.drawLine(0f, paint.strokeWidth / 2, lineLength, paint.strokeWidth / 2, paint)
    }

    override fun onViewAttachedToWindow(v: View) {
        if (v == view) {
            ProgressAnimator.getInstance().addObserver(this)
        }
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (v == view) {
            ProgressAnimator.getInstance().deleteObserver(this)
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        val progress = arg as Float
        if (progress >= 0) {
            // For example, 0.4 on a 1080px screen gives a 432px line; the gradient is rebuilt to
            // span the new length.
            lineLength = progress * screenWidth
            paint.shader = LinearGradient(0f, paint.strokeWidth / 2, lineLength, paint.strokeWidth / 2, backgroundColor, activeColor, Shader.TileMode.MIRROR)
        } else {
            // The finish value -1 resets the line to nothing.
            lineLength = 0f
        }
        // postInvalidate schedules the redraw and can be called from any thread.
        view.postInvalidate()
    }

}
