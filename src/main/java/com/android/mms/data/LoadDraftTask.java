/*
 * Loads a conversation's saved draft off the UI thread and applies it on the UI thread. The
 * background half reads the SMS draft and, only if that is empty, the MMS draft with its subject,
 * returning both as a pair. The main-thread half copies the text and subject into the
 * WorkingMessage, records where the draft was saved, and finally runs the optional callback.
 */
package com.android.mms.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ComposeUtils;
import com.android.mms.util.MmsLog;

final class LoadDraftTask extends AsyncTask<Void, Void, Pair<String, String>> {
    final WorkingMessage workingMessage;
    final Conversation conversation;
    final Runnable callback;
    final ComposeMessageActivity activity;

    LoadDraftTask(WorkingMessage message, Conversation conv,
            ComposeMessageActivity activity, Runnable callback) {
        workingMessage = message;
        conversation = conv;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns the pair (SMS text, MMS subject). The subject is non-null only when an MMS draft
     * loaded, and it may be an empty string, which lets applyDraft tell an MMS draft without a
     * subject apart from no MMS draft.
     */
    protected Pair<String, String> loadDraft(Void... params) {
        String smsDraft = workingMessage.readDraftSms(conversation);
        String mmsDraft = null;
        if (TextUtils.isEmpty(smsDraft)) {
            StringBuilder subject = new StringBuilder();
            Uri uri = WorkingMessage.readDraftMmsMessage(workingMessage.mActivity, conversation,
                    subject);
            MmsLog.verbose("WorkingMessage", "AsyncTask, uri = " + uri + "; mSendingDraftThreadId = "
                    + WorkingMessage.mSendingThreadId + "; conv.getThreadId() = "
                    + conversation.getThreadId());
            // The MMS draft is skipped when the conversation's thread id equals mSendingThreadId.
            // For example, with mSendingThreadId 12 and thread 12, nothing is loaded even if a
            // draft uri exists.
            if ((WorkingMessage.mSendingThreadId != conversation.getThreadId()) && (uri != null)) {
                if (workingMessage.loadFromUri(uri)) {
                    mmsDraft = subject.toString();
                }
            }
        }

        return new Pair<String, String>(smsDraft, mmsDraft);
    }

    /**
     * Runs on the UI thread through onPostExecute, because it changes the WorkingMessage state.
     */
    protected void applyDraft(Pair<String, String> drafts) {
        if (!TextUtils.isEmpty(drafts.first)) {
            workingMessage.mDraftSavedInSms = true;
            workingMessage.setText(drafts.first);
        } else {
            // No SMS draft: fall back to the configured default text
            if (ComposeUtils.isSignatureEnabled(workingMessage.mActivity)
                    && !ComposeUtils.isSignature(workingMessage.mActivity, drafts.first)
                    && !activity.hasInitialContent()) {
                // The signature is inserted only when it is enabled, the empty draft text is not
                // already the signature, and the activity did not start with content of its own.
                workingMessage.setText(ComposeUtils.getSignature(workingMessage.mActivity));
            }
        }
        // A non-null second value means an MMS draft was loaded, even with an empty subject; only
        // a non-empty subject is applied.
        if (drafts.second != null) {
            workingMessage.mDraftSavedInMms = true;
            if (!TextUtils.isEmpty(drafts.second)) {
                workingMessage.setSubject((CharSequence) drafts.second, false);
            }
        }
        // The callback runs last, so it sees the draft already applied.
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    protected Pair<String, String> doInBackground(Void... params) {
        return loadDraft(params);
    }

    @Override
    protected void onPostExecute(Pair<String, String> result) {
        applyDraft(result);
    }
}
