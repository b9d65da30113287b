/*
 * Message handler that turns codes posted to it into calls on the compose activity it holds:
 * refreshing state, sending, reporting attachment errors and removing attachments. It reads and
 * writes the activity's fields directly. These include the focused page and media type, which
 * ReplaceContextMenuListener also reads. Several branches end the same way: once no attachment
 * task is running and the message has neither attachment nor subject, the subject editor is hidden
 * and the subject cleared. Codes not listed fall to the default case and are ignored.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

class ComposeHandler extends Handler {
    final ComposeMessageActivity activity;

    ComposeHandler(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x0001:
                activity.refreshComposeState();
                break;
            case 0x0002:
                // Sending happens only when the activity reports that the message can be sent;
                // otherwise this code does nothing.
                if (activity.canSendMessage()) {
                    activity.sendMessage();
                }
                break;
            case 0x0003:
            case 0x0007:
            case 0x0008:
            case 0x0009:
                // These codes report that the attachment could not be added.
                activity.handleAddAttachmentError(-1, 0, true);
                break;
            case 0x0004:
            case 0x0005:
            case 0x0006:
                activity.refreshAttachmentState(true);
                break;
            case 0x000A:
                activity.mWorkingMessage.removeAttachment(true);
                break;
            case 0x000B:
                // The vCard attachment is cleared before the checks below, so they run against the
                // message after the change.
                activity.mWorkingMessage.setVCardAttachment(0, null);
                // The subject is cleared only when no attachment task is in progress and nothing
                // else remains, so a pending attachment or a typed subject keeps the editor open.
                if (activity.mAttachmentTask == null && !activity.mWorkingMessage.hasAttachment() && !activity.mWorkingMessage.hasSubject()) {
                    activity.showSubjectEditor(false);
                    activity.mWorkingMessage.setSubject(null, true);
                }
                break;
            case 0x000C:
                // Same steps as the vCard case, applied to the vCalendar attachment.
                activity.mWorkingMessage.setVCalendarAttachment(0, null);
                if (activity.mAttachmentTask == null && !activity.mWorkingMessage.hasAttachment() && !activity.mWorkingMessage.hasSubject()) {
                    activity.showSubjectEditor(false);
                    activity.mWorkingMessage.setSubject(null, true);
                }
                break;
            case 0x000D:
            case 0x000E:
            case 0x000F:
                // Nothing happens while an attachment task is still running.
                if (activity.mAttachmentTask == null) {
                    // The focused page and media type are stored on the activity rather than in
                    // locals, so they stay there after this branch and are the values
                    // ReplaceContextMenuListener later reads.
                    activity.focusSlideIndex = activity.mAttachmentEditor.getFocusedPage();
                    activity.selectedMediaType = activity.mAttachmentEditor.getFocusedType();
                    // A value of -1 in either field skips the removal and leaves the subject
                    // alone.
                    if (activity.focusSlideIndex != -1 && activity.selectedMediaType != -1) {
                        activity.mWorkingMessage.removeAttachmentOfType(true, activity.focusSlideIndex, activity.selectedMediaType);
                        if (!activity.mWorkingMessage.hasAttachment() && !activity.mWorkingMessage.hasSubject()) {
                            activity.showSubjectEditor(false);
                            activity.mWorkingMessage.setSubject(null, true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
