/*
 * Pairs int arrays with index constants into those arrays. The arrays are read at run time, while
 * the compiler inlines the int indexes.
 */
package com.teltario.commonui;

public final class StyleableRes {
  public static final int[] ButteryProgressBar = { 0x7f01000a, 0x7f01000b, 0x7f01000c };
  /**
   * Indexes follow array position, so ButteryProgressBar[ButteryProgressBar_detentWidth] is
   * ButteryProgressBar[2], which is 0x7f01000c.
   */
  public static final int ButteryProgressBar_barColor = 0x00000000;
  public static final int ButteryProgressBar_barHeight = 0x00000001;
  public static final int ButteryProgressBar_detentWidth = 0x00000002;
  public static final int[] ClearableEditTextLayout = { 0x7f01000d };
  public static final int[] asus_commonui_ActivityChooserView = { 0x7f010010, 0x7f010011 };
  public static final int asus_commonui_ActivityChooserView_asusExpandActivityOverflowButtonDrawable = 0x00000001;
  public static final int asus_commonui_ActivityChooserView_asusInitialActivityCount = 0x00000000;
}
