/*
 * Names four drawable entries as int constants in the 0x7f02 range, with the dark and light
 * variants kept as separate fields.
 */
package com.teltario.commonui;

public final class DrawableRes {
  public static final int asus_commonui_ic_menu_share_holo_dark = 0x7f020013;
  public static final int asus_commonui_ic_menu_share_holo_light = 0x7f020014;
  public static final int asus_commonui_item_background = 0x7f020016;
  public static final int asus_commonui_item_background_dark = 0x7f020017;
}
