package feature.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter

class BottomSpacingDecoration(space: Int) : SpacingItemDecoration(space) {

    interface SpacedItem {
        fun isExpanded(): Boolean
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any adapter other than FastAdapter makes this cast throw ClassCastException.
        val adapter = parent.adapter as FastAdapter<*>
        // A null result from getItem() falls to the else branch, so the space is added.
        val next = adapter.getItem(parent.getChildAdapterPosition(view) + 1)
        // Spacing is skipped only when the following item is an expanded SpacedItem
        if (next != null && next is SpacedItem) {
            if (!next.isExpanded()) {
                outRect.bottom = space
            }
        } else {
            outRect.bottom = space
        }
    }
}
