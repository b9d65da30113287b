/*
 * Moves focus into the message input, but only when exactly one recipient is set. It targets the
 * composer layout's last item if shown, otherwise the text editor if shown. Focus stays put while
 * the input method is fullscreen.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowInputRunnable implements Runnable{
    final ComposeMessageFragment fragment;

    ShowInputRunnable(ComposeMessageFragment host){
        fragment = host;
    }

    public void run(){
        if (fragment.recipientsEditor.getRecipients().size() == 1) {
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if ((fragment.composerLayout != null) && fragment.composerLayout.isShown()) {
                // A null input method manager counts as not fullscreen.
                if ((null == imm) || !imm.isFullscreenMode()) {
                    fragment.composerLayout.requestFocusOnLastItem();
                }
            } else if ((fragment.textEditor != null) && fragment.textEditor.isShown()) {
                if ((null == imm) || !imm.isFullscreenMode()) {
                    fragment.textEditor.requestFocus();
                }
            }
        }
    }
}
