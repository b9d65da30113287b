/*
 * Negative-button handler for the recipient dialog. It logs the click, puts the text held in the
 * static ComposeUtils.savedRecipients back into the recipients editor, then dismisses the dialog.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.view.View;

import com.android.mms.util.MmsLog;

final class RecipientCancelListener implements View.OnClickListener {
  final RecipientsEditor recipientsEditor;
  final AlertDialog dialog;

  RecipientCancelListener(RecipientsEditor recipientsEditor,
          AlertDialog dialog) {
    this.recipientsEditor = recipientsEditor;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    MmsLog.i("MessageUtils", "AlertDialog.BUTTON_NEGATIVE onClick");
    this.recipientsEditor.setRecipientText(ComposeUtils.savedRecipients);
    this.dialog.dismiss();
  }
}
