/*
 * Calls refreshViews on its list item when run.
 */
package com.android.mms.ui;

class UpdateItemRunnable implements Runnable {
		UpdateItemRunnable(ConversationListItem parent) {
			item = parent;
		}
		@Override		
		public void run() {
			item.refreshViews();
		}
		
		final ConversationListItem item;
	}
