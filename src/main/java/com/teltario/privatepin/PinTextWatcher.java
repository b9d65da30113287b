/*
 * Recomputes the setup screen's state on every text change, then refreshes the header text and
 * calls updateForState. During the first entry the length decides: 0 when empty, 1 for one to
 * three characters, 3 for four to twelve, 2 above twelve. During confirmation the state is 5 with
 * text and 4 when empty.
 */
package com.teltario.privatepin;

import android.text.Editable;
import android.text.TextWatcher;

class PinTextWatcher
  implements TextWatcher
{
  final PrivatePinSettingActivity settingActivity;

  PinTextWatcher(PrivatePinSettingActivity activity)
  {
    settingActivity = activity;
  }

  @Override
  public void afterTextChanged(Editable paramEditable)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // States below 4 belong to the first entry (length checked against 4..12), 4 and 5 to the confirmation.
    if (settingActivity.mState < 4)
    {
      // Example: a 5-character entry gives state 3, while 13 characters give state 2.
      if ((paramCharSequence.length() > 0) && (paramCharSequence.length() < 4))
        settingActivity.mState = 1;
      else if ((paramCharSequence.length() >= 4) && (paramCharSequence.length() <= 12))
        settingActivity.mState = 3;
      else if (paramCharSequence.length() > 12)
        settingActivity.mState = 2;
      else
        settingActivity.mState = 0;
    }
    else if (paramCharSequence.length() > 0)
      settingActivity.mState = 5;
    else
      settingActivity.mState = 4;

    if (settingActivity.mHeaderText != null)
      settingActivity.mHeaderText.setText(settingActivity.getHeaderText());
    settingActivity.updateForState(settingActivity.mState);
  }
}
