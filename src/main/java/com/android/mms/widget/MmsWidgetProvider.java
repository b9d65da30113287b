package com.android.mms.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.widget.RemoteViews;

import com.google.android.mms.util.SqliteWrapper;
import com.teltario.message.R;

/**
 * Home-screen widget: the number of unread messages; a touch opens the conversation list.
 */
public class MmsWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mms_widget);
        views.setTextViewText(R.id.widget_unread_count, String.valueOf(
                countUnread(context, Sms.Inbox.CONTENT_URI) + countUnread(context, Mms.Inbox.CONTENT_URI)));
        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0,
                new Intent().setClassName(context, "com.android.mms.ui.ConversationList"),
                PendingIntent.FLAG_IMMUTABLE));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    private static int countUnread(Context context, Uri uri) {
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(), uri,
                new String[] { "_id" }, "read = ?", new String[] { "0" }, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
