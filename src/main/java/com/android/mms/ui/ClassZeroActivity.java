package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.telephony.SmsMessage;

import com.google.android.mms.util.SqliteWrapper;
import com.teltario.message.R;

/**
 * Shows a class-zero (flash) SMS, which SmsReceiverService hands over unstored in the extras "pdu"
 * and "format". Save puts it in the inbox as read and cancel drops it; left alone, it is dismissed
 * after five minutes and put in the inbox as a new message.
 */
public class ClassZeroActivity extends Activity {
    private static final long TIMEOUT = 5 * 60 * 1000L;

    boolean confirmed;
    AlertDialog mDialog;
    SmsMessage pendingMessage;
    CharSequence pendingBody;
    private final ClassZeroHandler mHandler = new ClassZeroHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingMessage = SmsMessage.createFromPdu(getIntent().getByteArrayExtra("pdu"),
                getIntent().getStringExtra("format"));
        pendingBody = pendingMessage.getDisplayMessageBody();
        mDialog = new AlertDialog.Builder(this)
                .setTitle(pendingMessage.getDisplayOriginatingAddress())
                .setMessage(pendingBody)
                .setPositiveButton(R.string.save, new ClassZeroConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new ClassZeroCancelListener(this))
                .setCancelable(false)
                .show();
        mHandler.sendEmptyMessageDelayed(1, TIMEOUT);
    }

    void finishClassZero() {
        mHandler.removeMessages(1);
        finish();
    }

    /**
     * Stores the message, as read when the user confirmed it.
     */
    void updateClassZeroState() {
        new UriLoadTask(this).execute(new Void[0]);
    }

    Uri storeMessage(SmsMessage sms, String body) {
        return SqliteWrapper.insert(this, getContentResolver(), Inbox.CONTENT_URI, getValues(sms, body));
    }

    /**
     * Overwrites the inbox message of the same sender and protocol, or stores a new one.
     */
    Uri replaceMessage(SmsMessage sms, String body) {
        Cursor c = SqliteWrapper.query(this, getContentResolver(), Inbox.CONTENT_URI,
                new String[] { Sms._ID }, Sms.ADDRESS + " = ? AND " + Sms.PROTOCOL + " = ?",
                new String[] { sms.getDisplayOriginatingAddress(),
                        String.valueOf(sms.getProtocolIdentifier()) }, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    Uri uri = ContentUris.withAppendedId(Sms.CONTENT_URI, c.getLong(0));
                    SqliteWrapper.update(this, getContentResolver(), uri, getValues(sms, body), null, null);
                    return uri;
                }
            } finally {
                c.close();
            }
        }
        return storeMessage(sms, body);
    }

    private ContentValues getValues(SmsMessage sms, String body) {
        ContentValues values = new ContentValues();
        values.put(Inbox.ADDRESS, sms.getDisplayOriginatingAddress());
        values.put(Inbox.DATE, System.currentTimeMillis());
        values.put(Inbox.DATE_SENT, sms.getTimestampMillis());
        values.put(Inbox.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Inbox.READ, confirmed ? 1 : 0);
        values.put(Inbox.SEEN, confirmed ? 1 : 0);
        values.put(Inbox.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Inbox.SERVICE_CENTER, sms.getServiceCenterAddress());
        values.put(Inbox.BODY, body);
        return values;
    }
}
