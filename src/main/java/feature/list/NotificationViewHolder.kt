package feature.list

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import feature.organization.holder.WorkHoursHolder
import ru.albetro.app.R
import ru.albetro.data.base.OrganizationWithActions

class NotificationViewHolder(view: View) : FastAdapter.ViewHolder<NotificationItem>(view) {

    /**
     * One WorkHoursHolder per view holder, reused across binds and reset in unbindView().
     */
    private val contentView: WorkHoursHolder<OrganizationWithActions> = WorkHoursHolder(view)
    private val checkIcon: View = view.findViewById<View>(R.id.checkIcon)!!

    override fun bindView(item: NotificationItem, payloads: List<Any>) {
        contentView.bind(item.model)
        // GONE gives the check icon's space back when isSelected is false.
        checkIcon.visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }

    override fun unbindView(item: NotificationItem) {
        contentView.reset()
    }
}
