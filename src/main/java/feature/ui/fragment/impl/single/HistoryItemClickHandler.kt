package feature.ui.fragment.impl.single

import android.view.View
import c.d.a.c
import feature.events.PlaceEvent
import feature.e.b.c.placehistory.PlaceHistoryCommentItem

object HistoryItemClickHandler : (View?, c<PlaceHistoryCommentItem>, PlaceHistoryCommentItem, Int) -> Boolean {
    override fun invoke(v: View?, a: c<PlaceHistoryCommentItem>, item: PlaceHistoryCommentItem, position: Int): Boolean {
        // Posts the clicked place's id. Throws if the history item has no view.
        PlaceEvent(item.historyItem.view!!.id).post()
        return false
    }
}
