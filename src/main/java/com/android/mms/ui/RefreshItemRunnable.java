/*
 * Calls updateSimIndicators on its list item when run.
 */
package com.android.mms.ui;

class RefreshItemRunnable implements Runnable {
		RefreshItemRunnable(ConversationListItem parent) {
			item = parent;
		}
		@Override
		public void run() {
			item.updateSimIndicators();
		}
		
		final ConversationListItem item;
	}
