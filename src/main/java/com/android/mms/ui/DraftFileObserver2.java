/*
 * Watches a path and, on a close-after-write event, schedules the conversation list's pending
 * update runnable on its handler.
 */
package com.android.mms.ui;

import android.os.FileObserver;

import com.android.mms.util.MmsLog;

class DraftFileObserver2 extends FileObserver
{
  final ConversationList conversationList;

  public DraftFileObserver2(ConversationList conversationList, String path, int mask)
  {
    super(path, mask);

    this.conversationList = conversationList;
  }

  @Override
  public void onEvent(int event, String path) {
    // 0x8 is the CLOSE_WRITE bit. Removing the runnable before posting it leaves a burst of writes
    // with one queued update instead of one per event.
    if ((event & 0x8) > 0) {
      MmsLog.debug("ConversationList", "DraftFileObserver onEvent CLOSE_WRITE");
      conversationList.mHandler.removeCallbacks(conversationList.mPendingUpdateRunnable);
      conversationList.mHandler.post(conversationList.mPendingUpdateRunnable);
    }
  }
}
