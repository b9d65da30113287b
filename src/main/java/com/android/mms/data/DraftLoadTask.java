/*
 * Loads a conversation's saved draft off the UI thread and applies it to a WorkingMessagePad.
 * doInBackground first reads an SMS draft body; only when that body is empty does it look for an
 * MMS draft, load it into the pad and capture its text as the subject. The resulting pair of SMS
 * text and MMS subject goes to onDraftLoaded on the UI thread. onDraftLoaded sets the pad's text,
 * subject and draft-saved flags, falls back to the signature when there is no SMS text, and last
 * runs the optional callback.
 */
package com.android.mms.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.android.mms.ui.ComposeMessageFragment;
import com.android.mms.ui.MessageUtils;

final class DraftLoadTask extends AsyncTask<Void, Void, Pair<String, String>> 
{
    final WorkingMessagePad workingPad;
    final Conversation conversation;
    final ComposeMessageFragment composeFragment;
    final Runnable onLoaded;

    DraftLoadTask(WorkingMessagePad pad, 
            Conversation conv, 
            ComposeMessageFragment fragment, 
            Runnable cb) 
    {
        workingPad = pad;
        conversation = conv; 
        composeFragment = fragment;
        onLoaded = cb;
    }

    @Override
    protected Pair<String, String> doInBackground(Void... none) 
    {
        String text = workingPad.readDraftSms(conversation);
        String subject = null;
        if (TextUtils.isEmpty(text))
        {
            StringBuilder bodyBuilder = new StringBuilder();
            Uri draftUri = WorkingMessagePad.readDraftMmsMessage(workingPad.mActivity, conversation, bodyBuilder);
            // The subject stays null unless an MMS draft row exists and loads, so onDraftLoaded
            // can treat any non-null subject, even an empty one, as proof of an MMS draft.
            if (draftUri != null && workingPad.loadFromUri(draftUri)) {
                subject = bodyBuilder.toString();
            }
        }
        return new Pair<String,String>(text, subject);
    }

    protected void onDraftLoaded(Pair<String, String> draft) 
    {
        if (!TextUtils.isEmpty(draft.first)) 
        {
            workingPad.mDraftSavedInSms = true;
            workingPad.setText(draft.first);
        } else if (MessageUtils.isSignatureEnabled(workingPad.mActivity)
                && !MessageUtils.isSignature(workingPad.mActivity, draft.first)) 
        {
            // The signature is only inserted when the composer is unmodified, so text typed while
            // the load ran is kept.
            if (!composeFragment.isModified()) {
                workingPad.setText(MessageUtils.getSignature(workingPad.mActivity));
            }
        }
        if (draft.second != null) 
        {
            workingPad.mDraftSavedInMms = true;
            if (!TextUtils.isEmpty(draft.second)) 
            {
                workingPad.setSubject(draft.second, false);
            }
        }
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    @Override
    protected void onPostExecute(Pair<String, String> draft)
    {
        onDraftLoaded(draft);
    }
}
