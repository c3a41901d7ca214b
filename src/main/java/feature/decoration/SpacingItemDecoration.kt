/*
 * Adds space after every item along the list's orientation, plus a leading gap before adapter
 * position 0. Any orientation other than VERTICAL is handled as horizontal. With includeEdge, both
 * cross-axis sides get space too.
 */
package feature.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class SpacingItemDecoration : RecyclerView.ItemDecoration {
    val space: Int
    private val orientation: Int
    private val includeEdge: Boolean

    constructor(space: Int, orientation: Int = LinearLayoutManager.VERTICAL, includeEdge: Boolean = false) {
        this.space = space
        this.orientation = orientation
        this.includeEdge = includeEdge
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // An item with no adapter position yields NO_POSITION (-1), so it gets no leading gap.
        val itemPosition = parent.getChildAdapterPosition(view)

        if (itemPosition == 0) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = space
            } else {
                outRect.left = space
            }
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = space
        } else {
            outRect.right = space
        }

        // Pads the sides across the scroll direction. A horizontal list gets top and bottom, and a
        // vertical list gets left and right. The trailing gap set above is kept.
        if (includeEdge) {
            if (orientation != LinearLayoutManager.VERTICAL) {
                outRect.bottom = space
                outRect.top = space
            } else {
                outRect.right = space
                outRect.left = space
            }
        }
    }
}
