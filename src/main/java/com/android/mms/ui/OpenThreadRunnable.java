/*
 * Posted with a delay by ConversationListQueryHandler; opens the given thread in the fragment with
 * no intent.
 */
package com.android.mms.ui;

import android.content.Intent;

class OpenThreadRunnable implements Runnable {
		OpenThreadRunnable(ConversationListQueryHandler outer, long threadId) {
			this.outer = outer;
			this.threadId = threadId;
		}
		@Override
		public void run() {
			outer.fragment.openThread(threadId, (Intent) null);
		}
		
		final ConversationListQueryHandler outer;
		final long threadId;
	}
