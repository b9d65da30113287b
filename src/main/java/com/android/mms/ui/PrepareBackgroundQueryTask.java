/*
 * Background step that picks a row filter from the fragment's intent and recipients and then
 * starts the message query on the fragment's queryHandler. The params must hold the URI, the
 * thread id and the query token, in that order, and the thread id is passed along as the query
 * cookie.
 */
package com.android.mms.ui;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class PrepareBackgroundQueryTask extends AsyncTask<Object, Void, Void>
{
  final ComposeMessageFragment fragment;

  PrepareBackgroundQueryTask(ComposeMessageFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(Object[] params)
  {
    MmsLog.debug("ComposeMessageFragment", "PrepareBackgroundQueryAsyncTask ++");
    MmsApp.getInstance().getApplicationContext();
    Uri uri = (Uri)params[0];
    // The thread id and token are parsed from their string forms, so a Long, an Integer or
    // matching text all work; text that is not a number throws NumberFormatException.
    long threadId = Long.valueOf(params[1].toString()).longValue();
    int token = Integer.valueOf(params[2].toString()).intValue();
    try
    {
      // The first matching case wins: the block list, then the spam list, then no filter when the
      // serialized recipients contain ";", and otherwise the default of rows that are neither
      // blocked nor spam.
      String selection = "block = 0 AND spam = 0";
      if (fragment.getIntent().getBooleanExtra("from_blocklist", false))
        selection = "block = 1";
      else if (fragment.getIntent().getBooleanExtra("from_spamlist", false))
        selection = "block = 0 AND spam = 1";
      else if (fragment.conversation.getRecipients().serialize().contains(";"))
        selection = null;
      fragment.queryHandler.startQuery(token, Long.valueOf(threadId), uri, MessageListAdapter.PROJECTION, selection, null, null);
    } catch (SQLiteException e) {
      SqliteWrapper.checkSQLiteException(MmsApp.getInstance().getApplicationContext(), e);
    }

    MmsLog.debug("ComposeMessageFragment", "PrepareBackgroundQueryAsyncTask --");
    return null;
  }
}
