package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class MessageQueryHandler extends AsyncQueryHandler {

	final ManageSimMessages activity;

	/**
	 * Activity used to create the adapter the first time messages 
	 * are found and as the list's context menu listener.
	 */
	private final ManageSimMessages menuListener;

	public MessageQueryHandler(ManageSimMessages activity, ContentResolver cr, 
			ManageSimMessages menuListener) {
		super(cr);
		this.activity = activity;
		this.menuListener = menuListener;
	}

	/**
	 * A null or empty cursor sets view state 1. Otherwise state 0 is set once the cursor reaches
	 * the adapter.
	 */
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		activity.mCursor = cursor;

		if (activity.mCursor != null) {
			if (!activity.mCursor.moveToFirst()) {
				activity.setViewState(1);
			} else {
				// Create the adapter on the first results,
				// otherwise hand the new cursor to the existing adapter
				if (activity.adapter == null) {
					// Without a menu listener, no adapter is created and the options menu is not
					// invalidated.
					if (menuListener == null) {
						return;
					}
					activity.adapter = new MessageListAdapter(menuListener, activity.mCursor, 
							activity.listView, false, null);

					activity.listView.setAdapter(activity.adapter);
					activity.listView.setOnCreateContextMenuListener(menuListener);
					activity.listView.setOnItemClickListener(new MessageItemClickListener(this));
					activity.setViewState(0);
				} else {
					activity.adapter.changeCursor(activity.mCursor);
					activity.setViewState(0);
				}
			}
		} else {
			activity.setViewState(1);
		}
		activity.invalidateOptionsMenu();
	}
}
