/*
 * Holds integer string ids as public static final int fields. Some are compile-time constants
 * given on the declaration; the others are blank finals assigned once in the static initializer.
 * Every value begins with 0x7f0f.
 */
package app.resources;

/**
  String resource ids.
*/

public final class StringRes {
  /**
   * Every abc_menu_*_shortcut_label field is deferred. In the static block they take the
   * consecutive ids 0x7f0f0039 to 0x7f0f0041, with alt first and sym last, and
   * abc_prepend_shortcut_label follows at 0x7f0f0042.
   */
  public static final int abc_menu_shift_shortcut_label;
  public static final int abc_searchview_description_search;
  public static final int abc_action_mode_done = 0x7f0f0034;
  public static final int abc_shareactionprovider_share_with = 0x7f0f0049;
  public static final int abc_searchview_description_query = 0x7f0f0045;
  public static final int abc_toolbar_collapse_description = 0x7f0f004b;
  public static final int abc_menu_function_shortcut_label;
  public static final int abc_prepend_shortcut_label;
  public static final int abc_menu_space_shortcut_label;
  public static final int abc_activity_chooser_view_see_all;
  public static final int abc_action_bar_up_description;
  public static final int abc_searchview_description_submit = 0x7f0f0047;
  public static final int abc_menu_meta_shortcut_label;
  /**
   * At 0x7f0f054e this id sits far above the abc_ range. As an inline constant, its value is
   * copied into callers when they are compiled.
   */
  public static final int status_bar_notification_info_overflow = 0x7f0f054e;
  public static final int abc_capital_off = 0x7f0f0037;
  public static final int abc_menu_enter_shortcut_label;
  public static final int abc_searchview_description_clear = 0x7f0f0044;
  public static final int abc_searchview_description_voice = 0x7f0f0048;
  public static final int abc_search_hint = 0x7f0f0043;
  public static final int abc_menu_alt_shortcut_label;
  public static final int abc_shareactionprovider_share_with_application = 0x7f0f004a;
  public static final int abc_action_bar_home_description = 0x7f0f0031;
  public static final int search_menu_title = 0x7f0f04c0;
  public static final int abc_action_menu_overflow_description = 0x7f0f0033;
  public static final int abc_capital_on = 0x7f0f0038;
  public static final int abc_menu_sym_shortcut_label;
  public static final int abc_activitychooserview_choose_application;
  public static final int abc_menu_delete_shortcut_label;
  public static final int abc_menu_ctrl_shortcut_label;

  static {
    // Runs once on class initialization. The deferred abc_searchview_description_search gets
    // 0x7f0f0046, which fills the gap between the inline query id 0x7f0f0045 and submit id
    // 0x7f0f0047.
    abc_action_bar_up_description = 0x7f0f0032;
    abc_activity_chooser_view_see_all = 0x7f0f0035;
    abc_activitychooserview_choose_application = 0x7f0f0036;
    abc_menu_alt_shortcut_label = 0x7f0f0039;
    abc_menu_ctrl_shortcut_label = 0x7f0f003a;
    abc_menu_delete_shortcut_label = 0x7f0f003b;
    abc_menu_enter_shortcut_label = 0x7f0f003c;
    abc_menu_function_shortcut_label = 0x7f0f003d;
    abc_menu_meta_shortcut_label = 0x7f0f003e;
    abc_menu_shift_shortcut_label = 0x7f0f003f;
    abc_menu_space_shortcut_label = 0x7f0f0040;
    abc_menu_sym_shortcut_label = 0x7f0f0041;
    abc_prepend_shortcut_label = 0x7f0f0042;
    abc_searchview_description_search = 0x7f0f0046;
  }
}
