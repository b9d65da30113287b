/*
 * Runs on the thread named queryUnreadMessagesCount and passes the unread-threads cursor to the
 * fragment's handleThreadsCursor.
 */
package com.android.mms.ui;

import android.database.Cursor;

class UnreadCountRunnable2 implements Runnable {
		UnreadCountRunnable2(ConversationListQueryHandler outer, Cursor cursor) {
			this.outer = outer;
			this.cursor = cursor;
		}

		@Override
		public void run() {
			outer.fragment.handleThreadsCursor(cursor);
		}
		
		final ConversationListQueryHandler outer;
		final Cursor cursor;
	}
