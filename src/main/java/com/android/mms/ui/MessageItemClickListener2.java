/*
 * List click listener that hands each tapped row to the row view itself by calling its
 * onItemClick; null views are ignored.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

class MessageItemClickListener2 implements AdapterView.OnItemClickListener {

    final ManageSimMessagesFragment mFragment;

    MessageItemClickListener2(ManageSimMessagesFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view != null) {
            // Assumes the adapter's rows are MessageListItem views; any other view type throws
            // ClassCastException.
            MessageListItem listItem = (MessageListItem)view;
            listItem.onItemClick();
        }
    }
}
