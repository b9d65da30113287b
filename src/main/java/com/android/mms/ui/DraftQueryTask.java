package com.android.mms.ui;

import android.os.AsyncTask;
import android.provider.Telephony;

/**
 * params are the conversation URI, the thread id and the query token, like PrepareQueryTask.
 * Asks for the thread's SMS draft; ComposeMessageHolder records whether there is one.
 */
class DraftQueryTask extends AsyncTask<Object, Void, Void> {
    final ComposeMessageActivity activity;

    DraftQueryTask(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Object... params) {
        String threadId = params[1].toString();
        int token = Integer.valueOf(params[2].toString());
        activity.queryHandler.startQuery(token, null, Telephony.Sms.Draft.CONTENT_URI,
                new String[] {Telephony.Sms._ID}, Telephony.Sms.THREAD_ID + "=?",
                new String[] {threadId}, null);
        return null;
    }
}
