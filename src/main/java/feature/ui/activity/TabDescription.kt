/*
 * Pairs a tab action with its click events; the button event may be absent.
 */
package feature.ui.activity

import feature.analytics.event.AnalyticsEvent

data class TabDescription(
    val action: String,
    val eventByClickTab: AnalyticsEvent,
    val eventByClickButton: AnalyticsEvent?)
