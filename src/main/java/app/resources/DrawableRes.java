/*
 * Holds integer ids for drawables as public static final int fields of DrawableRes, which other
 * code reads by name. Two kinds of field sit side by side. Those with an initializer on the
 * declaration are compile-time constants. The rest are blank finals that receive their values only
 * in the static initializer, when the class is initialized. Every value shown begins with 0x7f08.
 * Within the static initializer the values rise in order, and the inline ids fill the gaps between
 * them. No field reads another, so declaration order carries no meaning.
 */
package app.resources;

/**
  Drawable resource ids.
*/

public final class DrawableRes {
  /**
   * This field has a constant initializer, so Java copies 0x7f0802e8 into every class that reads
   * it when that class is compiled. Changing the number here reaches those callers only once they
   * are recompiled. Being a compile-time constant, it can also serve as a switch case label.
   */
  public static final int notification_icon_background = 0x7f0802e8;
  public static final int notification_template_icon_low_bg = 0x7f0802eb;
  public static final int abc_ic_star_half_black_48dp = 0x7f08002c;
  public static final int btn_checkbox_checked_mtrl = 0x7f080090;
  public static final int notification_bg_low_pressed = 0x7f0802e5;
  public static final int abc_list_selector_holo_dark = 0x7f08003a;
  public static final int abc_ic_ab_back_material = 0x7f08001b;
  public static final int abc_ic_star_black_48dp = 0x7f080029;
  /**
   * Declared without a value, this is a blank final, not a compile-time constant. Readers load it
   * from the field at run time after class initialization, and it cannot appear as a switch case
   * label. The compiler demands exactly one assignment, which the static block makes with
   * 0x7f080015. Dropping that line, or also giving the field an initializer here, stops
   * compilation.
   */
  public static final int abc_cab_background_internal_bg;
  public static final int abc_seekbar_track_material;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080044;
  public static final int abc_btn_default_mtrl_shape;
  public static final int abc_list_divider_mtrl_alpha;
  public static final int abc_cab_background_top_material;
  public static final int abc_item_background_holo_dark = 0x7f08002e;
  public static final int abc_popup_background_mtrl_mult;
  public static final int abc_ic_menu_cut_mtrl_alpha;
  public static final int abc_tab_indicator_material;
  public static final int btn_radio_on_mtrl = 0x7f080096;
  public static final int abc_cab_background_top_mtrl_alpha;
  public static final int abc_ic_search_api_material = 0x7f080026;
  public static final int abc_textfield_default_mtrl_alpha;
  public static final int notification_bg_low = 0x7f0802e3;
  /**
   * Numbered frame variants get adjacent ids, with the lower suffix first: _000 is 0x7f08000b and
   * _015 is 0x7f08000c. The radio pair follows the same rule with 0x7f080011 and 0x7f080012.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000b;
  public static final int abc_item_background_holo_light = 0x7f08002f;
  public static final int abc_ic_voice_search_api_material = 0x7f08002d;
  public static final int abc_list_focused_holo = 0x7f080032;
  public static final int abc_list_divider_material = 0x7f080030;
  public static final int abc_list_longpressed_holo = 0x7f080033;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004e;
  public static final int abc_textfield_search_activated_mtrl_alpha;
  public static final int notify_panel_notification_icon_bg = 0x7f0802f2;
  public static final int abc_seekbar_thumb_material;
  public static final int notification_bg = 0x7f0802e2;
  public static final int abc_text_select_handle_right_mtrl_light;
  /**
   * The scrubber ids form one unbroken run from 0x7f080041 to 0x7f080045. The run covers the off
   * control, both pressed frames, primary and track, even though their declarations are scattered
   * through the list.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080042;
  public static final int abc_btn_colored_material;
  public static final int notification_template_icon_bg = 0x7f0802ea;
  public static final int abc_ic_star_black_16dp = 0x7f080027;
  public static final int abc_ic_go_search_api_material = 0x7f08001f;
  public static final int abc_ic_clear_material = 0x7f08001d;
  public static final int abc_ic_star_black_36dp = 0x7f080028;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080011;
  public static final int abc_text_cursor_material;
  public static final int abc_menu_hardkey_panel_mtrl_mult;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001c;
  public static final int abc_btn_radio_material;
  public static final int notification_action_background = 0x7f0802e1;
  public static final int btn_radio_off_mtrl = 0x7f080094;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080041;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000c;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080036;
  public static final int abc_seekbar_tick_mark_material;
  public static final int abc_textfield_activated_mtrl_alpha;
  public static final int abc_text_select_handle_left_mtrl_light;
  public static final int abc_dialog_material_background;
  public static final int abc_ic_menu_paste_mtrl_am_alpha;
  public static final int abc_btn_borderless_material;
  public static final int abc_spinner_textfield_background_material;
  public static final int abc_ic_star_half_black_16dp = 0x7f08002a;
  public static final int abc_ratingbar_small_material;
  public static final int abc_list_selector_holo_light = 0x7f08003b;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080045;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080037;
  public static final int abc_ic_menu_copy_mtrl_am_alpha;
  public static final int abc_ic_star_half_black_36dp = 0x7f08002b;
  public static final int abc_ic_commit_search_api_mtrl_alpha;
  public static final int abc_ic_menu_selectall_mtrl_alpha;
  public static final int notification_tile_bg = 0x7f0802ec;
  public static final int abc_control_background_material = 0x7f080018;
  public static final int abc_action_bar_item_background_material = 0x7f080007;
  public static final int abc_textfield_search_material;
  public static final int abc_textfield_search_default_mtrl_alpha;
  public static final int abc_btn_check_material;
  public static final int abc_btn_check_material_anim;
  public static final int abc_text_select_handle_middle_mtrl_dark;
  public static final int abc_ratingbar_indicator_material;
  public static final int abc_edit_text_material;
  public static final int abc_text_select_handle_middle_mtrl_light;
  public static final int abc_text_select_handle_left_mtrl_dark;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080039;
  public static final int notification_bg_low_normal = 0x7f0802e4;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080093;
  /**
   * At 0x7f0803a9 this lies far above the abc_ ids, which end at 0x7f08005b. Values follow the
   * name, not the position in the list, so no id can be worked out from a neighbour's.
   */
  public static final int tooltip_frame_dark = 0x7f0803a9;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080092;
  public static final int tooltip_frame_light = 0x7f0803aa;
  public static final int abc_text_select_handle_right_mtrl_dark;
  public static final int abc_vector_test = 0x7f08005b;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080043;
  public static final int notification_bg_normal = 0x7f0802e6;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080095;
  public static final int abc_ab_share_pack_mtrl_alpha;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080038;
  public static final int abc_btn_radio_material_anim;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080012;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080013;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080014;
  public static final int abc_ic_menu_overflow_material = 0x7f080022;
  public static final int abc_ic_menu_share_mtrl_alpha;
  public static final int abc_list_pressed_holo_dark = 0x7f080034;
  public static final int abc_list_pressed_holo_light = 0x7f080035;
  public static final int abc_ratingbar_material;
  public static final int abc_spinner_mtrl_am_alpha;
  public static final int abc_switch_thumb_material;
  public static final int abc_switch_track_mtrl_alpha;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080091;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080097;
  public static final int notification_bg_normal_pressed = 0x7f0802e7;

