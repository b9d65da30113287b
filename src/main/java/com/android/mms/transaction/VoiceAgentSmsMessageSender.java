/*
 * Queues one text SMS per destination by inserting read rows into the queued SMS folder, tagging
 * them with the sender's thread and timestamp. When there are several destinations, every inserted
 * row gets a group_id equal to the row id of the first insert. The URI of the last inserted row
 * goes into the caller's shared queue list, and a send broadcast is sent to SmsReceiver.
 */
package com.android.mms.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;

import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;

import java.util.ArrayList;

/**
 * SMS sender used by the voice agent.
 */
public class VoiceAgentSmsMessageSender extends SendMessageBase {
    private static final String TAG = "VoiceAgentSmsMessageSender";
    /**
     * Held per sender instance. After the loop it holds only the row inserted last.
     */
    private Uri mInsertedVoiceAgentSMSUri;

    public VoiceAgentSmsMessageSender(Context context, String[] dests,
            String msgText, long threadId, int phoneId) {
        super(context, dests, msgText, threadId, phoneId, false);
    }

    /**
     * Returns true after queueing and broadcasting; throws MmsException when the body is null or
     * there are no destinations.
     */
    public boolean sendMessage(long token, ArrayList<Uri> qeueList) throws MmsException {
        return queueMessage(token, qeueList);
    }

    private boolean queueMessage(long token, ArrayList<Uri> qeueList) throws MmsException {
        if ((mMessageText == null) || (mNumberOfDests == 0)) {
            // Don't try to send an empty message.
            throw new MmsException("Null message body or dest.");
        }

        // Delivery reports are requested only when the user preference is set; the default is off.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean requestDeliveryReport = prefs.getBoolean(
                "pref_key_sms_delivery_reports", false);
        long groupSMSID = 0;

        for (int i = 0; i < mNumberOfDests; i++) {
            try {
                MmsLog.v(TAG, "queueMessage mDests[i]: " + mDests[i] + " mThreadId: " + mThreadId);
                // The subscription id is looked up again for each destination from the same phone
                // id.
                int subId = TransactionHelper.getSubId(mPhoneId);
                MmsLog.d(TAG, "send SMS phone Id = " + mPhoneId + " subId : = " + subId);
                mInsertedVoiceAgentSMSUri = Telephony.Sms.addMessageToUri(subId,
                        mContext.getContentResolver(), Uri.parse("content://sms/queued"),
                        mDests[i], mMessageText, null, mTimestamp,
                        true /* read */, requestDeliveryReport, mThreadId);
                MmsLog.d(TAG, "insertedVoiceAgentSMSUri=" + mInsertedVoiceAgentSMSUri);

                // A single destination gets no group_id. Example: with three destinations where
                // the first insert becomes row 57, rows 57 and the next two all get group_id 57.
                if (mNumberOfDests>1) {
                     if (i==0) {
                         groupSMSID = Long.valueOf(mInsertedVoiceAgentSMSUri.getLastPathSegment());
                         MmsLog.d(TAG, "groupSMSID=" + groupSMSID);
                         ContentValues cv = new ContentValues();
                         cv.put("group_id", groupSMSID);
                         mContext.getContentResolver().update(mInsertedVoiceAgentSMSUri, cv,
                                 null, null);
                     } else {
                         ContentValues cv = new ContentValues();
                         cv.put("group_id", groupSMSID);
                         mContext.getContentResolver().update(mInsertedVoiceAgentSMSUri, cv,
                                 null, null);
                     }
                }
            } catch (SQLiteException e) {
                // A database error affects only this destination; the loop moves on to the next
                // one only if checkSQLiteException returns normally.
                MmsLog.e(TAG, "queueMessage SQLiteException", e);
                SqliteWrapper.checkSQLiteException(mContext, e);
            }

        }
        // The list is locked because callers share it, and the contains check keeps the same URI
        // from being added twice.
        synchronized (qeueList) {
            MmsLog.d(TAG, "qeueList=" + qeueList.toString());
            if (!qeueList.contains(mInsertedVoiceAgentSMSUri)) {
                MmsLog.d(TAG, "add mInsertedVoiceAgentSMSUri to qeueList");
                qeueList.add(mInsertedVoiceAgentSMSUri);
            }
        }

        // The broadcast is sent once for the whole batch, after every destination has been tried.
        mContext.sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE, null, mContext,
                SmsReceiver.class));
        return true;
    }
}
