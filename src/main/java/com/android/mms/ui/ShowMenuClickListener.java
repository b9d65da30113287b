/*
 * Click listener that shows the group-type spinner only when the dropdown adapter has at least one
 * item; with an empty adapter the click does nothing.
 */
package com.android.mms.ui;

import android.view.View;

class ShowMenuClickListener
  implements View.OnClickListener
{
  final DropdownSpinnerAdapter adapter;
  final ConversationList conversationList;

  ShowMenuClickListener(ConversationList conversationList, DropdownSpinnerAdapter adapter)
  {
    this.conversationList = conversationList;
    this.adapter = adapter;
  }
  @Override
  public void onClick(View v) {
    if (adapter.getCount() > 0) {
      conversationList.mGroupTypeSpinner.show();
    }
  }
}