  static {
    // Runs once, when the JVM first initializes DrawableRes, and gives each blank final declared
    // above its only value. Adding a blank final without an assignment here, or assigning one
    // twice, fails to compile. The lines are ordered by rising id, starting at 0x7f080006.
    abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    abc_btn_borderless_material = 0x7f080008;
    abc_btn_check_material = 0x7f080009;
    abc_btn_check_material_anim = 0x7f08000a;
    abc_btn_colored_material = 0x7f08000d;
    abc_btn_default_mtrl_shape = 0x7f08000e;
    abc_btn_radio_material = 0x7f08000f;
    abc_btn_radio_material_anim = 0x7f080010;
    abc_cab_background_internal_bg = 0x7f080015;
    abc_cab_background_top_material = 0x7f080016;
    abc_cab_background_top_mtrl_alpha = 0x7f080017;
    abc_dialog_material_background = 0x7f080019;
    abc_edit_text_material = 0x7f08001a;
    abc_ic_commit_search_api_mtrl_alpha = 0x7f08001e;
    abc_ic_menu_copy_mtrl_am_alpha = 0x7f080020;
    abc_ic_menu_cut_mtrl_alpha = 0x7f080021;
    abc_ic_menu_paste_mtrl_am_alpha = 0x7f080023;
    abc_ic_menu_selectall_mtrl_alpha = 0x7f080024;
    abc_ic_menu_share_mtrl_alpha = 0x7f080025;
    abc_list_divider_mtrl_alpha = 0x7f080031;
    abc_menu_hardkey_panel_mtrl_mult = 0x7f08003c;
    abc_popup_background_mtrl_mult = 0x7f08003d;
    abc_ratingbar_indicator_material = 0x7f08003e;
    abc_ratingbar_material = 0x7f08003f;
    abc_ratingbar_small_material = 0x7f080040;
    abc_seekbar_thumb_material = 0x7f080046;
    abc_seekbar_tick_mark_material = 0x7f080047;
    abc_seekbar_track_material = 0x7f080048;
    abc_spinner_mtrl_am_alpha = 0x7f080049;
    abc_spinner_textfield_background_material = 0x7f08004a;
    abc_switch_thumb_material = 0x7f08004b;
    abc_switch_track_mtrl_alpha = 0x7f08004c;
    abc_tab_indicator_material = 0x7f08004d;
    abc_text_cursor_material = 0x7f08004f;
    abc_text_select_handle_left_mtrl_dark = 0x7f080050;
    abc_text_select_handle_left_mtrl_light = 0x7f080051;
    abc_text_select_handle_middle_mtrl_dark = 0x7f080052;
    abc_text_select_handle_middle_mtrl_light = 0x7f080053;
    abc_text_select_handle_right_mtrl_dark = 0x7f080054;
    abc_text_select_handle_right_mtrl_light = 0x7f080055;
    abc_textfield_activated_mtrl_alpha = 0x7f080056;
    abc_textfield_default_mtrl_alpha = 0x7f080057;
    abc_textfield_search_activated_mtrl_alpha = 0x7f080058;
    abc_textfield_search_default_mtrl_alpha = 0x7f080059;
    // 0x7f08005a is the highest id set in this block. Among the abc_ names only abc_vector_test,
    // at 0x7f08005b, sits above it, while the btn, notification and tooltip entries use ids from
    // 0x7f080090 upward.
    abc_textfield_search_material = 0x7f08005a;
  }
}
