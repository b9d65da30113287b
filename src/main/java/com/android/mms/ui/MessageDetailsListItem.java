/*
 * Shows the details text of one message item as a list row, and redraws it when the item signals
 * that its content has loaded.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.message.R;

public class MessageDetailsListItem extends LinearLayout implements OnItemLoadedListener
{
    private MessageItem    messageItem;
    private TextView        detailsView;

    MessageDetailsListItem(Context context) {
        super(context);
    }

    public MessageDetailsListItem( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /**
     * Unregisters from the previously bound item first, so a reused row listens only to its
     * current item. detailsView must already have been set by onFinishInflate.
     */
    public void bindItem(MessageItem item) {
        if (messageItem != null) {
            messageItem.removeListener( this );
        }
        messageItem = item;
        messageItem.addListener( this );
        detailsView.setText(ComposeUtils.getMessageDetails(getContext(), messageItem));
    }

    @Override
    public void onItemLoaded( MessageItem arg0 )
    {
        // Redraws from the bound item rather than from the argument.
        detailsView.setText(ComposeUtils.getMessageDetails(getContext(), messageItem));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Expects bindItem to have run before the view is detached.
        messageItem.removeListener( this );
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        detailsView = (TextView) findViewById( R.id.message_details );
    }
}
