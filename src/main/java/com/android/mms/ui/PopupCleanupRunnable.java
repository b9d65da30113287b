/*
 * Restores the root layout after the attachment popup closes: its height goes back to -1
 * (MATCH_PARENT) and the activity's popup reference is cleared.
 */
package com.android.mms.ui;

import android.widget.LinearLayout;

class PopupCleanupRunnable
    implements Runnable
{

    PopupCleanupRunnable(PopupDismissListener popupdismisslistener)
    {
        dismissListener = popupdismisslistener;
    }

    public void run()
    {
        LinearLayout linearlayout = (LinearLayout)dismissListener.activity.findViewById(com.teltario.message.R.id.root);
        // The root's layout params must be FrameLayout params, or this cast fails.
        android.widget.FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams)linearlayout.getLayoutParams();
        layoutparams.height = -1;
        linearlayout.setLayoutParams(layoutparams);
        dismissListener.activity.mPopupWindow = null;
    }

    final PopupDismissListener dismissListener;
}
