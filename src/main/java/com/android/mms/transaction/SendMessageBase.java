package com.android.mms.transaction;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsConfig;
import com.android.mms.ReflectionUtils;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.util.SqliteWrapper;

/**
 * Sends an SMS: queues one message per destination and asks SmsReceiverService to send the
 * queue.
 */
public class SendMessageBase implements SendTransaction {
    private static final String TAG = "SendMessageBase";

    protected final Context mContext;
    protected final int mNumberOfDests;
    protected final String[] mDests;
    protected final String mMessageText;
    protected final long mThreadId;
    protected final int mPhoneId;
    protected final long mTimestamp;
    protected final boolean mIsPrivate;

    public SendMessageBase(Context context, String[] dests, String msgText, long threadId,
            int phoneId, boolean isPrivate) {
        mContext = context;
        mMessageText = msgText;
        mDests = dests;
        mNumberOfDests = dests == null ? 0 : dests.length;
        mThreadId = threadId;
        mPhoneId = phoneId;
        mTimestamp = System.currentTimeMillis();
        mIsPrivate = isPrivate;
    }

    /**
     * The messages go to the queued box of the public or the private store. With several
     * destinations they share the first message's id as group_id.
     */
    @Override
    public boolean send(long token) throws MmsException {
        if (mMessageText == null || mNumberOfDests == 0) {
            throw new MmsException("Null message body or dest.");
        }
        boolean requestDeliveryReport = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("pref_key_sms_delivery_reports", MmsConfig.isSmsDeliveryReports());
        Uri queue = Uri.withAppendedPath(mIsPrivate ? MessageUtils.PRIVATE_SMS_URI : Sms.CONTENT_URI,
                "queued");
        int subId = TransactionHelper.getSubId(mPhoneId);
        ContentValues group = null;
        for (int i = 0; i < mNumberOfDests; i++) {
            Uri uri = ReflectionUtils.addMessageToUri(subId, mContext.getContentResolver(), queue,
                    mDests[i], mMessageText, null, mTimestamp, true, requestDeliveryReport, mThreadId);
            MmsLog.v(TAG, "queued " + uri + " threadId " + mThreadId);
            if (uri != null && mNumberOfDests > 1 && MessageFeatures.isGroupIdSupported()) {
                if (group == null) {
                    group = new ContentValues(1);
                    group.put("group_id", ContentUris.parseId(uri));
                }
                SqliteWrapper.update(mContext, mContext.getContentResolver(), uri, group, null, null);
            }
        }
        mContext.sendBroadcast(new Intent(SmsReceiverService.ACTION_SEND_MESSAGE, null, mContext,
                SmsReceiver.class));
        return true;
    }
}
