package com.android.mms.ui.custom;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that fills its parent and draws under the system bars, keeping its content clear
 * of them through the window insets.
 */
public class AsusFullScreenLinearLayout extends LinearLayout {
    public AsusFullScreenLinearLayout(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFitsSystemWindows(true);
    }
}
