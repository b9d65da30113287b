/*
 * Applies a switch between SMS and MMS editing. The editor panel is switched first. The MMS branch
 * then shows notices and converts for email, while the SMS branch clears MMS content and restores
 * the text.
 */
package com.android.mms.ui;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

class ProtocolChangedRunnable
    implements Runnable
{

    ProtocolChangedRunnable(ComposeMessageActivity composemessageactivity, boolean flag)
    {
        activity = composemessageactivity;
        mmsMode = flag;
    }

    public void run()
    {
        activity.switchEditorPanel(mmsMode);
        MmsLog.debug("ComposeMessageActivity", (new StringBuilder()).append("onProtocolChanged mms=").append(mmsMode).toString());
        if(mmsMode)
        {
            // The toast is skipped when MmsConfig.isATTSku() returns true.
            if(!MmsConfig.isATTSku())
                activity.showConvertToPictureToast();
            if(MessageUtils.needsConversionNotice())
                MessageUtils.showConversionNotice(activity);
            activity.convertToMmsForEmail();
        } else
        {
            activity.clearMmsAndRestoreText();
            // Visibility 0 is View.VISIBLE, so the text counter shows again.
            activity.mTextCounter.setVisibility(0);
        }
    }

    final ComposeMessageActivity activity;
    final boolean mmsMode;
}
