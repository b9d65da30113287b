/*
 * After the working message is saved, opens its slideshow for viewing with request code 108, but
 * only when both a message URI and a slideshow exist. If either is missing, it only logs a warning
 * with the URI.
 */
package com.android.mms.ui;

import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;

class SavedMessageRunnable
    implements Runnable
{

    SavedMessageRunnable(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void run()
    {
        // This log records only whether the URI and the slideshow are non-null, not their values.
        MmsLog.debug("ComposeMessageActivity", (new StringBuilder()).append("after saving: mWorkingMessage.getMmsUri = ").append(activity.mWorkingMessage.getMessageUri() != null).append(" mWorkingMessage.getSlideshow() != null=").append(activity.mWorkingMessage.getSlideshow() != null).toString());
        // Both values are needed because the viewer receives the URI and the slideshow model
        // together.
        if(activity.mWorkingMessage.getMessageUri() != null && activity.mWorkingMessage.getSlideshow() != null)
        {
            SlideshowModel slideshowmodel = activity.mWorkingMessage.getSlideshow();
            MessageUtils.viewSlideshow(activity, activity.mWorkingMessage.getMessageUri(), slideshowmodel, 108);
        } else
        {
            MmsLog.warn("ComposeMessageActivity", (new StringBuilder()).append("Unexpected value: mWorkingMessage.getMmsUri == ").append(activity.mWorkingMessage.getMessageUri()).toString());
        }
    }

    final ComposeMessageActivity activity;
}
