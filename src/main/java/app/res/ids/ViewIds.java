/*
 * Declares named int constants that largely overlap CommonViewIds: each name found in both classes
 * has the same value. This class adds fragment_container_view_tag,
 * item_touch_helper_previous_elevation and visible_removing_fragment_view_tag, and lacks names
 * such as bottom, left, right and top. Most fields are literal compile-time constants, listed with
 * values rising in case-sensitive ASCII name order. utils_frame and utils_list differ: they are
 * declared last without initialisers and assigned in the static block, so they are not constant
 * expressions.
 */
package app.res.ids;

/**
 * Reading utils_frame or utils_list from another class initialises this class, which runs the
 * static block first. Reading any other field does not, since its literal is inlined where it is
 * used.
 */
public final class ViewIds {
  /**
   * This is the same starting value as in CommonViewIds. The accessibility_custom_action_ run that
   * follows has the same ASCII ordering, so _10 (2131296271) comes before _2 (2131296281).
   */
  public static final int accessibility_action_clickable_span = 2131296268;
  public static final int accessibility_custom_action_0 = 2131296269;
  public static final int accessibility_custom_action_1 = 2131296270;
  public static final int accessibility_custom_action_10 = 2131296271;
  public static final int accessibility_custom_action_11 = 2131296272;
  public static final int accessibility_custom_action_12 = 2131296273;
  public static final int accessibility_custom_action_13 = 2131296274;
  public static final int accessibility_custom_action_14 = 2131296275;
  public static final int accessibility_custom_action_15 = 2131296276;
  public static final int accessibility_custom_action_16 = 2131296277;
  public static final int accessibility_custom_action_17 = 2131296278;
  public static final int accessibility_custom_action_18 = 2131296279;
  public static final int accessibility_custom_action_19 = 2131296280;
  public static final int accessibility_custom_action_2 = 2131296281;
  public static final int accessibility_custom_action_20 = 2131296282;
  public static final int accessibility_custom_action_21 = 2131296283;
  public static final int accessibility_custom_action_22 = 2131296284;
  public static final int accessibility_custom_action_23 = 2131296285;
  public static final int accessibility_custom_action_24 = 2131296286;
  public static final int accessibility_custom_action_25 = 2131296287;
  public static final int accessibility_custom_action_26 = 2131296288;
  public static final int accessibility_custom_action_27 = 2131296289;
  public static final int accessibility_custom_action_28 = 2131296290;
  public static final int accessibility_custom_action_29 = 2131296291;
  public static final int accessibility_custom_action_3 = 2131296292;
  public static final int accessibility_custom_action_30 = 2131296293;
  public static final int accessibility_custom_action_31 = 2131296294;
  public static final int accessibility_custom_action_4 = 2131296295;
  public static final int accessibility_custom_action_5 = 2131296296;
  public static final int accessibility_custom_action_6 = 2131296297;
  public static final int accessibility_custom_action_7 = 2131296298;
  public static final int accessibility_custom_action_8 = 2131296299;
  public static final int accessibility_custom_action_9 = 2131296300;
  public static final int action_bar = 2131296301;
  public static final int action_bar_activity_content = 2131296302;
  public static final int action_bar_container = 2131296303;
  public static final int action_bar_root = 2131296304;
  public static final int action_bar_spinner = 2131296305;
  public static final int action_bar_subtitle = 2131296306;
  public static final int action_bar_title = 2131296307;
  public static final int action_container = 2131296308;
  public static final int action_context_bar = 2131296309;
  public static final int action_divider = 2131296310;
  public static final int action_image = 2131296311;
  public static final int action_menu_divider = 2131296312;
  public static final int action_menu_presenter = 2131296313;
  public static final int action_mode_bar = 2131296314;
  public static final int action_mode_bar_stub = 2131296315;
  public static final int action_mode_close_button = 2131296316;
  public static final int action_text = 2131296317;
  public static final int actions = 2131296318;
  public static final int activity_chooser_view_content = 2131296319;
  public static final int add = 2131296320;
  public static final int alertTitle = 2131296329;
  public static final int async = 2131296337;
  public static final int blocking = 2131296342;
  public static final int buttonPanel = 2131296354;
  public static final int checkbox = 2131296364;
  public static final int checked = 2131296365;
  public static final int chronometer = 2131296371;
  public static final int content = 2131296386;
  public static final int contentPanel = 2131296387;
  public static final int custom = 2131296395;
  public static final int customPanel = 2131296396;
  public static final int decor_content_parent = 2131296401;
  public static final int default_activity_button = 2131296402;
  public static final int dialog_button = 2131296410;
  public static final int edit_query = 2131296418;
  public static final int expand_activities_button = 2131296429;
  public static final int expanded_menu = 2131296433;
  public static final int forever = 2131296452;
  /**
   * This field exists only in this class. Its value, 2131296457, falls between forever
   * (2131296452) and group_divider (2131296467) and matches no field of CommonViewIds.
   */
  public static final int fragment_container_view_tag = 2131296457;
  public static final int group_divider = 2131296467;
  public static final int home = 2131296472;
  public static final int icon = 2131296479;
  public static final int icon_group = 2131296480;
  public static final int image = 2131296483;
  public static final int info = 2131296486;
  public static final int italic = 2131296488;
  /**
   * This field exists only in this class, at 2131296489, directly after italic at 2131296488.
   */
  public static final int item_touch_helper_previous_elevation = 2131296489;
  public static final int line1 = 2131296499;
  public static final int line3 = 2131296500;
  public static final int listMode = 2131296501;
  public static final int list_item = 2131296502;
  /**
   * The gap from list_item (2131296502) to message (2131296558) holds marquee and match_parent in
   * CommonViewIds; this class does not declare either.
   */
  public static final int message = 2131296558;
  public static final int multiply = 2131296590;
  public static final int none = 2131296614;
  public static final int normal = 2131296615;
  public static final int notification_background = 2131296617;
  public static final int notification_main_column = 2131296618;
  public static final int notification_main_column_container = 2131296619;
  public static final int off = 2131296621;
  public static final int on = 2131296622;
  public static final int parentPanel = 2131296630;
  public static final int progress_circular = 2131296654;
  public static final int progress_horizontal = 2131296655;
  public static final int radio = 2131296656;
  /**
   * right_icon and right_side keep their CommonViewIds values, 2131296669 and 2131296670, even
   * though plain right is not declared here.
   */
  public static final int right_icon = 2131296669;
  public static final int right_side = 2131296670;
  public static final int screen = 2131296678;
  public static final int scrollIndicatorDown = 2131296682;
  public static final int scrollIndicatorUp = 2131296683;
  public static final int scrollView = 2131296684;
  public static final int search_badge = 2131296688;
  public static final int search_bar = 2131296689;
  public static final int search_button = 2131296690;
  public static final int search_close_btn = 2131296691;
  public static final int search_edit_frame = 2131296692;
  public static final int search_go_btn = 2131296693;
  public static final int search_mag_icon = 2131296694;
  public static final int search_plate = 2131296695;
  public static final int search_src_text = 2131296696;
  public static final int search_voice_btn = 2131296697;
  public static final int select_dialog_listview = 2131296700;
  public static final int shortcut = 2131296709;
  public static final int spacer = 2131296723;
  public static final int split_action_bar = 2131296724;
  public static final int src_atop = 2131296726;
  public static final int src_in = 2131296727;
  public static final int src_over = 2131296728;
  public static final int submenuarrow = 2131296739;
  public static final int submit_area = 2131296741;
  public static final int tabMode = 2131296743;
  public static final int tag_accessibility_actions = 2131296745;
  public static final int tag_accessibility_clickable_spans = 2131296746;
  public static final int tag_accessibility_heading = 2131296747;
  public static final int tag_accessibility_pane_title = 2131296748;
  public static final int tag_screen_reader_focusable = 2131296749;
  public static final int tag_transition_group = 2131296750;
  public static final int tag_unhandled_key_event_manager = 2131296751;
  public static final int tag_unhandled_key_listeners = 2131296752;
  public static final int text = 2131296756;
  public static final int text2 = 2131296757;
  public static final int textSpacerNoButtons = 2131296761;
  public static final int textSpacerNoTitle = 2131296762;
  public static final int time = 2131296773;
  public static final int title = 2131296778;
  public static final int titleDividerNoCustom = 2131296779;
  public static final int title_template = 2131296780;
  public static final int topPanel = 2131296786;
  public static final int unchecked = 2131296795;
  public static final int uniform = 2131296796;
  public static final int up = 2131296798;
  /**
   * 2131296811 is larger than utils_list's 2131296808, even though utils_list is declared further
   * down. Listing order and value order diverge only for the two static-block fields.
   */
  public static final int visible_removing_fragment_view_tag = 2131296811;
  public static final int wrap_content = 2131296818;

  /**
   * These are blank finals, so they are not compile-time constants. They cannot appear as switch
   * case labels or annotation element values, and each read from another class fetches the field
   * at run time. The static block must assign each of them exactly once, or the class does not
   * compile.
   */
  public static final int utils_frame, utils_list;

  static {
    // These are the same values CommonViewIds gives these names. In value order they sit between
    // up (2131296798) and visible_removing_fragment_view_tag (2131296811).
    utils_frame = 2131296807;
    utils_list = 2131296808;
  }
}
