/*
 * Names five layout entries as int constants that share the upper 16 bits 0x7f04, including the
 * date picker and time picker dialog layouts.
 */
package com.teltario.commonui;

public final class LayoutRes {
  public static final int asus_commonui_activity_chooser_view = 0x7f04000e;
  public static final int asus_commonui_activity_chooser_view_list_item = 0x7f04000f;
  public static final int asus_commonui_date_picker_dialog = 0x7f040010;
  public static final int asus_commonui_time_picker_dialog = 0x7f04001b;
  public static final int asus_commonui_year_label_text_view = 0x7f04001c;
}
