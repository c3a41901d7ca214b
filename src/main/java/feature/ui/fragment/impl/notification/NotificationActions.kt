/*
 * Supplies the analytics events a screen reports for cancel and back.
 */
package feature.ui.fragment.impl.notification

import feature.analytics.event.AnalyticsEvent

interface NotificationActions {

    fun getCancelAction(): AnalyticsEvent?

    fun getBackAction(): AnalyticsEvent?
}
