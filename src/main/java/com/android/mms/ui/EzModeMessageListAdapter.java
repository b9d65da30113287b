/*
 * Chooses the row layout for each cursor row in a message list from the inherited item type. Types
 * 0, 2 and -1 get the incoming layout and every other type gets the sent layout; types 2 and 3
 * also show a delivered panel. The static factory builds the same adapter with avatars turned off.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.mms.R;

import java.util.regex.Pattern;

public class EzModeMessageListAdapter extends MessageListAdapter {
    public EzModeMessageListAdapter(Context context, Cursor c, ListView listView,
                                    boolean useDefaultColumnsMap, Pattern highlight) {
        super(context, c, listView, useDefaultColumnsMap, highlight);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView;
        int type = getItemType(cursor);
        // Type -1 is handled on its own: it gets the incoming layout and never shows the delivered
        // panel.
        if (type == -1) {
            itemView = mInflater.inflate(R.layout.message_incoming_view, parent, false);
        } else {
            // Types 0 and 2 share the incoming layout; types 2 and 3 show the delivered panel.
            final int layoutResId;
            // Worked case: type 1 fails both tests and gets the sent layout with no panel, while
            // type 3 gets the sent layout and then, below, a visible panel.
            if (type != 0 && type != 2) {
                layoutResId = R.layout.message_sent_view;
            } else {
                layoutResId = R.layout.message_incoming_view;
            }
            itemView = mInflater.inflate(layoutResId, parent, false);
            if (type == 2 || type == 3) {
                View deliveredPanel = (View) itemView.findViewById(R.id.delivered_panel);
                deliveredPanel.setVisibility(View.VISIBLE);
            }
        }

        return itemView;
    }

    static EzModeMessageListAdapter getNoAvatarMessageListAdapter(final Context ctx, final Cursor cursor,
                                                                  final ListView listView,
                                                                  final boolean useDefaultColumnsMap,
                                                                  final Pattern highlight) {
        final EzModeMessageListAdapter adapter = new EzModeMessageListAdapter(ctx, (Cursor)cursor,
            listView, useDefaultColumnsMap, highlight);
        // The inherited avatar flag is cleared only after the constructor has finished, so this
        // factory is the only shown way to get an avatar-free adapter.
        adapter.mIsAvatarVisible = false;
        return adapter;
    }
}
