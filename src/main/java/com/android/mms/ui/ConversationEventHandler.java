/*
 * Reacts to a change of the conversation list's adapter by cancelling its outstanding queries and
 * then starting a new asynchronous query, in that order.
 */
package com.android.mms.ui;

class ConversationEventHandler
  implements AdapterChangeListener
{
  final ConversationList conversationList;

  ConversationEventHandler(ConversationList conversationList)
  {
    this.conversationList = conversationList;
  }

  @Override
  public void onAdapterChanged(ConversationListAdapter adapter)
  {
    conversationList.cancelQueries();
    conversationList.startAsyncQuery();
  }
}
