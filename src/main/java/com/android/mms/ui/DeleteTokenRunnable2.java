/*
 * Runs on the fragment's handler after a delete completes. For token 1801 with a null cookie it
 * sends message 105 flagging that all threads were deleted; token 1803 is only logged.
 */
package com.android.mms.ui;

import android.os.Bundle;
import android.os.Message;

import com.android.mms.util.MmsLog;

class DeleteTokenRunnable2 implements Runnable {
		private static final String TAG = "ConversationListFragment";
	
		DeleteTokenRunnable2(DeleteCompleteRunnable2 parent) {
			this.parent = parent;
		}

		@Override
		public void run() {
			switch (parent.token) {
			case 1801:
				MmsLog.debug(TAG, "DELETE_CONVERSATION_TOKEN");
				if (parent.result == null) {
					Message msg = parent.outer.fragment.mHandler.obtainMessage(105);
					Bundle data = new Bundle();
					data.putBoolean("BUNDLE_KEY_BOOLEAN_ALL_THREADS_DELETED", true);
					msg.setData(data);
					msg.sendToTarget();
				}
				break;
			case 1803:
				MmsLog.debug(TAG, "DELETE_OBSOLETE_THREADS_TOKEN");
				break;
			default:
				break;
			}
		}

		final DeleteCompleteRunnable2 parent;
	}
