/*
 * Names dimension entries as int constants that share the upper 16 bits 0x7f09, each with a
 * distinct low part.
 */
package com.teltario.commonui;

public final class DimenRes {
  public static final int asus_commonui_config_prefDialogWidth = 0x7f090012;
  public static final int asus_commonui_date_picker_view_animator_height = 0x7f090020;
  /**
   * These fields hold identifiers only; the radius or size each name refers to is not stored in
   * this class.
   */
  public static final int asus_commonui_day_number_select_circle_radius = 0x7f090023;
  public static final int asus_commonui_day_number_size = 0x7f09002a;
  public static final int asus_commonui_month_day_label_text_size = 0x7f090022;
  public static final int asus_commonui_month_label_size = 0x7f090029;
  public static final int asus_commonui_month_list_item_header_height = 0x7f090021;
  public static final int asus_commonui_month_select_circle_radius = 0x7f090024;
  public static final int asus_commonui_year_label_height = 0x7f09002b;
}
