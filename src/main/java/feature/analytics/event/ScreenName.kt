/*
 * Screen identifiers. EventTracker's ScreenName constructor reports did_open_screen with the
 * constant's name as the screen and stores that name in PrefStore, so the next screen tracker
 * reports did_close_screen for it. Renaming a constant changes both the reported screen and the
 * stored value.
 */
package feature.analytics.event

enum class ScreenName {
    scr_not_set,
    scr_welcome,
    scr_side_panel,
    scr_categories,
    scr_about,
    scr_cities,
    scr_feedback,
    scr_application_mark,
    scr_search,
    scr_filters,
    scr_history,
    scr_place_info,
    scr_network_info,
    scr_place_pricelist_root,
    scr_place_pricelist_category,
    scr_place_pricelist_items,
    scr_place_offers,
    scr_place_reviews,
    scr_place_vkontakte,
    scr_place_foursquare,
    scr_place_shops,
    scr_place_branch,
    scr_edit_review,
    scr_place_map,
    scr_place_back_call,
    scr_photo_gallery,
    src_deep_link,
    scr_categories_types,
    scr_my_places,
    scr_profile,
    scr_notification_setup,
    scr_my_reviews,
    scr_reminder_place_confirm,
    scr_reminder_place_select,
    scr_reminder_service,
    scr_reminder_calendar,
    scr_reminder_time,
    scr_reminder_notify,
    scr_reminder_edit
}
