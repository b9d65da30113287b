package com.android.mms.ui;

import android.os.Bundle;
import android.os.Message;

import com.android.mms.util.MmsLog;

class DeleteTokenRunnable implements Runnable {
    final DeleteCompleteRunnable owner;

    DeleteTokenRunnable(final DeleteCompleteRunnable owner0) {
        owner = owner0;
    }

    @Override
    public void run() {
        switch (owner.mToken) {
            case 1801:
                MmsLog.debug("ConversationList", "DELETE_CONVERSATION_TOKEN");
                if (Long.valueOf(-1L).equals(owner.mCookie)) {
                    // the cookie -1 means every thread was deleted
                    Message message = owner.mQueryHandler.mConversationList.mHandler.obtainMessage(104);
                    Bundle data = new Bundle();
                    data.putBoolean("BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED", true);
                    message.setData(data);
                    message.sendToTarget();
                }
                break;
            case 1803:
                MmsLog.debug("ConversationList", "onQueryComplete finished DELETE_OBSOLETE_THREADS_TOKEN");
                break;
        }
    }
}
