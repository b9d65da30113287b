/*
 * Names color entries as int constants, one field each, all sharing the upper 16 bits 0x7f08 and
 * listed in name order rather than value order.
 */
package com.teltario.commonui;

public final class ColorRes {
  public static final int asus_commonui_ampm_text_color = 0x7f080009;
  public static final int asus_commonui_blue = 0x7f08000e;
  public static final int asus_commonui_circle_background = 0x7f080007;
  public static final int asus_commonui_dark_gray = 0x7f080017;
  public static final int asus_commonui_date_picker_text_normal = 0x7f080011;
  /**
   * Each field is a compile-time constant, so javac copies its value into every class that reads
   * it, and those classes must be recompiled after a value here changes.
   */
  public static final int asus_commonui_done_text_color = 0x7f0800bc;
  public static final int asus_commonui_done_text_color_dark = 0x7f0800bd;
  public static final int asus_commonui_light_gray = 0x7f080016;
  public static final int asus_commonui_line_background = 0x7f080008;
  public static final int asus_commonui_line_dark = 0x7f080018;
  public static final int asus_commonui_numbers_text_color = 0x7f08000c;
  public static final int asus_commonui_red = 0x7f080014;
  public static final int asus_commonui_transparent_black = 0x7f08000d;
  public static final int asus_commonui_white = 0x7f080006;
}
