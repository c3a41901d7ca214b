/*
 * Shows an OrganizationWithActions in the notification-edit layout through NotificationViewHolder.
 * The rest of its item behavior comes from PlaceBaseItem.
 */
package feature.list

import android.view.View
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

class NotificationItem(
    model: OrganizationWithActions,
    override val layoutRes: Int = R.layout.list_item_place_edit_notification
) : PlaceBaseItem<NotificationViewHolder>(model) {

    override fun getViewHolder(v: View): NotificationViewHolder {
        return NotificationViewHolder(v)
    }
}
