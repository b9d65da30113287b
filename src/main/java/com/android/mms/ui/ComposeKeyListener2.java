/*
 * Lets one key gesture collapse the compose screen's subject field: it both hides the subject
 * editor and clears the subject on the activity's working message.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class ComposeKeyListener2 implements View.OnKeyListener {

    final ComposeMessageActivity activity;

    ComposeKeyListener2(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    // Backspace (key code 67) on an empty subject removes the subject
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false for any other action, key, or non-empty editor leaves the event to the
        // view's normal handling.
        if (event.getAction() != 0 || keyCode != 67 || this.activity.mSubjectEditor.length() != 0) {
            return false;
        }
        this.activity.showSubjectEditor(false);
        this.activity.mWorkingMessage.setSubject(null, true);
        return true;
    }
}
