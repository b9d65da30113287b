/*
 * Watches the recipients editor text. Each edit counts as user interaction, and after an edit the
 * activity recomputes recipients and send buttons. These updates run only while the editor is
 * visible; an edit arriving while it is hidden is logged as a warning instead.
 */
package com.android.mms.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.android.mms.util.MmsLog;

class RecipientsWatcher
    implements TextWatcher
{

    RecipientsWatcher(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void afterTextChanged(Editable editable)
    {
        if(!activity.isRecipientsEditorVisible())
        {
            new IllegalStateException("afterTextChanged called with invisible mRecipientsEditor");
            MmsLog.warn("ComposeMessageActivity", "RecipientsWatcher: afterTextChanged called with invisible mRecipientsEditor");
        } else
        {
            activity.onRecipientsChanged();
            activity.updateSendButtons();
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        activity.onUserInteraction();
    }

    final ComposeMessageActivity activity;
}
