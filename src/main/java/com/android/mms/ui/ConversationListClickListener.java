/*
 * Click listener that opens the conversation list's search; it ignores the clicked view, so any
 * view it is attached to behaves the same.
 */
package com.android.mms.ui;

import android.view.View;

class ConversationListClickListener
  implements View.OnClickListener
{
  final ConversationList conversationList;

  ConversationListClickListener(ConversationList conversationList)
  {
    this.conversationList = conversationList;
  }

  @Override
  public void onClick(View view) {
    conversationList.openSearch();
  }
}
