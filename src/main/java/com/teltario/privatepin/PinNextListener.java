/*
 * Drives the two-step pin setup behind the Next button. While mState is below 4, a press stores
 * the entry as firstPin, clears the field and moves to confirmation state 4. A later press
 * compares the second entry with firstPin: on a match it saves the pin through PinPrefs, sets
 * result -1 (RESULT_OK) and finishes; on a mismatch it shows a toast, returns to state 4 and
 * empties the field. The activity's mState, firstPin, pinEditText and mHeaderText are read and
 * written directly.
 */
package com.teltario.privatepin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltario.message.R;

class PinNextListener
  implements View.OnClickListener
{
  final PrivatePinSettingActivity settingActivity;

  PinNextListener(PrivatePinSettingActivity localPrivatePinSettingActivity)
  {
    settingActivity = localPrivatePinSettingActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    settingActivity.handleNext();
    if (settingActivity.mState < 4)
    {
      settingActivity.mState = 4;
      if (settingActivity.mHeaderText != null)
        settingActivity.mHeaderText.setText(settingActivity.getHeaderText());
      settingActivity.firstPin = settingActivity.pinEditText.getText().toString();
      if (settingActivity.pinEditText != null)
        settingActivity.pinEditText.setText("");
      settingActivity.updateForState(settingActivity.mState);
    }
    else
    {
      String str = settingActivity.pinEditText.getText().toString();
      // An empty confirmation press changes nothing.
      if (!TextUtils.isEmpty(str))
      {
        if (str.equals(settingActivity.firstPin))
        {
          PinPrefs.savePin(settingActivity.mActivity, str);
          settingActivity.setResult(-1);
          settingActivity.mActivity.finish();
        }
        else
        {
          String res = settingActivity.mActivity.getResources().getString(R.string.private_pin_confirm_fail);
          Toast.makeText(settingActivity.mActivity, res, Toast.LENGTH_SHORT).show();
          settingActivity.mState = 4;
          settingActivity.updateForState(settingActivity.mState);
          settingActivity.pinEditText.setText("");
        }
      }
    }
  }
}
