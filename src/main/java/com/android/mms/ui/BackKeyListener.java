/*
 * Closes the attachment popup when the back key reaches the watched view, and consumes the key so
 * it goes no further.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener
    implements android.view.View.OnKeyListener
{

    BackKeyListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        boolean flag = false;
        // Key code 4 is KeyEvent.KEYCODE_BACK; any other key returns false and is left for normal
        // handling.
        if(i == 4)
        {
            activity.mPopupWindow.dismiss();
            flag = true;
        }
        return flag;
    }

    final ComposeMessageActivity activity;
}
