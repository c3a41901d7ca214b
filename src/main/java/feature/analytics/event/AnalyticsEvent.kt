/*
 * Lists the events the app reports. Each constant's name is sent unchanged as the event name to
 * Firebase and Yandex Metrica, so renaming one changes the reported name. The three EventOptions
 * flags decide how AnalyticsThread nests place, category, city and screen for the event.
 */
package feature.analytics.event

/**
 * Only did_answer_gps_access, dl_continue_action, fltrs_did_apply and srch_did_tap_tag set any
 * flag. Every other constant returns false for all three and gets the default nesting of city,
 * category, screen and place.
 */
enum class AnalyticsEvent : EventOptions {
	did_open_screen,
	did_close_screen,
	spnl_did_tap_mitem,
	srch_did_tap_tag,
	srch_did_reach_search_result_end,
	srch_did_next_page,
	fltrs_did_apply,
	plci_header_did_tap_rating_area,
	plci_did_tap_rate_btn,
	plci_did_cancel_rate,
	plci_did_rate,
	plci_did_tap_phone_btn,
	plci_did_tap_more_phones_btn,
	plci_more_phones_did_tap_phone,
	plci_did_tap_phone,
	plci_did_tap_booking,
	plci_did_tap_share_btn,
	plci_did_open_route,
	plci_description_expanded,
	plci_description_collapsed,
	plci_did_tap_favorite,
	plci_did_tap_unfavorite,
	fgallery_did_reach_foursquare,
	fgallery_did_reach_zoon,

	plc_did_expand_floating_btn,
	plc_floating_btn_did_tap_phone,
	plc_did_collaps_floating_btn,
	plc_topbar_did_tap_pricelist,
	plc_topbar_did_tap_info,
	plc_topbar_did_tap_reviews,
	plc_topbar_did_tap_offers,
	plc_topbar_did_tap_shops,
	plc_topbar_did_tap_branch,

	plci_did_tap_pricelist,
	plci_did_tap_reviews,
	plci_did_tap_offers,
	plci_did_tap_shops,
	plci_did_tap_branch,

	plcm_did_reach_list_end,
	plcm_did_search,

	plcr_vk_did_reach_list_end,
	plcr_vk_did_tap_image,
	plcr_did_reach_list_end,
	plcr_did_change_order_to_default,
	plcr_did_change_order_to_date,
	plcr_did_change_order_to_rating,
	plcr_did_rate_review_positive,
	plcr_did_rate_review_negative,
	plcr_did_tap_review_image,

	plco_did_reach_list_end,
	plco_did_expand_offer,

	erev_did_tap_add_photo_btn,
	erev_did_tap_send_btn,
	erev_did_rate,
	erev_did_cancel_rate,
	erev_did_tap_add_review,

	fr_did_select_city,
	did_select_city,
	did_answer_gps_access,
	did_fail_to_load_photo,
	did_check_city_settings,

	plhy_did_clear_all,
	plhy_did_tap_views,
	plhy_did_tap_marks,
	plhy_did_tap_comments,
	plft_did_remove,

	map_list_did_hide_search_resut,
	map_list_did_tap_show_search_resut_btn,
	map_list_did_tap_search_field,
	map_list_did_tap_marker,
	map_list_did_tap_marker_multi,
	map_list_did_change_map_zoom,
	map_list_did_tap_my_location,
	map_list_did_open_place,
	map_list_did_map_move,

	dl_continue_action,

	cat_did_tap_city,
	cat_did_tap_category,
	cat_type_all_places_select,
	cat_type_type_select,

	my_plcs_did_tap_find_org,
	my_plcs_active_reminder_did_tap_to_edit,
	my_plcs_active_reminder_did_tap_more,
	my_plcs_active_reminder_did_tap_phone_btn,
	my_plcs_active_reminder_did_tap_booking,
	my_plcs_expired_reminder_did_tap_repeat,
	my_plcs_expired_reminder_did_tap_more,
	my_plcs_plc_did_tap_active_bell,
	my_plcs_plc_did_tap_grey_bell,
	my_plcs_plc_did_tap_phone_btn,
	my_plcs_plc_did_tap_booking,

	plci_add_favorite,

	my_plcs_act_sht_create_reminder,
	my_plcs_act_sht_edit_near,
	my_plcs_act_sht_add_review,
	my_plcs_act_sht_edit,
	my_plcs_act_sht_delete,
	my_plcs_act_sht_cancel,

	hist_view_sc_rate,
	hist_view_did_tap_find_org,
	hist_view_plc_did_tap_bell,
	hist_view_plc_did_tap_phone_btn,
	hist_view_plc_did_tap_booking,
	hist_view_did_tap_plc,

	hist_rate_sc_view,
	hist_rate_did_tap_plc,

	prfl_reviews_select,
	prfl_notifications_select,
	prfl_about_select,

	ns_all_on,
	ns_all_off,
	ns_create_remind_on,
	ns_create_remind_off,
	ns_review_after_visit_on,
	ns_review_after_visit_off,
	ns_notify_remind_on,
	ns_notify_remind_off,

	rpc_cancel,
	rpc_did_tap_another_plc_btn,
	rpc_did_tap_next_btn,

	rps_cancel,
	rps_plc_swipe,
	rps_plc_select,
	rps_did_tap_next_btn,
	rps_back,

	rs_did_tap_next_btn,
	rs_back,
	rs_cancel,

	rc_did_tap_next_btn,
	rc_back,
	rc_cancel,
	rc_did_tap_quick_date,
	rc_did_tap_cal_date,

	rt_did_tap_next_btn,
	rt_back,
	rt_cancel,

	rn_did_tap_next_btn,
	rn_back,
	rn_cancel,
	rn_did_tap_time_btn,
	rn_calendar_on,
	rn_calendar_off,
	rn_did_answer_calendar_access,

	re_back,
	re_cancel,
	re_did_tap_delete_btn,
	re_plc_edit,
	re_plc_select,
	re_date_edit,
	re_did_tap_quick_date,
	re_did_tap_cal_date,
	re_time_edit,
	re_time_confirm,
	re_service_edit,
	re_service_confirm,
	re_notify_edit,
	re_notify_confirm,
	re_comment_edit,

	tbar_did_tap_places,
	tbar_did_tap_my_place,
	tbar_did_tap_history,
	tbar_did_tap_profile,

	lpush_create_remind,
	lpush_review_after_visit,
	lpush_notify_remind;

	/**
	 * With location and search set but not deep link, as for did_answer_gps_access,
	 * AnalyticsThread reports {city: place}. When no place id is set, it instead returns the city
	 * id as the key for a lone leftover parameter.
	 */
	override fun isLocationRelated() = this === did_answer_gps_access || this === dl_continue_action

	/**
	 * Search alone, as for fltrs_did_apply and srch_did_tap_tag, gives {city: {category: place}},
	 * or {city: category} when there is no place id.
	 */
	override fun isSearchRelated() = this === did_answer_gps_access ||
		this === fltrs_did_apply ||
		this === srch_did_tap_tag ||
		this === dl_continue_action

	/**
	 * dl_continue_action has all three flags, so it takes the deep-link search branch and returns
	 * the place id itself as the key for a lone leftover parameter.
	 */
	override fun isDeepLink() = this === dl_continue_action
}
