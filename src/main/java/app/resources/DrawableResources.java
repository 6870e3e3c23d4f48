/*
 * Holds a flat table of named int constants for drawable resources, with no methods and no
 * instance state. Most fields are assigned where declared and so are compile-time constants that
 * the Java compiler inlines into referencing classes. The twelve blank finals are filled in by the
 * static block and are read from this class at run time. Values rise in declaration order but skip
 * ranges, for example from 2131230860 straight to 2131230878, so they cannot be rebuilt from a
 * base and an index.
 */
package app.resources;

/**
 * Being final blocks subclassing; since all fields are static, reading a value needs no instance.
 */
public final class DrawableResources {
  /**
   * This run climbs by one per field, from 2131230782 here to 2131230860 at abc_vector_test, so
   * each field's value is its position in the run plus this base.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230782;
  public static final int abc_action_bar_item_background_material = 2131230783;
  public static final int abc_btn_borderless_material = 2131230784;
  public static final int abc_btn_check_material = 2131230785;
  public static final int abc_btn_check_material_anim = 2131230786;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230787;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131230788;
  public static final int abc_btn_colored_material = 2131230789;
  public static final int abc_btn_default_mtrl_shape = 2131230790;
  public static final int abc_btn_radio_material = 2131230791;
  public static final int abc_btn_radio_material_anim = 2131230792;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230793;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230794;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230795;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230796;
  public static final int abc_cab_background_internal_bg = 2131230797;
  public static final int abc_cab_background_top_material = 2131230798;
  public static final int abc_cab_background_top_mtrl_alpha = 2131230799;
  public static final int abc_control_background_material = 2131230800;
  public static final int abc_dialog_material_background = 2131230801;
  public static final int abc_edit_text_material = 2131230802;
  public static final int abc_ic_ab_back_material = 2131230803;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230804;
  public static final int abc_ic_clear_material = 2131230805;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230806;
  public static final int abc_ic_go_search_api_material = 2131230807;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230808;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230809;
  public static final int abc_ic_menu_overflow_material = 2131230810;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230811;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230812;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131230813;
  public static final int abc_ic_search_api_material = 2131230814;
  public static final int abc_ic_voice_search_api_material = 2131230815;
  public static final int abc_item_background_holo_dark = 2131230816;
  public static final int abc_item_background_holo_light = 2131230817;
  public static final int abc_list_divider_material = 2131230818;
  public static final int abc_list_divider_mtrl_alpha = 2131230819;
  public static final int abc_list_focused_holo = 2131230820;
  public static final int abc_list_longpressed_holo = 2131230821;
  public static final int abc_list_pressed_holo_dark = 2131230822;
  public static final int abc_list_pressed_holo_light = 2131230823;
  public static final int abc_list_selector_background_transition_holo_dark = 2131230824;
  public static final int abc_list_selector_background_transition_holo_light = 2131230825;
  public static final int abc_list_selector_disabled_holo_dark = 2131230826;
  public static final int abc_list_selector_disabled_holo_light = 2131230827;
  public static final int abc_list_selector_holo_dark = 2131230828;
  public static final int abc_list_selector_holo_light = 2131230829;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230830;
  public static final int abc_popup_background_mtrl_mult = 2131230831;
  public static final int abc_ratingbar_indicator_material = 2131230832;
  public static final int abc_ratingbar_material = 2131230833;
  public static final int abc_ratingbar_small_material = 2131230834;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230835;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230836;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230837;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131230838;
  public static final int abc_scrubber_track_mtrl_alpha = 2131230839;
  public static final int abc_seekbar_thumb_material = 2131230840;
  public static final int abc_seekbar_tick_mark_material = 2131230841;
  public static final int abc_seekbar_track_material = 2131230842;
  public static final int abc_spinner_mtrl_am_alpha = 2131230843;
  public static final int abc_spinner_textfield_background_material = 2131230844;
  public static final int abc_star_black_48dp = 2131230845;
  public static final int abc_star_half_black_48dp = 2131230846;
  public static final int abc_switch_thumb_material = 2131230847;
  public static final int abc_switch_track_mtrl_alpha = 2131230848;
  public static final int abc_tab_indicator_material = 2131230849;
  public static final int abc_tab_indicator_mtrl_alpha = 2131230850;
  public static final int abc_text_cursor_material = 2131230851;
  public static final int abc_text_select_handle_left_mtrl = 2131230852;
  public static final int abc_text_select_handle_middle_mtrl = 2131230853;
  public static final int abc_text_select_handle_right_mtrl = 2131230854;
  public static final int abc_textfield_activated_mtrl_alpha = 2131230855;
  public static final int abc_textfield_default_mtrl_alpha = 2131230856;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230857;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131230858;
  public static final int abc_textfield_search_material = 2131230859;
  public static final int abc_vector_test = 2131230860;
  /**
   * The jump from 2131230860 to 2131230878 leaves values no field in this class takes, so a value
   * cannot be found by counting fields from the start.
   */
  public static final int avd_hide_password = 2131230878;
  public static final int avd_show_password = 2131230879;
  /**
   * These eight checkbox and radio fields run from 2131230913 to 2131230920, one apart, after
   * another skip from avd_show_password at 2131230879.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230913;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230914;
  public static final int btn_checkbox_unchecked_mtrl = 2131230915;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230916;
  public static final int btn_radio_off_mtrl = 2131230917;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230918;
  public static final int btn_radio_on_mtrl = 2131230919;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230920;
  /**
   * Starts a run at 2131230964; design_password_eye below is a blank final, yet its static value
   * 2131230967 fills the slot between 2131230966 and 2131230968.
   */
  public static final int design_fab_background = 2131230964;
  public static final int design_ic_visibility = 2131230965;
  public static final int design_ic_visibility_off = 2131230966;
  /**
   * Blank final: it must be assigned exactly once in the static block, and it is not a constant
   * expression, so it cannot appear in a switch case label or an annotation. Reading it from
   * another class starts this class's initialization, while reading an inlined constant does not.
   */
  public static final int design_password_eye;
  public static final int design_snackbar_background = 2131230968;
  /**
   * Set to 2131231438 in the static block, well below ic_clear_black_24 at 2131231525, so the gap
   * between neighbouring fields here spans 87 values.
   */
  public static final int ic_arrow_back_black_24;
  public static final int ic_clear_black_24 = 2131231525;
  public static final int ic_clock_black_24dp = 2131231526;
  /**
   * Jumps from 2131231526 to 2131231641; the three ic_m3_chip fields then run from 2131231659 to
   * 2131231661.
   */
  public static final int ic_keyboard_black_24dp = 2131231641;
  public static final int ic_m3_chip_check = 2131231659;
  public static final int ic_m3_chip_checked_circle = 2131231660;
  public static final int ic_m3_chip_close = 2131231661;
  public static final int ic_mtrl_checked_circle = 2131231683;
  public static final int ic_mtrl_chip_checked_black = 2131231684;
  public static final int ic_mtrl_chip_checked_circle = 2131231685;
  public static final int ic_mtrl_chip_close_circle = 2131231686;
  /**
   * Set statically to 2131231784, which lies above the next field, m3_appbar_background at
   * 2131231919? No, below it, so the order of values still matches the order of declaration.
   */
  public static final int ic_search_black_24;
  /**
   * The m3 fields run one apart from 2131231919 to 2131231929; material_cursor_drawable then skips
   * to 2131231932.
   */
  public static final int m3_appbar_background = 2131231919;
  public static final int m3_avd_hide_password = 2131231920;
  public static final int m3_avd_show_password = 2131231921;
  public static final int m3_password_eye = 2131231922;
  public static final int m3_popupmenu_background_overlay = 2131231923;
  public static final int m3_radiobutton_ripple = 2131231924;
  public static final int m3_selection_control_ripple = 2131231925;
  public static final int m3_tabs_background = 2131231926;
  public static final int m3_tabs_line_indicator = 2131231927;
  public static final int m3_tabs_rounded_line_indicator = 2131231928;
  public static final int m3_tabs_transparent_background = 2131231929;
  public static final int material_cursor_drawable = 2131231932;
  /**
   * Blank final set to 2131231933, filling the slot between material_cursor_drawable and
   * material_ic_clear_black_24dp at 2131231934; material_ic_edit_black_24dp likewise takes
   * 2131231935.
   */
  public static final int material_ic_calendar_black_24dp;
  public static final int material_ic_clear_black_24dp = 2131231934;
  public static final int material_ic_edit_black_24dp;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231936;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231937;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231938;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231939;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131231940;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131231941;
  public static final int mtrl_bottomsheet_drag_handle = 2131231949;
  /**
   * The three blank finals here take 2131231950 to 2131231952 in the static block, so the run
   * continues unbroken from mtrl_bottomsheet_drag_handle at 2131231949 into the in-place value
   * 2131231953.
   */
  public static final int mtrl_checkbox_button;
  public static final int mtrl_checkbox_button_checked_unchecked;
  public static final int mtrl_checkbox_button_icon;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231953;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231954;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231955;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231956;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231957;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231958;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131231959;
  public static final int mtrl_dialog_background = 2131231960;
  /**
   * Blank final set to 2131231961; together with mtrl_ic_cancel at 2131231964 it keeps the run
   * from 2131231960 to 2131231969 free of gaps.
   */
  public static final int mtrl_dropdown_arrow;
  public static final int mtrl_ic_arrow_drop_down = 2131231962;
  public static final int mtrl_ic_arrow_drop_up = 2131231963;
  public static final int mtrl_ic_cancel;
  public static final int mtrl_ic_check_mark = 2131231965;
  public static final int mtrl_ic_checkbox_checked = 2131231966;
  public static final int mtrl_ic_checkbox_unchecked = 2131231967;
  public static final int mtrl_ic_error = 2131231968;
  public static final int mtrl_ic_indeterminate = 2131231969;
  /**
   * Blank final set to 2131231970, the slot just before mtrl_popupmenu_background at 2131231971.
   */
  public static final int mtrl_navigation_bar_item_background;
  public static final int mtrl_popupmenu_background = 2131231971;
  public static final int mtrl_popupmenu_background_overlay = 2131231972;
  /**
   * The switch thumb and track fields run one apart from 2131231973 to 2131231985, with
   * mtrl_tabs_default_indicator closing the run.
   */
  public static final int mtrl_switch_thumb = 2131231973;
  public static final int mtrl_switch_thumb_checked = 2131231974;
  public static final int mtrl_switch_thumb_checked_pressed = 2131231975;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131231976;
  public static final int mtrl_switch_thumb_pressed = 2131231977;
  public static final int mtrl_switch_thumb_pressed_checked = 2131231978;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131231979;
  public static final int mtrl_switch_thumb_unchecked = 2131231980;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131231981;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131231982;
  public static final int mtrl_switch_track = 2131231983;
  public static final int mtrl_switch_track_decoration = 2131231984;
  public static final int mtrl_tabs_default_indicator = 2131231985;
  /**
   * Blank final set to 2131231986; the next assigned field, notification_action_background, skips
   * to 2131231990.
   */
  public static final int navigation_empty_icon;
  public static final int notification_action_background = 2131231990;
  /**
   * Skips from 2131231990 to 2131231993, then runs to 2131231998; notification_icon_background
   * then jumps to 2131232000 and notification_template_icon_bg to 2131232006.
   */
  public static final int notification_bg = 2131231993;
  public static final int notification_bg_low = 2131231994;
  public static final int notification_bg_low_normal = 2131231995;
  public static final int notification_bg_low_pressed = 2131231996;
  public static final int notification_bg_normal = 2131231997;
  public static final int notification_bg_normal_pressed = 2131231998;
  public static final int notification_icon_background = 2131232000;
  public static final int notification_template_icon_bg = 2131232006;
  public static final int notification_template_icon_low_bg = 2131232007;
  public static final int notification_tile_bg = 2131232008;
  public static final int notify_panel_notification_icon_bg = 2131232009;
  /**
   * The last fields skip again, to 2131232115 and then 2131232121, so the table ends at 2131232122
   * and does not cover every value in its range.
   */
  public static final int test_level_drawable = 2131232115;
  public static final int tooltip_frame_dark = 2131232121;
  public static final int tooltip_frame_light = 2131232122;

  static {
    // Runs once, when the class initializes, and assigns all twelve blank finals; if an assignment
    // were removed, compilation would fail, because Java requires each blank static final to be
    // set exactly once. Because these values are not inlined, changing one here takes effect
    // without recompiling the classes that read it, unlike the fields assigned in place.
    design_password_eye = 2131230967;
    ic_arrow_back_black_24 = 2131231438;
    ic_search_black_24 = 2131231784;
    material_ic_calendar_black_24dp = 2131231933;
    material_ic_edit_black_24dp = 2131231935;
    mtrl_checkbox_button = 2131231950;
    mtrl_checkbox_button_checked_unchecked = 2131231951;
    mtrl_checkbox_button_icon = 2131231952;
    mtrl_dropdown_arrow = 2131231961;
    mtrl_ic_cancel = 2131231964;
    mtrl_navigation_bar_item_background = 2131231970;
    navigation_empty_icon = 2131231986;
  }
}
