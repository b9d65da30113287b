/*
 * Persists the working message's slideshow to its saved message Uri after a save, logging and
 * stopping when either one is missing.
 */
package com.android.mms.ui;

import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;

class SaveDraftRunnable implements Runnable {
    final ComposeMessageFragment fragment;

    SaveDraftRunnable(ComposeMessageFragment composeMessageFragment) {
        this.fragment = composeMessageFragment;
    }

    @Override
    public void run() {
        MmsLog.debug("ComposeMessageFragment", "after saving: mWorkingMessage.getMmsUri = " + (this.fragment.workingMessage.getMessageUri() != null) + " mWorkingMessage.getSlideshow() != null=" + (this.fragment.workingMessage.getSlideshow() != null));
        // Both the Uri and the slideshow are required; nothing is persisted when either is null.
        if (this.fragment.workingMessage.getMessageUri() == null || this.fragment.workingMessage.getSlideshow() == null) {
            MmsLog.warn("ComposeMessageFragment", "Unexpected value: mWorkingMessage.getMmsUri == " + this.fragment.workingMessage.getMessageUri());
            return;
        }
        SlideshowModel slideshow = this.fragment.workingMessage.getSlideshow();
        // The slideshow is written to that Uri through ComposeUtils, together with the fragment's
        // recipient dialog value.
        ComposeUtils.persistSlideshow(this.fragment.getActivity(), this.fragment.workingMessage.getMessageUri(), slideshow, this.fragment.getRecipientDialog());
    }
}
