/*
 * Deletion step run after the confirm dialog. It clears the list selection when the context is a
 * ConversationList, then deletes either all conversations or only those in threadIds, both with
 * token 1801 and the listener's flags.
 */
package com.android.mms.ui;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;

class ConfirmDeleteRunnable
  implements Runnable
{
  final ConfirmDeleteListener dialog;

  ConfirmDeleteRunnable(ConfirmDeleteListener dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void run()
  {
    if ((dialog.mContext instanceof ConversationList))
      MessageUtils.clearListSelection(dialog.threadIds, ((ConversationList)dialog.mContext).getListView());

    // Null thread ids select the delete-all path, and BusyStateManager is refreshed only on that
    // path.
    if (dialog.threadIds == null)
    {
      Conversation.startDeleteAll(dialog.helper, 1801, dialog.resendFlag, dialog.includeLocked);

      BusyStateManager.getInstance().refresh();
    }
    else
    {
      Conversation.deleteThreadsAsync(dialog.mContext.getContentResolver(), dialog.helper, 1801, dialog.resendFlag, dialog.threadIds, dialog.includeLocked);
    }
  }
}
