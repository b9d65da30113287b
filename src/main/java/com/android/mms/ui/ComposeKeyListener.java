/*
 * Key listener that, on key code 67 pressed while the subject editor is empty, hides the subject
 * editor and clears the working message's subject.
 */
package com.android.mms.ui;

import android.view.KeyEvent;
import android.view.View;

class ComposeKeyListener implements View.OnKeyListener {
    final ComposeMessageFragment fragment;

    ComposeKeyListener(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Any other action or key, or a non-empty subject, returns false so the event stays
        // unconsumed.
        if (keyEvent.getAction() != 0 || i != 67 || this.fragment.subjectEditor.length() != 0) {
            return false;
        }
        this.fragment.setSubjectEditorVisible(false);
        this.fragment.workingMessage.setSubject(null, true);
        // Returning true consumes the event.
        return true;
    }
}
