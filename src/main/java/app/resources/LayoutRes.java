/*
 * Holds integer layout ids as public static final int fields, split the same way as the other
 * resource holders. Some are compile-time constants set on the declaration; the rest are blank
 * finals filled in by the static initializer. Every value begins with 0x7f0c.
 */
package app.resources;

/**
  Layout resource ids.
*/

public final class LayoutRes {
  /**
   * Inline and deferred fields share one number range. For example, 0x7f0c0001 sits between
   * abc_action_bar_title_item at 0x7f0c0000 and abc_action_menu_item_layout at 0x7f0c0002, and
   * both of those are assigned in the static block.
   */
  public static final int abc_action_bar_up_container = 0x7f0c0001;
  public static final int abc_action_mode_bar = 0x7f0c0004;
  public static final int abc_action_mode_close_item_material;
  public static final int abc_activity_chooser_view;
  public static final int abc_activity_chooser_view_list_item;
  public static final int abc_alert_dialog_material = 0x7f0c0009;
  public static final int abc_alert_dialog_title_material = 0x7f0c000a;
  public static final int abc_dialog_title_material;
  public static final int abc_expanded_menu_layout;
  public static final int abc_list_menu_item_checkbox;
  public static final int abc_list_menu_item_icon;
  public static final int abc_list_menu_item_layout;
  public static final int abc_list_menu_item_radio;
  public static final int abc_popup_menu_item_layout;
  public static final int abc_screen_content_include = 0x7f0c0014;
  public static final int abc_screen_toolbar;
  public static final int abc_search_dropdown_item_icons_2line;
  public static final int abc_search_view;
  public static final int notification_template_custom_big = 0x7f0c0154;
  public static final int abc_tooltip;
  public static final int abc_cascading_menu_item_layout;
  public static final int select_dialog_item_material = 0x7f0c01a6;
  public static final int abc_screen_simple_overlay_action_mode;
  public static final int abc_action_bar_title_item;
  public static final int abc_popup_menu_header_item_layout;
  public static final int abc_screen_simple;
  public static final int notification_action = 0x7f0c0146;
  public static final int select_dialog_multichoice_material = 0x7f0c01a7;
  public static final int notification_template_icon_group = 0x7f0c0155;
  public static final int abc_action_menu_item_layout;
  public static final int abc_action_menu_layout;
  public static final int notification_action_tombstone = 0x7f0c0147;
  public static final int select_dialog_singlechoice_material = 0x7f0c01a8;
  public static final int notification_template_part_time = 0x7f0c015a;
  public static final int notification_template_part_chronometer = 0x7f0c0159;
  public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;
  public static final int abc_select_dialog_material = 0x7f0c001a;
  public static final int custom_dialog = 0x7f0c007e;
  /**
   * This field is deferred like the abc_ blank finals, but its id is 0x7f0c01ba, above the
   * select_dialog ids 0x7f0c01a6 to 0x7f0c01a8. Readers see the value set in the static block at
   * run time, not a copy made when they were compiled.
   */
  public static final int support_simple_spinner_dropdown_item;

  static {
    // Executes once on class initialization. Each blank final declared above receives exactly one
    // assignment here, listed by rising id from 0x7f0c0000 to 0x7f0c001b and then 0x7f0c01ba.
    abc_action_bar_title_item = 0x7f0c0000;
    abc_action_menu_item_layout = 0x7f0c0002;
    abc_action_menu_layout = 0x7f0c0003;
    abc_action_mode_close_item_material = 0x7f0c0005;
    abc_activity_chooser_view = 0x7f0c0006;
    abc_activity_chooser_view_list_item = 0x7f0c0007;
    abc_cascading_menu_item_layout = 0x7f0c000b;
    abc_dialog_title_material = 0x7f0c000c;
    abc_expanded_menu_layout = 0x7f0c000d;
    abc_list_menu_item_checkbox = 0x7f0c000e;
    abc_list_menu_item_icon = 0x7f0c000f;
    abc_list_menu_item_layout = 0x7f0c0010;
    abc_list_menu_item_radio = 0x7f0c0011;
    abc_popup_menu_header_item_layout = 0x7f0c0012;
    abc_popup_menu_item_layout = 0x7f0c0013;
    abc_screen_simple = 0x7f0c0015;
    abc_screen_simple_overlay_action_mode = 0x7f0c0016;
    abc_screen_toolbar = 0x7f0c0017;
    abc_search_dropdown_item_icons_2line = 0x7f0c0018;
    abc_search_view = 0x7f0c0019;
    abc_tooltip = 0x7f0c001b;
    support_simple_spinner_dropdown_item = 0x7f0c01ba;
  }
}
