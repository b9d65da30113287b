/*
 * Forwards a list item tap to the tapped view's onItemClick. The view must be a MessageListItem,
 * otherwise the cast throws.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener implements AdapterView.OnItemClickListener {

	final MessageQueryHandler queryHandler;
	
	MessageItemClickListener(MessageQueryHandler queryHandler) {
		this.queryHandler = queryHandler;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
        if (view != null) {
            ((MessageListItem) view).onItemClick();
        }
	}

}
