package com.android.mms.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.android.mms.MmsConfig;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.AppLog;
import com.android.mms.util.MmsLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds matching inbox MMS in the given threads and maps each m_id to its sender. It then posts a
 * dialog to the main thread. Each path that finds nothing posts the callback instead.
 */
final class ReadReportRunnable2 implements Runnable {
  final Context context;
  final Collection threadIds;
  final int status;
  final Runnable callback;

  ReadReportRunnable2(Runnable callback, Context context, Collection threadIds, int status) {
    this.callback = callback;
    this.context = context;
    this.threadIds = threadIds;
    this.status = status;
  }

  @Override
  public void run() {
    Long threadId;
    int cursorCounts;
    Looper mainLooper = Looper.getMainLooper();
    // A main-looper handler, so the callback and the dialog run on the UI thread whatever thread
    // runs this.
    Handler handler = new Handler(mainLooper);
    if ((MmsConfig.isEnableMmsReadReports() || MmsConfig.isGcfMode())) {
      StringBuilder selection = new StringBuilder("m_type = 132 AND read = 0 AND rr = 128");
      Map discardReportPhoneMap = new HashMap();
      if (null == this.context) {
        AppLog.log("[MessageUtils::handleReadReport] Confirm HandleReadReport context was null");
        if (null != this.callback) {
          handler.post(this.callback);
        }
      } else {
        // The context must be an Activity. Any other type throws ClassCastException here, outside
        // any catch.
        Activity activity = (Activity) this.context;
        Application app = activity.getApplication();
        if (null == app) {
          if (null != this.callback) {
            handler.post(this.callback);
          }
        } else if (null != this.threadIds) {
          int threadCounts = this.threadIds.size();
          // One cursor slot per full batch of 500, plus one. For example, 1200 ids give 3 slots
          // (500, 500 and 200), while 1000 ids give 3 slots with the last one left null.
          cursorCounts = (threadCounts / 500) + 1;
          int cursorIndex = 0;
          Cursor[] cursorArr = new Cursor[cursorCounts];
          int processedCount = 0;
          Cursor discardReportMultiCursor = null;
          StringBuilder threadIdSelection = new StringBuilder();
          StringBuilder discardReportCondition = null;
          String[] discardReportArgs = new String[threadCounts];
          AppLog.log("[MessageUtils::handleReadReport] threadCounts= " + threadCounts + ", cursorCounts= " + cursorCounts);
          for (Long longValue : (Collection<Long>) this.threadIds) {
            threadId = Long.valueOf(longValue);
            int cursorCount;
            // " OR " goes between ids within a batch, never before the first id of a new batch.
            if (processedCount > 0 && processedCount % 500 != 0) {
              threadIdSelection.append(" OR ");
            }
            threadIdSelection.append("thread_id").append("=" + Long.toString(threadId.longValue()));
            processedCount++;
            // Query each full batch of 500 thread ids separately to keep the expression tree small
            if (processedCount % 500 == 0) {
              // append changes selection itself, which is why both builders are reset after each
              // batch query.
              discardReportCondition = selection.append(" AND (" + threadIdSelection.toString() + ")");
              Cursor discardReportCursor = SqliteWrapper.query(app, app.getContentResolver(), Telephony.Mms.Inbox.CONTENT_URI,
                      new String[]{"_id", "m_id"}, discardReportCondition.toString(), null, null);
              AppLog.log("[MessageUtils::handleReadReport] Expression tree is too large maximum depth 1000 depth= " + processedCount);
              cursorCount = cursorIndex + 1;
              cursorArr[cursorIndex] = discardReportCursor;
              threadIdSelection = new StringBuilder();
              selection = new StringBuilder("m_type = 132 AND read = 0 AND rr = 128");
              cursorIndex = cursorCount;

            }
          }
          // The condition for the ids left after the last full batch. It is queried only when some
          // remain or when no full batch ran.
          discardReportCondition = selection.append(" AND (" + threadIdSelection.toString() + ")");
          if (cursorIndex != 0) {
            if (threadCounts % 500 != 0) {
              discardReportMultiCursor = SqliteWrapper.query(app, app.getContentResolver(), Telephony.Mms.Inbox.CONTENT_URI,
                      new String[]{"_id", "m_id"}, discardReportCondition.toString(), null, null);
              cursorArr[cursorIndex] = discardReportMultiCursor;
            }

            // The per-batch cursors stay in cursorArr and are closed separately in finally.
            discardReportMultiCursor = new MergeCursor(cursorArr);
          } else {
            discardReportMultiCursor = SqliteWrapper.query(app, app.getContentResolver(), Telephony.Mms.Inbox.CONTENT_URI,
                    new String[]{"_id", "m_id"}, discardReportCondition.toString(), null, null);

          }

          // This is null only when the query returned null.
          Cursor cursor = discardReportMultiCursor;
          try {
            if (cursor == null) {
              AppLog.log("[MessageUtils::handleReadReport] We have selection c's result null");
              if (null != this.callback) {
                handler.post(this.callback);
              }
            } else if (cursor.getCount() == 0) {
              if (null != this.callback) {
                handler.post(this.callback);
              }
              cursor.close();
            } else {
              while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(0));
                MmsLog.d("MessageUtils", "uri " + uri.toString());
                String m_id = cursor.getString(1);
                // The first sender lookup per m_id is kept. Repeated m_ids skip the lookup.
                if (!discardReportPhoneMap.containsKey(m_id)) {
                  discardReportPhoneMap.put(m_id, AddressUtils.getSenderAddress(this.context, uri));
                }
              }
              // On this path the callback is not posted here. The dialog runnable reaches it
              // through outer.
              handler.post(new ReadReportDialogRunnable(this, discardReportPhoneMap, app));
            }
          } catch (Exception e) {
            AppLog.error("[MessageUtils::handleReadReport] error = ", e);
          } finally {
            if (cursorArr != null) {
              // Closes every batch cursor, then the merged or single cursor. The isClosed checks
              // avoid closing one twice, including after the empty-result close above.
              for (Cursor nestedCursor : cursorArr) {
                if (

                        null != nestedCursor && !nestedCursor.isClosed()) {
                  nestedCursor.close();
                }
              }

              if (cursor != null && !cursor.isClosed()) {
                cursor.close();
              }

            }
          }


        } else {
          // A null threadIds only posts the callback.
          AppLog.log("[MessageUtils::handleReadReport] Handle read report threadId was null, maybe is delete all threads operation");
          if (null != this.callback) {
            handler.post(this.callback);
          }
        }

      }

    } else {
      // Read reports are disabled, so only the callback is posted.
      AppLog.log("[MessageUtils::handleReadReport] Handle read report:Not support Read Report config, skip handle operation");
      if (null != this.callback) {
        handler.post(this.callback);
      }
    }

  }

}
