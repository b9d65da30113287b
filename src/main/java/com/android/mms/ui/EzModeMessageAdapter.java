/*
 * Message list adapter that picks a received or sent bubble layout for each row from the message
 * item type, and reveals the MMS stub for MMS types. Instances are built through create, which
 * also turns selection mode off.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltario.message.R;

import java.util.regex.Pattern;

public class EzModeMessageAdapter extends MessageListAdapter
{

    public EzModeMessageAdapter(Context paramContext, Cursor paramCursor, ListView paramListView, boolean paramBoolean, Pattern paramPattern)
    {
        super (paramContext, paramCursor, paramListView, paramBoolean, paramPattern);
    }
    
    static EzModeMessageAdapter create (Context paramContext, Cursor paramCursor, ListView paramListView, boolean paramBoolean, Pattern paramPattern)
    {
        EzModeMessageAdapter ezmodemessageadapter = new EzModeMessageAdapter (paramContext, paramCursor, paramListView, paramBoolean, paramPattern);
        // Selection mode is switched off for every adapter made through create, whatever the
        // superclass constructor set.
        ezmodemessageadapter.mSelectionMode = false;
        return ezmodemessageadapter;
    }

    @Override
    public View newView (Context paramContext, Cursor paramCursor, ViewGroup paramViewGroup)
    {
        int recvLayout = R.layout.ezmode_message_list_item_recv;
        int i = getItemType(paramCursor);
        View localView;
        // A type of -1 falls back to the received layout with no MMS stub shown; for example, type
        // 1 picks the send layout, and type 2 picks the received layout plus the stub.
        if (i == -1)
        {
            localView = mInflater.inflate(R.layout.ezmode_message_list_item_recv, paramViewGroup, false);
        }
        else
        {
            // types 0 and 2 are received, the rest are sent
            localView = mInflater.inflate(i != 0 && i != 2 ? R.layout.ezmode_message_list_item_send : recvLayout,
                    paramViewGroup, false);
            // types 2 and 3 carry MMS content
            if (i == 2 || i == 3)
            {
                localView.findViewById(R.id.mms_layout_view_stub).setVisibility(View.VISIBLE);
            }
        }
        return localView;
    }
}
