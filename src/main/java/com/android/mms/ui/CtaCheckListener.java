/*
 * Dialog button handler that stores true under pref_key_show_cta_message only when the checkbox is
 * ticked. An unticked box writes nothing and leaves any stored value as it is.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class CtaCheckListener implements DialogInterface.OnClickListener {
  final CheckBox checkBox;

  CtaCheckListener(CheckBox checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (this.checkBox.isChecked()) {
        ComposeUtils.putBooleanPref("pref_key_show_cta_message", true);
    }
  }
}
