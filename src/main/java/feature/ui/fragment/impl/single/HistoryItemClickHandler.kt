/*
 * Turns a tap on a history comment row into a PlaceEvent carrying the id of the item's model view,
 * and returns false so the click is not reported as handled.
 */
package feature.ui.fragment.impl.single

import android.view.View
import com.mikepenz.fastadapter.IAdapter
import feature.events.PlaceEvent
import feature.e.b.c.placehistory.PlaceHistoryCommentItem

object HistoryItemClickHandler : (View?, IAdapter<PlaceHistoryCommentItem>, PlaceHistoryCommentItem, Int) -> Boolean {
    override fun invoke(v: View?, adapter: IAdapter<PlaceHistoryCommentItem>, item: PlaceHistoryCommentItem, position: Int): Boolean {
        PlaceEvent(item.model.view!!.id).post()
        return false
    }
}
