/*
 * Declares a second table of named int constants whose values sit in a separate numeric range from
 * the view-id classes. The largest value here, 2131231146, is below the smallest in CommonViewIds
 * and ViewIds, 2131296268, so no constant in this class equals one in those. As in those classes,
 * values rise strictly in case-sensitive ASCII order of the names. Each field is a literal
 * compile-time constant that is inlined wherever other classes read it.
 */
package app.res.common;

/**
 * No field or method here maps a name to a value at run time; callers reference the constants
 * directly. As a result, using a name that is not declared here fails at compile time rather than
 * at run time.
 */
public final class DrawableIds {
  /**
   * The abc_ fields form one unbroken run, one step per field, from 2131230835 to abc_vector_test
   * at 2131230920: 86 fields in all.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230835;
  public static final int abc_action_bar_item_background_material = 2131230836;
  public static final int abc_btn_borderless_material = 2131230837;
  public static final int abc_btn_check_material = 2131230838;
  public static final int abc_btn_check_material_anim = 2131230839;
  /**
   * Numeric suffixes in the names do not feed the values. abc_btn_check_to_on_mtrl_000 is
   * 2131230840 and _015 is 2131230841, adjacent rather than 15 apart, so a frame number cannot be
   * added to a base value to find its field.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230840;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230841;
  public static final int abc_btn_colored_material = 2131230842;
  public static final int abc_btn_default_mtrl_shape = 2131230843;
  public static final int abc_btn_radio_material = 2131230844;
  public static final int abc_btn_radio_material_anim = 2131230845;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230846;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230847;
  /**
   * The same holds for _00001 and _00012, which are 2131230848 and 2131230849.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230848;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230849;
  public static final int abc_cab_background_internal_bg = 2131230850;
  public static final int abc_cab_background_top_material = 2131230851;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230852;
  public static final int abc_control_background_material = 2131230853;
  public static final int abc_dialog_material_background = 2131230854;
  public static final int abc_edit_text_material = 2131230855;
  public static final int abc_ic_ab_back_material = 2131230856;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230857;
  public static final int abc_ic_clear_material = 2131230858;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230859;
  public static final int abc_ic_go_search_api_material = 2131230860;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230861;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230862;
  public static final int abc_ic_menu_overflow_material = 2131230863;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230864;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230865;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230866;
  public static final int abc_ic_search_api_material = 2131230867;
  /**
   * The black star fields for 16dp, 36dp and 48dp take 2131230868 to 2131230870, and the half
   * variants follow at 2131230871 to 2131230873 because b sorts before h. Fields for a single size
   * are therefore three apart, not adjacent.
   */
  public static final int abc_ic_star_black_16dp = 2131230868;
  public static final int abc_ic_star_black_36dp = 2131230869;
  public static final int abc_ic_star_black_48dp = 2131230870;
  public static final int abc_ic_star_half_black_16dp = 2131230871;
  public static final int abc_ic_star_half_black_36dp = 2131230872;
  public static final int abc_ic_star_half_black_48dp = 2131230873;
  public static final int abc_ic_voice_search_api_material = 2131230874;
  public static final int abc_item_background_holo_dark = 2131230875;
  public static final int abc_item_background_holo_light = 2131230876;
  public static final int abc_list_divider_material = 2131230877;
  public static final int abc_list_divider_mtrl_alpha = 2131230878;
  public static final int abc_list_focused_holo = 2131230879;
  public static final int abc_list_longpressed_holo = 2131230880;
  public static final int abc_list_pressed_holo_dark = 2131230881;
  public static final int abc_list_pressed_holo_light = 2131230882;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230883;
  public static final int abc_list_selector_background_transition_holo_light = 2131230884;
  public static final int abc_list_selector_disabled_holo_dark = 2131230885;
  public static final int abc_list_selector_disabled_holo_light = 2131230886;
  public static final int abc_list_selector_holo_dark = 2131230887;
  public static final int abc_list_selector_holo_light = 2131230888;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230889;
  public static final int abc_popup_background_mtrl_mult = 2131230890;
  public static final int abc_ratingbar_indicator_material = 2131230891;
  public static final int abc_ratingbar_material = 2131230892;
  public static final int abc_ratingbar_small_material = 2131230893;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230894;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230895;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230896;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230897;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230898;
  public static final int abc_seekbar_thumb_material = 2131230899;
  public static final int abc_seekbar_tick_mark_material = 2131230900;
  public static final int abc_seekbar_track_material = 2131230901;
  public static final int abc_spinner_mtrl_am_alpha = 2131230902;
  public static final int abc_spinner_textfield_background_material = 2131230903;
  public static final int abc_switch_thumb_material = 2131230904;
  public static final int abc_switch_track_mtrl_alpha = 2131230905;
  public static final int abc_tab_indicator_material = 2131230906;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230907;
  public static final int abc_text_cursor_material = 2131230908;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230909;
  public static final int abc_text_select_handle_left_mtrl_light = 2131230910;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230911;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131230912;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131230913;
  public static final int abc_text_select_handle_right_mtrl_light = 2131230914;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230915;
  public static final int abc_textfield_default_mtrl_alpha = 2131230916;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230917;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230918;
  public static final int abc_textfield_search_material = 2131230919;
  public static final int abc_vector_test = 2131230920;
  /**
   * After abc_vector_test the values jump from 2131230920 to 2131230934. The btn_checkbox_ and
   * btn_radio_ fields then run consecutively through 2131230941.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230934;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230935;
  public static final int btn_checkbox_unchecked_mtrl = 2131230936;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230937;
  public static final int btn_radio_off_mtrl = 2131230938;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230939;
  public static final int btn_radio_on_mtrl = 2131230940;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230941;
  public static final int fab_add = 2131230967;
  /**
   * The double underscore is part of each ms__ identifier. The five ms__ fields run from
   * 2131231078 to 2131231082.
   */
  public static final int ms__arrow = 2131231078;
  public static final int ms__drawable = 2131231079;
  public static final int ms__drop_down_shadow = 2131231080;
  public static final int ms__menu_down = 2131231081;
  public static final int ms__selector = 2131231082;
  public static final int notification_action_background = 2131231093;
  public static final int notification_bg = 2131231094;
  /**
   * notification_bg_low and its _normal and _pressed variants sit between notification_bg and
   * notification_bg_normal because l sorts before n. That gives them 2131231095 to 2131231097,
   * ahead of notification_bg_normal at 2131231098.
   */
  public static final int notification_bg_low = 2131231095;
  public static final int notification_bg_low_normal = 2131231096;
  public static final int notification_bg_low_pressed = 2131231097;
  public static final int notification_bg_normal = 2131231098;
  public static final int notification_bg_normal_pressed = 2131231099;
  /**
   * The values skip from 2131231099 to 2131231101 here, so fields adjacent in the listing need not
   * differ by one.
   */
  public static final int notification_icon_background = 2131231101;
  public static final int notification_template_icon_bg = 2131231102;
  public static final int notification_template_icon_low_bg = 2131231103;
  public static final int notification_tile_bg = 2131231104;
  public static final int notify_panel_notification_icon_bg = 2131231105;
  public static final int tooltip_frame_dark = 2131231145;
  /**
   * This is the highest value in the class, and it is still below 2131296268, the lowest constant
   * in CommonViewIds.
   */
  public static final int tooltip_frame_light = 2131231146;

}
