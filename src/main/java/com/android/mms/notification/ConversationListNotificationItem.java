package com.android.mms.notification;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.teltario.message.R;

import java.util.HashSet;

/**
 * The row above the conversation list that leads into the notification group: it shows how many
 * threads the group holds, and a tap tells the registered listeners.
 */
public class ConversationListNotificationItem extends TextView implements View.OnClickListener {
    private static final HashSet<NotificationClickListener> sListeners =
            new HashSet<NotificationClickListener>();

    public ConversationListNotificationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public static void addListener(NotificationClickListener listener) {
        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    public static void removeListener(NotificationClickListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    public void refresh() {
        int count = 0;
        Cursor c = getContext().getContentResolver().query(Conversation.simpleThreadsUri,
                new String[] { "_id" }, NotificationMsgUtils.buildThreadSelection(getContext(), true),
                null, null);
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        setText(getContext().getString(R.string.notification_messages, count));
    }

    @Override
    public void onClick(View v) {
        HashSet<NotificationClickListener> listeners;
        synchronized (sListeners) {
            listeners = new HashSet<NotificationClickListener>(sListeners);
        }
        for (NotificationClickListener listener : listeners) {
            listener.onNotificationClick(v);
        }
    }
}
