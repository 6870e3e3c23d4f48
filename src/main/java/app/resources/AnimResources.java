/*
 * Holds a flat table of named int constants for animation resources, with no methods and no
 * instance state, so other code only reads the fields by name. Most fields are assigned where
 * declared and are compile-time constants, which the Java compiler copies into every class that
 * reads them. The eight blank finals are set in the static block instead, so their values are read
 * from this class at run time. Across both groups the values run up by one, from 2130837504 to
 * 2130837536, with no repeats.
 */
package app.resources;

/**
 * Being final blocks subclassing; every member is static, so no instance is ever needed to read a
 * value.
 */
public final class AnimResources {
  public static final int design_appbar_state_list_animator = 2130837504;
  public static final int design_fab_hide_motion_spec = 2130837505;
  public static final int design_fab_show_motion_spec = 2130837506;
  public static final int fragment_close_enter = 2130837507;
  public static final int fragment_close_exit = 2130837508;
  public static final int fragment_fade_enter = 2130837509;
  public static final int fragment_fade_exit = 2130837510;
  public static final int fragment_open_enter = 2130837511;
  public static final int fragment_open_exit = 2130837512;
  public static final int m3_btn_elevated_btn_state_list_anim = 2130837513;
  public static final int m3_btn_state_list_anim = 2130837514;
  public static final int m3_card_elevated_state_list_anim = 2130837515;
  public static final int m3_card_state_list_anim = 2130837516;
  public static final int m3_chip_state_list_anim = 2130837517;
  public static final int m3_elevated_chip_state_list_anim = 2130837518;
  public static final int m3_extended_fab_change_size_collapse_motion_spec = 2130837519;
  public static final int m3_extended_fab_change_size_expand_motion_spec = 2130837520;
  public static final int m3_extended_fab_hide_motion_spec = 2130837521;
  public static final int m3_extended_fab_show_motion_spec = 2130837522;
  public static final int m3_extended_fab_state_list_animator = 2130837523;
  public static final int mtrl_btn_state_list_anim = 2130837524;
  public static final int mtrl_btn_unelevated_state_list_anim = 2130837525;
  public static final int mtrl_card_state_list_anim = 2130837526;
  public static final int mtrl_chip_state_list_anim = 2130837527;
  /**
   * Blank final: Java requires exactly one assignment in the static block below, and because it is
   * not a constant expression it cannot be used as a switch case label or an annotation value. Its
   * value 2130837528 continues the run after mtrl_chip_state_list_anim at 2130837527.
   */
  public static final int mtrl_extended_fab_change_size_collapse_motion_spec;
  public static final int mtrl_extended_fab_change_size_expand_motion_spec;
  public static final int mtrl_extended_fab_hide_motion_spec;
  public static final int mtrl_extended_fab_show_motion_spec;
  /**
   * Assigned in place, yet 2130837532 falls between the blank finals set to 2130837531 and
   * 2130837533, so the numbering follows declaration order, not the way of assigning.
   */
  public static final int mtrl_extended_fab_state_list_animator = 2130837532;
  public static final int mtrl_fab_hide_motion_spec;
  public static final int mtrl_fab_show_motion_spec;
  public static final int mtrl_fab_transformation_sheet_collapse_spec;
  public static final int mtrl_fab_transformation_sheet_expand_spec;

  static {
    // Runs once when the class initializes, before any outside read of these fields completes;
    // each assignment is independent, so their order here does not matter.
    mtrl_extended_fab_change_size_collapse_motion_spec = 2130837528;
    mtrl_extended_fab_change_size_expand_motion_spec = 2130837529;
    mtrl_extended_fab_hide_motion_spec = 2130837530;
    mtrl_extended_fab_show_motion_spec = 2130837531;
    mtrl_fab_hide_motion_spec = 2130837533;
    mtrl_fab_show_motion_spec = 2130837534;
    mtrl_fab_transformation_sheet_collapse_spec = 2130837535;
    mtrl_fab_transformation_sheet_expand_spec = 2130837536;
  }
}
