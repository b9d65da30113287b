/*
 * Names view identifiers as int constants that share the upper 16 bits 0x7f0f, listed
 * alphabetically rather than by value. Every field holds a distinct value, and each is a
 * compile-time constant, so callers can use them as case labels in a switch that dispatches on an
 * identifier.
 */
package com.teltario.commonui;

public final class IdRes {
  public static final int asus_commonui_activity_chooser_view_content = 0x7f0f0017;
  public static final int asus_commonui_alarm_hint = 0x7f0f0048;
  public static final int asus_commonui_ampm_hitspace = 0x7f0f0043;
  public static final int asus_commonui_ampm_label = 0x7f0f0044;
  public static final int asus_commonui_animator = 0x7f0f002a;
  public static final int asus_commonui_button_divider = 0x7f0f002d;
  public static final int asus_commonui_button_divider_duallapp_land = 0x7f0f004c;
  public static final int asus_commonui_button_duallapp_land = 0x7f0f0021;
  /**
   * The duallapp_land fields are separate constants from their plain counterparts: the cancel
   * button is 0x7f0f002c, while its duallapp_land form is 0x7f0f0022, so code that matches one
   * value does not match the other.
   */
  public static final int asus_commonui_cancel_button = 0x7f0f002c;
  public static final int asus_commonui_cancel_button_duallapp_land = 0x7f0f0022;
  public static final int asus_commonui_date_picker_day = 0x7f0f0028;
  public static final int asus_commonui_date_picker_header = 0x7f0f0024;
  public static final int asus_commonui_date_picker_month = 0x7f0f0027;
  public static final int asus_commonui_date_picker_month_and_day = 0x7f0f0026;
  public static final int asus_commonui_date_picker_year = 0x7f0f0029;
  public static final int asus_commonui_default_activity_button = 0x7f0f001a;
  public static final int asus_commonui_done_button = 0x7f0f002e;
  public static final int asus_commonui_done_button_duallapp_land = 0x7f0f0023;
  public static final int asus_commonui_expand_activities_button = 0x7f0f0018;
  public static final int asus_commonui_gray_part = 0x7f0f0049;
  /**
   * Space and value fields come in distinct pairs, such as hour_space at 0x7f0f003e and hours at
   * 0x7f0f0040, so code that needs the hours field must not pass hour_space in its place.
   */
  public static final int asus_commonui_hour_space = 0x7f0f003e;
  public static final int asus_commonui_hours = 0x7f0f0040;
  public static final int asus_commonui_icon = 0x7f0f001d;
  public static final int asus_commonui_image_default = 0x7f0f001b;
  public static final int asus_commonui_image_expand = 0x7f0f0019;
  public static final int asus_commonui_line = 0x7f0f004b;
  public static final int asus_commonui_line_duallapp_land = 0x7f0f0020;
  public static final int asus_commonui_list_item = 0x7f0f001c;
  public static final int asus_commonui_minutes = 0x7f0f0042;
  public static final int asus_commonui_minutes_space = 0x7f0f0041;
  public static final int asus_commonui_selected_date_view = 0x7f0f001f;
  public static final int asus_commonui_selected_time_view = 0x7f0f0046;
  public static final int asus_commonui_separator = 0x7f0f003f;
  public static final int asus_commonui_time_picker = 0x7f0f004a;
  public static final int asus_commonui_time_picker_dialog = 0x7f0f0045;
  public static final int asus_commonui_title = 0x7f0f001e;
}
