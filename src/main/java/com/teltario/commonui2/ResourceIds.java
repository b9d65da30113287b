/*
 * Public static int arrays of resource ids, one per name. Within each array the values run in
 * ascending order, and no two arrays share a value.
 */
package com.teltario.commonui2;

/**
 * Attribute id arrays of the styleables.
 */
public final class ResourceIds {

    public static final int[] ButteryProgressBar = {
            2130771978,
            2130771979,
            2130771980
    };

    public static final int ClearableEditTextLayout[] = {
            2130771981
    };

    /**
     * Here the name gives the element count: TwoIds holds two ids, SixIds six, TenIds ten and
     * FiveIds five.
     */
    public static final int TwoIds[] = {
            2130771986,
            2130771987,
    };

    public static final int SixIds[] = {
            2130771988,
            2130771989,
            2130771990,
            2130771991,
            2130771992,
            2130771993,
    };

    public static final int TenIds[] = {
            2130771968,
            2130771969,
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976,
            2130771977,
    };

    public static final int FiveIds[] = {
            2130771995,
            2130771996,
            2130771997,
            2130771998,
            2130771999,
    };

    public static final int asus_commonui_ActivityChooserView[] = {
            2130771984,
            2130771985
    };

}
