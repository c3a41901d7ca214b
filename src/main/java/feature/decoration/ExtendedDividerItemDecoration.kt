/*
 * Draws the inherited divider strip, then has a ProgressLine built from the same RecyclerView draw
 * over it in onDrawOver().
 */
package feature.decoration

import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import feature.ui.view.progress.ProgressLine

class ExtendedDividerItemDecoration(parent: RecyclerView) : InsetDividerItemDecoration(parent.context) {

    private var extraDrawer = ProgressLine(parent)

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Runs first so the extra drawing lands on top of the strip.
        super.onDrawOver(canvas, parent, state)
        extraDrawer.draw(canvas)
    }

}
