/*
 * Runnable that asks PromotionHelper, on each run, whether to show a promotion on the conversation
 * list.
 */
package com.android.mms.ui;

import com.android.mms.util.PromotionHelper;

class ConversationListRefreshRunnable
  implements Runnable
{
  final ConversationList conversationList;

  ConversationListRefreshRunnable(ConversationList conversationList)
  {
    this.conversationList = conversationList;
  }

  @Override
  public void run()
  {
    PromotionHelper.maybeShowPromotion(conversationList);
  }
}
