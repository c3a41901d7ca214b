/*
 * Watches a RecyclerView's scrolling and calls an EventTracker once, when the last adapter item
 * becomes visible in a list of more than 12 items. On each scroll it finds the last child that
 * overlaps the padded viewport and compares that child's 1-based adapter position with the item
 * count. After firing, the callback is dropped and triggered is set, so setCallback must be called
 * again before it can fire again.
 */
package feature.e.scroll;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import feature.analytics.EventTracker;

public class ScrollTriggerListener extends RecyclerView.OnScrollListener {
    private OrientationHelper orientationHelper;
    private boolean isVertical;
    private RecyclerView.LayoutManager layoutManager;
    private boolean triggered = false;
    private EventTracker callback =null;

    /**
     * Adds 1 to get a 1-based position, which equals itemCount exactly when the last item is
     * visible: with 20 items, adapter position 19 gives 20.
     */
    private int getVisiblePosition(RecyclerView recyclerView) {
        View view = findVisibleView(recyclerView.getChildCount());

        if (view == null)
            return -1;
        else
            return recyclerView.getChildAdapterPosition(view) + 1;
    }

    private View findVisibleView(int offset) {
        // The helper is built on first use and rebuilt whenever canScrollVertically() stops matching
        // the cached isVertical.
        if (layoutManager.canScrollVertically() != isVertical || orientationHelper == null) {
            isVertical = layoutManager.canScrollVertically();
            orientationHelper = isVertical  ? OrientationHelper.createVerticalHelper(layoutManager) :
                    OrientationHelper.createHorizontalHelper(layoutManager);
        }
        int start = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        // offset here is the child count, never negative, so next is -1 and the scan runs from
        // index offset down to 0, skipping any null child.
        int next = offset < 0 ? 1 : -1;
        int test = offset;
        while(test <= layoutManager.getChildCount() && test >= 0) {
            View neighbour = layoutManager.getChildAt(test);
            if (neighbour != null) {
                int neighbourStart = orientationHelper.getDecoratedStart(neighbour);
                int neighbourEnd = orientationHelper.getDecoratedEnd(neighbour);
                // Partial overlap counts as visible: with start 0 and end 1000, a child spanning
                // 950 to 1100 passes.
                if (neighbourStart < end && neighbourEnd > start) {
                    return neighbour;
                }
            }
            test += next;
        }
        return null;
    }

    // Fires the callback once when the last item of a list longer than 12 items is visible.
    @Override
    public void onScrolled(RecyclerView list, int dx, int dy) {
        super.onScrolled(list, dx, dy);
        if (layoutManager ==null) {
            layoutManager = list.getLayoutManager();
        }
        int itemCount = layoutManager.getItemCount();
        int visiblePosition = getVisiblePosition(list);
        if (itemCount > 12 && !triggered && visiblePosition == itemCount) {
            // With no callback set nothing fires and triggered stays false, so a callback set
            // later can still fire.
            if (callback != null) {
                callback.track();
                callback = null;
                triggered = true;
            }
        }
    }

    public void setCallback(EventTracker callback) {
        this.triggered = false;
        this.callback = callback;
    }
}
