/*
 * Re-exports selected constants of feature.analytics.event under shorter paths. Each property
 * reads the matching source property when this object is first used, so it holds the same value as
 * the source.
 */
package feature.analytics

/**
 * Shorthand keys for the analytics constants used by the search map, the place tabs and deep
 * links. Each key is the same constant as in feature.analytics.event, so events keep their names.
 */
object AnalyticsKeys {
    /**
     * Names are kept letter for letter as in the source, since each one reads the source property
     * of the same name.
     */
    val map_list_did_hide_search_resut = feature.analytics.event.AnalyticsEvent.map_list_did_hide_search_resut
    val map_list_did_tap_show_search_resut_btn = feature.analytics.event.AnalyticsEvent.map_list_did_tap_show_search_resut_btn
    val plci_did_tap_rate_btn = feature.analytics.event.AnalyticsEvent.plci_did_tap_rate_btn
    val plcr_did_change_order_to_date = feature.analytics.event.AnalyticsEvent.plcr_did_change_order_to_date
    val plcr_did_change_order_to_default = feature.analytics.event.AnalyticsEvent.plcr_did_change_order_to_default
    val plcr_did_change_order_to_rating = feature.analytics.event.AnalyticsEvent.plcr_did_change_order_to_rating
    val plcr_did_reach_list_end = feature.analytics.event.AnalyticsEvent.plcr_did_reach_list_end

    /** Event names reached as AnalyticsKeys.AnalyticsEvent.x. */
    object AnalyticsEvent {
        /**
         * Nesting mirrors the source object, so AnalyticsKeys.AnalyticsEvent.x names the same
         * value as feature.analytics.event.AnalyticsEvent.x.
         */
        val dl_continue_action = feature.analytics.event.AnalyticsEvent.dl_continue_action
    }

    /** Screen names reached as AnalyticsKeys.ScreenName.x. */
    object ScreenName {
        val src_deep_link = feature.analytics.event.ScreenName.src_deep_link
    }
}
