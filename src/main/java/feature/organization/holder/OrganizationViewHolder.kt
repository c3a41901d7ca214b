/*
 * Binds an organization row with a main action and notifications on top of the base work-hours
 * binding. The base bind runs first, then the action view picks an action from the model's list,
 * and that choice selects the analytics event. notificationEnabled is read only inside bind, so
 * set it before binding.
 */
package feature.organization.holder

import android.view.View
import feature.analytics.event.AnalyticsEvent
import feature.ui.view.PlaceNotification
import feature.ui.view.action.PlaceAction
import ru.albetro.app.R
import ru.albetro.data.action.OrganizationActionPhone
import ru.albetro.data.base.OrganizationWithActions

class OrganizationViewHolder(view: View, var event: Pair<AnalyticsEvent, AnalyticsEvent> = Pair(AnalyticsEvent.plci_did_tap_phone, AnalyticsEvent.plci_did_tap_booking))
    : WorkHoursHolder<OrganizationWithActions>(view) {

    private val actionView: PlaceAction = view.findViewById<PlaceAction>(R.id.organization_main_action)!!
    private val notificationView: PlaceNotification = view.findViewById<PlaceNotification>(R.id.organization_notification)!!

    var notificationEnabled = false

    override fun bind(model: OrganizationWithActions) {
        super.bind(model)
        val action = actionView.setAction(model.id, model.actions)
        // The first event of the pair goes with a phone action, and the second goes with any other
        // result.
        actionView.setListener(if (action is OrganizationActionPhone) event.first else event.second)
        notificationView.loadNotifications(model, notificationEnabled)
    }
}
