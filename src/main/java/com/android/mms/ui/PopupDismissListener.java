/*
 * Schedules PopupCleanupRunnable on the activity's handler when the popup is dismissed. While the
 * root view's attachment animation is still running, the cleanup is delayed so the layout is not
 * reset mid-animation.
 */
package com.android.mms.ui;

class PopupDismissListener
    implements android.widget.PopupWindow.OnDismissListener
{

    PopupDismissListener(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onDismiss()
    {
        PopupCleanupRunnable popupcleanuprunnable = new PopupCleanupRunnable(this);
        if(activity.mAttachmentAnimation != null && !activity.mAttachmentAnimation.hasEnded())
        {
            // Wait for the running root view animation before restoring the layout
            long l;
            try
            {
                l = activity.mAttachmentAnimation.getDuration();
                // A zero or negative duration falls back to a resource value, and any exception
                // falls back to 300 ms, so a delay is always set.
                if(l <= 0L)
                    l = activity.getResources().getInteger(com.teltario.message.R.integer.attachment_popupwindow_rootview_animation_duration);
            }
            catch(Exception exception)
            {
                l = 300L;
            }
            activity.mHandler.postDelayed(popupcleanuprunnable, l);
        } else
        {
            // Even without an animation, the cleanup is posted rather than run directly, so it
            // happens after the current dismiss callback returns.
            activity.mHandler.post(popupcleanuprunnable);
        }
    }

    final ComposeMessageActivity activity;
}
