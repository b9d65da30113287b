/*
 * Turns an attachment error code into user feedback. Codes -1, -8 and -7 show a short toast. Codes
 * -9, -3, -2 and -4 open an error dialog through ComposeUtils.showErrorDialog. Codes -5 and -6
 * only write a log line. Any other code throws IllegalArgumentException.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.Toast;

import com.android.mms.util.AppLog;
import com.teltario.message.R;

final class AddAttachmentErrorRunnable implements Runnable {
    final Activity activity;
    final int stringId;
    final int error;

    AddAttachmentErrorRunnable(Activity activity, int stringId, int error) {
        this.activity = activity;
        this.stringId = stringId;
        this.error = error;
    }

  @Override
  public void run() {
    String title;
    String message;
    Resources res = this.activity.getResources();
    // The media-type string is resolved before the switch, so stringId must name an existing
    // string resource even for codes -4 and -7, whose text does not use it.
    String mediaTypeString = res.getString(this.stringId);
    switch (this.error) {
     case -1:
      message = res.getString(R.string.failed_to_add_attachment, mediaTypeString);
      // A duration of 0 equals Toast.LENGTH_SHORT. The same holds for the other toasts in this
      // switch.
      Toast.makeText(this.activity, message, 0).show();
      break;

    case -9:
      title = res.getString(R.string.unsupported_media_format, mediaTypeString);
      message = res.getString(R.string.unsupported_media_format, mediaTypeString);
      ComposeUtils.showErrorDialog(this.activity, title, message);
      break;

    case -3:
      title = res.getString(R.string.unsupported_media_format, mediaTypeString);
      message = res.getString(R.string.select_different_media, mediaTypeString);
      ComposeUtils.showErrorDialog(this.activity, title, message);
      break;

    case -2:
      title = res.getString(R.string.failed_to_add_attachment_exceed_message_size, mediaTypeString);
      message = res.getString(R.string.failed_to_add_media_by_size_exceeded, mediaTypeString);
      ComposeUtils.showErrorDialog(this.activity, title, message);
      break;

    case -4:
      title = res.getString(R.string.failed_to_resize_image);
      message = res.getString(R.string.resize_image_error_information);
      ComposeUtils.showErrorDialog(this.activity, title, message);
      break;

    case -8:
      message = res.getString(R.string.failed_to_add_media, mediaTypeString);
      Toast.makeText(this.activity, message, 0).show();
      break;

    case -6:
    case -5:
      AppLog.log("[MessageUtils::handleAddAttachmentError] CREATION_MODE_WARNING or RESTRICTED. abort show error dialog");
      break;

    case -7:
      Toast.makeText(this.activity, R.string.cannot_add_slide_anymore, 0).show();
      break;

    default:
        throw new IllegalArgumentException("unknown error " + this.error);
    }
  }
}
