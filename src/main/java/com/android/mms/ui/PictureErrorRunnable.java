/*
 * Reports the outcome code of a picture attachment to the user and clears mAttachmentTask, which
 * lets UpdateViewRunnable refresh the attachment editor again.
 */
package com.android.mms.ui;

class PictureErrorRunnable
    implements Runnable
{

    PictureErrorRunnable(ComposeMessageActivity composemessageactivity, int i)
    {
        activity = composemessageactivity;
        error = i;
    }

    public void run()
    {
        MessageUtils.handleAttachmentResult(activity, error, com.teltario.message.R.string.type_picture);
        activity.mAttachmentTask = null;
    }

    final int error;
    final ComposeMessageActivity activity;
}
