/*
 * Runs on the worker thread started by ConversationListQueryHandler.onDeleteComplete, performs the
 * base delete completion there, then posts DeleteTokenRunnable2 to the fragment's handler.
 */
package com.android.mms.ui;

class DeleteCompleteRunnable2 implements Runnable {
		/**
		 * The cookie is stored as result and the delete result as argument, and they go back in
		 * that order.
		 */
		DeleteCompleteRunnable2(ConversationListQueryHandler outer, int token, Object result, int argument) {
			this.outer = outer;
			this.token = token;
			this.result = result;
			this.argument = argument;
		}
		@Override
		public void run() {
			outer.superOnDeleteComplete(token, result, argument);
			outer.fragment.mHandler.post(new DeleteTokenRunnable2(DeleteCompleteRunnable2.this));
		}
		final ConversationListQueryHandler outer;
		final int token;
		final Object result;
		final int argument;
	}
