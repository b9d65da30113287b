package com.android.mms.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltario.message.R;

/**
 * Positive-button handler for the recipient dialog. It accepts the typed text only when
 * Telephony.Mms.isPhoneNumber or isEmailAddress matches it. Otherwise it shows a short
 * invalid-recipient toast and leaves the dialog open, so the entry can be corrected.
 */
final class RecipientOkListener implements View.OnClickListener {
  final EditText editText;
  final RecipientsEditor recipientsEditor;
  final Context context;
  final AlertDialog dialog;

  RecipientOkListener(EditText editText, RecipientsEditor recipientsEditor,
          Context context, AlertDialog dialog) {
    this.editText = editText;
    this.recipientsEditor = recipientsEditor;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    boolean isValid = false;
    String editString = this.editText.getText().toString();
    if (Telephony.Mms.isPhoneNumber(editString) || Telephony.Mms.isEmailAddress(editString)) {
      isValid = true;
      // The static addingRecipient flag is raised only around setRecipientText and lowered right
      // after it, so code reading the flag sees true during that call alone.
      ComposeUtils.addingRecipient = true;
      this.recipientsEditor.setRecipientText(editString);
      ComposeUtils.addingRecipient = false;
    } else {
            Toast.makeText(this.context, R.string.invalid_recipient,
                    Toast.LENGTH_SHORT).show();
    }
    // The dialog is dismissed only after a valid entry has been written to the editor.
    if (isValid) {
      this.dialog.dismiss();
    }
  }
}
