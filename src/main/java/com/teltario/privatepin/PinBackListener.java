/*
 * Click handler that closes the pin setting screen by finishing the activity it was given.
 */
package com.teltario.privatepin;

import android.view.View;

class PinBackListener
  implements View.OnClickListener
{
  final PrivatePinSettingActivity settingActivity;

  PinBackListener(PrivatePinSettingActivity activity)
  {
    settingActivity = activity;
  }

  @Override
  public void onClick(View paramView)
  {
    settingActivity.finish();
  }
}
