/*
 * Click listener that starts a new message. It zeroes the static draft and selected thread ids in
 * MmsApp before calling openNewMessage, so that call sees neither id set.
 */
package com.android.mms.ui;

import android.view.View;

import com.android.mms.MmsApp;

class ResetClickListener
  implements View.OnClickListener
{
  final ConversationList conversationList;

  ResetClickListener(ConversationList conversationList)
  {
    this.conversationList = conversationList;
  }

  @Override
  public void onClick(View view) {
    MmsApp.draftThreadId = 0L;
    MmsApp.selectedThreadId = 0L;

    conversationList.openNewMessage();
  }
}
