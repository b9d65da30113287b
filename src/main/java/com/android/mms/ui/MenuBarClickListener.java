/*
 * Click listener that passes the clicked view to the conversation list's showOptionsPopup and then
 * writes a debug log line.
 */
package com.android.mms.ui;

import android.view.View;

import com.android.mms.util.MmsLog;

class MenuBarClickListener
  implements View.OnClickListener
{
  final ConversationList conversationList;

  MenuBarClickListener(ConversationList conversationList)
  {
    this.conversationList = conversationList;
  }

  @Override
  public void onClick(View view)
  {
    conversationList.showOptionsPopup(view);
    MmsLog.debug("ConversationList", "--- I click menu bar!!! ---");
  }
}
