/*
 * On every layout pass, estimates whether the soft keyboard is open from how much of the window
 * the root layout fills, then adjusts the compose screen. It records the usable height and hides
 * the recent-contact view when the keyboard opens over a focused editor. It also tells the
 * recipient chips scroll view and the layout about the keyboard; in landscape it hides or shows
 * the recipients panel as well.
 */
package com.android.mms.ui;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.mms.MmsApp;
import com.teltario.message.R;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ComposeMessageActivity activity;

    KeyboardLayoutListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        LinearLayout root = (LinearLayout) activity.findViewById(R.id.root);
        boolean isKeyboardShown = false;
        // Usable height is the root view height minus the status and action bars; for example 1920
        // − (72 + 168) = 1680.
        activity.mDisplayHeight = root.getRootView().getHeight() - (MmsApp.getStatusBarHeight(activity) + MmsApp.getActionBarHeight(activity));
        // More than 100px missing from the layout means the soft keyboard is open
        if ((root.getRootView().getHeight() - (root.getHeight() + MmsApp.getStatusBarHeight(activity) + MmsApp.getActionBarHeight(activity))) > 100) {
            // With a root view of 1920, a root layout of 1100 and bars of 72 and 168, the gap is
            // 1920 − (1100 + 240) = 580, which is above 100, so the keyboard counts as shown.
            isKeyboardShown = true;
        }
        if (isKeyboardShown && (((activity.recipientsEditor != null) && activity.recipientsEditor.isFocused()) || ((activity.mTextEditor != null) && activity.mTextEditor.isFocused()) || ((activity.mAttachmentEditor != null) && activity.mAttachmentEditor.hasFocus()) || ((activity.mSubjectEditor != null) && activity.mSubjectEditor.isFocused()))) {
            activity.hideRecentContactView();
        }
        // The chip view is updated with the keyboard state only when the text, attachment or
        // subject editor has focus; focus in the recipients editor falls to the else branch and
        // reports the keyboard as hidden.
        if (activity.recipientChipsScrollView != null) {
            if (activity.mTextEditor.isFocused() || activity.mAttachmentEditor.hasFocus() || ((activity.mSubjectEditor != null) && activity.mSubjectEditor.isFocused())) {
                if (isKeyboardShown) {
                    activity.recipientChipsScrollView.setKeyboardVisible(true);
                    activity.updateLayoutForScreen(true);
                    if (MessageUtils.isLandscape(activity) && (activity.mRecipientsPanel != null)) {
                        // 8 is View.GONE and 0 is View.VISIBLE, so in landscape the panel
                        // disappears while the keyboard is up and returns when it closes.
                        activity.mRecipientsPanel.setVisibility(8);
                    }
                } else {
                    activity.recipientChipsScrollView.setKeyboardVisible(false);
                    activity.updateLayoutForScreen(false);
                    if (MessageUtils.isLandscape(activity) && (activity.mRecipientsPanel != null)) {
                        activity.mRecipientsPanel.setVisibility(0);
                    }
                }
            } else {
                activity.recipientChipsScrollView.setKeyboardVisible(false);
            }
        }
    }
}
