/*
 * Reports a failure to add an attachment. It picks a media title from the error type, then uses
 * the error code to show a toast, an error dialog, or nothing. The activity, codes and dialog flag
 * are fixed at construction, so the runnable can be posted and run later. It shows toasts and
 * dialogs, so it has to run where UI calls are allowed.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class AttachmentErrorRunnable implements Runnable {
    final Activity activity;
    final int errorCode;
    final int errorType;
    final boolean showDialog;

    /**
     * Captures the fragment's activity now, when the runnable is built, not when run executes.
     */
    AttachmentErrorRunnable(ComposeMessageFragment host,int errorType, int errorCode, boolean showDialogView) {
        this(host.getActivity(), errorType, errorCode, showDialogView);
    }

    AttachmentErrorRunnable(Activity host, int errorType, int errorCode, boolean showDialogView) {
        activity = host;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.showDialog = showDialogView;
    }

    public void run() {
        // Slideshow stays the title for any error type outside 1 to 5, including 0 and negative
        // values.
        int titleRes = R.string.attach_slideshow;
        switch(errorType) {
            case 1:
                titleRes = R.string.attach_image;
                break;
            case 2:
                titleRes = R.string.attach_video;
                break;
            case 3:
                titleRes = R.string.attach_sound;
                break;
            case 4:
                titleRes = R.string.attach_vcard;
                break;
            case 5:
                titleRes = R.string.attach_vcalendar;
                break;
        }
        // For example, type 2 with code -3 formats both the unsupported-format title and the
        // select-different-media message with the video attachment name.
        Resources r = activity.getResources();
        String title = r.getString(titleRes);
        String dialogTitle = null;
        String message = null;
        switch(errorCode) {
            // Code -1 always shows a short toast and returns, whatever showDialog is.
            case -1:
                message = r.getString(R.string.failed_to_add_attachment, title);
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                return;
            case -2:
                dialogTitle = r.getString(R.string.exceed_message_size_limitation, title);
                message = r.getString(R.string.failed_to_add_media, title);
                break;
            case -3:
                dialogTitle = r.getString(R.string.unsupported_media_format, title);
                message = r.getString(R.string.select_different_media, title);
                break;
            // Code -4 uses fixed resize texts that do not include the media title.
            case -4:
                dialogTitle = r.getString(R.string.failed_to_resize_image);
                message = r.getString(R.string.resize_image_error_information);
                break;
            case -5:
                // There is nothing to emphasize in this case.
                MmsLog.debug("ComposeMessageFragment", "handleSendAttachmentError: CREATION_MODE_WARNING or RESTRICTED. abort show error dialog");
                return;
            case -6: {
                // There is nothing to emphasize in this case.
                MmsLog.debug("ComposeMessageFragment", "handleSendAttachmentError: CREATION_MODE_WARNING or RESTRICTED. abort show error dialog");
                return;
            }
            // Code -7 ignores both the title and showDialog and always shows its own toast.
            case -7:
                Toast.makeText(activity, R.string.cannot_add_slide_anymore, Toast.LENGTH_SHORT).show();
                return;
            // Any code outside -1 through -7 throws, so callers may pass only these values.
            default:
                throw new IllegalArgumentException("unknown error " + errorCode);
        }
        // Only codes -2, -3 and -4 get here. showDialog picks either a titled dialog or a toast
        // that shows only the message text.
        if (showDialog) {
            MessageUtils.showErrorDialog(activity, dialogTitle, message);
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
