/*
 * Names string entries as int constants that share the upper 16 bits 0x7f0b, each with a distinct
 * low part. Entries with and without the common prefix, such as day at 0x7f0b0023, sit in the same
 * range, and every value is a compile-time constant that is inlined into the classes that read it.
 */
package com.teltario.commonui;

public final class StringRes {
  public static final int asus_commonui_activity_chooser_view_see_all = 0x7f0b002f;
  public static final int asus_commonui_activitychooserview_choose_application = 0x7f0b0030;
  public static final int asus_commonui_activitychooserview_choose_application_error = 0x7f0b0031;
  /**
   * Multiplier fields hold only the identifier of an entry, so the value 0x7f0b0008 is not itself
   * a multiplier, and code that needs the number must resolve the identifier first.
   */
  public static final int asus_commonui_ampm_circle_radius_multiplier = 0x7f0b0008;
  public static final int asus_commonui_circle_radius_multiplier = 0x7f0b0005;
  public static final int asus_commonui_circle_radius_multiplier_24HourMode = 0x7f0b0006;
  /**
   * Typeface fields likewise name an entry rather than holding a typeface.
   */
  public static final int asus_commonui_day_of_week_label_typeface = 0x7f0b0013;
  public static final int asus_commonui_day_picker_description = 0x7f0b001d;
  public static final int asus_commonui_deleted_key = 0x7f0b0022;
  public static final int asus_commonui_hour_picker_description = 0x7f0b0019;
  public static final int asus_commonui_item_is_selected = 0x7f0b0021;
  public static final int asus_commonui_minute_picker_description = 0x7f0b001a;
  public static final int asus_commonui_numbers_radius_multiplier_inner = 0x7f0b000a;
  public static final int asus_commonui_numbers_radius_multiplier_normal = 0x7f0b0009;
  public static final int asus_commonui_numbers_radius_multiplier_outer = 0x7f0b000b;
  public static final int asus_commonui_radial_numbers_typeface = 0x7f0b0011;
  public static final int asus_commonui_sans_serif = 0x7f0b0012;
  public static final int asus_commonui_select_day = 0x7f0b001f;
  public static final int asus_commonui_select_hours = 0x7f0b001b;
  public static final int asus_commonui_select_minutes = 0x7f0b001c;
  public static final int asus_commonui_select_year = 0x7f0b0020;
  public static final int asus_commonui_selection_radius_multiplier = 0x7f0b0007;
  public static final int asus_commonui_shareactionprovider_share_with = 0x7f0b002e;
  public static final int asus_commonui_shareactionprovider_share_with_application = 0x7f0b002d;
  public static final int asus_commonui_text_size_multiplier_inner = 0x7f0b000d;
  public static final int asus_commonui_text_size_multiplier_normal = 0x7f0b000c;
  public static final int asus_commonui_text_size_multiplier_outer = 0x7f0b000e;
  public static final int asus_commonui_time_placeholder = 0x7f0b000f;
  public static final int asus_commonui_year_picker_description = 0x7f0b001e;
  /**
   * Singular and plural units are separate fields with neighbouring values, day at 0x7f0b0023 and
   * days at 0x7f0b0024, so choosing between them by count is left to the caller.
   */
  public static final int day = 0x7f0b0023;
  public static final int days = 0x7f0b0024;
  public static final int hour = 0x7f0b0025;
  public static final int hours = 0x7f0b0026;
  public static final int minute = 0x7f0b0027;
  public static final int minutes = 0x7f0b0028;
}
