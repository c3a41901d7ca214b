/*
 * Sets item offsets for a grid of spanCount columns. Rows after the first get a top gap of space.
 * Each item's left and right gaps are picked from its column, which is worked out from its layout
 * position.
 */
package feature.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(private val spanCount: Int, space: Int) : SpacingItemDecoration(space) {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val parentWidth = parent.width.toFloat()
        val spacingSpace = space.toFloat()
        // Width of each item once the spanCount - 1 gaps are taken out. With width 1000, spanCount
        // 3 and space 30 this is (1000 - 60) / 3 = 313.33.
        val itemSpacing = (parentWidth - spacingSpace * (spanCount - 1)) / spanCount
        // Difference between an equal column width and the width left for an item after the gaps
        val heroSpacing = (parent.width / spanCount) - itemSpacing.toInt()
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        // Positions 0 to spanCount - 1 form the first row, which gets no top gap.
        if (position < spanCount) {
            outRect.top = 0
        } else {
            outRect.top = space
        }
        when {
            position % spanCount == 0 -> {
                outRect.left = 0
                outRect.right = heroSpacing
            }
            (position + 1) % spanCount == 0 -> {
                outRect.right = 0
                outRect.left = heroSpacing
            }
            (position + 2) % spanCount == 0 -> {
                outRect.left = space / 2
                outRect.right = space - heroSpacing
            }
            else -> {
                outRect.left = space / 2
                outRect.right = space / 2
            }
        }
        outRect.bottom = 0
    }
}
