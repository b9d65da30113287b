package com.android.mms.transaction;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.provider.Telephony.Threads;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.android.mms.MessageFeatures;
import com.android.mms.ReflectionUtils;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.android.mms.util.UnreadBadgeUtils;
import com.android.mms.widget.WidgetUpdater;
import com.google.android.mms.util.SqliteWrapper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Sends the queued SMS one at a time (the next one when the platform reports the previous one
 * sent), records sent and delivery results, and stores received SMS in the inbox.
 */
public class SmsReceiverService extends IntentService {
    private static final String TAG = "SmsReceiverService";
    public static final String ACTION_SEND_MESSAGE = "com.android.mms.transaction.SEND_MESSAGE";
    static final String ACTION_SEND_INACTIVE_MESSAGE =
            "com.android.mms.transaction.SEND_INACTIVE_MESSAGE";
    static final String MESSAGE_SENT_ACTION = "com.android.mms.transaction.MESSAGE_SENT";
    static final String MESSAGE_STATUS_RECEIVED_ACTION =
            "com.android.mms.transaction.MESSAGE_STATUS_RECEIVED";
    private static final String[] BASE_PROJECTION = { Sms._ID, Sms.ADDRESS, Sms.BODY, Sms.STATUS };

    /**
     * True while the messages left in the outbox at start are put back into the queue.
     */
    public static boolean sIsInitialized;
    /**
     * While a backup is restored, received SMS wait here; the restore starts them afterwards.
     */
    public static boolean isRestoringMessages;
    public static final HashSet<Intent> pendingReceivedMessages = new HashSet<Intent>();
    private static String[] sSendProjection = BASE_PROJECTION;

    private boolean mSending;

    public SmsReceiverService() {
        super(TAG);
    }

    /**
     * The SIM of a queued message is read from its sub_id where the provider has that column.
     */
    public static void initProjections() {
        if (MessageFeatures.isSubIdSupported()) {
            sSendProjection = new String[] { Sms._ID, Sms.ADDRESS, Sms.BODY, Sms.STATUS, "sub_id" };
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        MmsLog.v(TAG, "onHandleIntent " + action);
        if (MESSAGE_SENT_ACTION.equals(action)) {
            handleSmsSent(intent, intent.getIntExtra("result", Activity.RESULT_CANCELED));
        } else if (MESSAGE_STATUS_RECEIVED_ACTION.equals(action)) {
            handleStatusReport(intent);
        } else if (Sms.Intents.SMS_DELIVER_ACTION.equals(action)) {
            if (isRestoringMessages) {
                pendingReceivedMessages.add(intent);
            } else {
                handleSmsReceived(intent);
            }
        } else if (ACTION_SEND_INACTIVE_MESSAGE.equals(action)) {
            sIsInitialized = true;
            ContentValues values = new ContentValues(1);
            values.put(Sms.TYPE, Sms.MESSAGE_TYPE_QUEUED);
            for (Uri store : getStores()) {
                SqliteWrapper.update(this, getContentResolver(), store, values, Sms.TYPE + " = ?",
                        new String[] { String.valueOf(Sms.MESSAGE_TYPE_OUTBOX) });
            }
            sIsInitialized = false;
            sendFirstQueuedMessage();
        } else if (ACTION_SEND_MESSAGE.equals(action)) {
            sendFirstQueuedMessage();
        }
    }

    private static Uri[] getStores() {
        return new Uri[] { Sms.CONTENT_URI, MessageUtils.PRIVATE_SMS_URI };
    }

    /**
     * Moves the oldest queued message to the outbox and hands it to SmsManager, in parts when it
     * is too long for one SMS.
     */
    private void sendFirstQueuedMessage() {
        if (mSending) {
            return;
        }
        for (Uri store : getStores()) {
            Cursor c = SqliteWrapper.query(this, getContentResolver(), store, sSendProjection,
                    Sms.TYPE + " = ?", new String[] { String.valueOf(Sms.MESSAGE_TYPE_QUEUED) },
                    Sms.DATE + " ASC");
            if (c == null) {
                continue;
            }
            try {
                if (c.moveToFirst()) {
                    Uri uri = ContentUris.withAppendedId(store, c.getLong(0));
                    int subId = c.getColumnCount() > 4 ? c.getInt(4)
                            : SmsManager.getDefaultSmsSubscriptionId();
                    Sms.moveMessageToFolder(this, uri, Sms.MESSAGE_TYPE_OUTBOX, 0);
                    mSending = true;
                    send(subId, uri, c.getString(1), c.getString(2),
                            c.getInt(3) == Sms.STATUS_PENDING);
                    return;
                }
            } finally {
                c.close();
            }
        }
    }

    private void send(int subId, Uri uri, String address, String body, boolean deliveryReport) {
        SmsManager manager = TransactionHelper.getSmsManager(subId);
        // the parts are cut by the manager of the sending SIM, whose format sets their size
        ArrayList<String> parts = SmsManager.getSmsManagerForSubscriptionId(subId).divideMessage(body);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        for (int i = 0; i < parts.size(); i++) {
            boolean last = i == parts.size() - 1;
            sentIntents.add(PendingIntent.getBroadcast(this, i,
                    new Intent(MESSAGE_SENT_ACTION, uri, this, SmsReceiver.class)
                            .putExtra("SendNextMsg", last), flags));
            deliveryIntents.add(deliveryReport && last ? PendingIntent.getBroadcast(this, 0,
                    new Intent(MESSAGE_STATUS_RECEIVED_ACTION, uri, this, SmsReceiver.class), flags)
                    : null);
        }
        MmsLog.d(TAG, "send " + uri + " in " + parts.size() + " part(s)");
        if (parts.size() > 1) {
            manager.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
        } else {
            manager.sendTextMessage(address, null, body, sentIntents.get(0), deliveryIntents.get(0));
        }
    }

    private void handleSmsSent(Intent intent, int result) {
        Uri uri = intent.getData();
        if (result == Activity.RESULT_OK) {
            Sms.moveMessageToFolder(this, uri, Sms.MESSAGE_TYPE_SENT, 0);
        } else {
            MmsLog.w(TAG, "sending " + uri + " failed: " + result);
            Sms.moveMessageToFolder(this, uri, Sms.MESSAGE_TYPE_FAILED,
                    intent.getIntExtra("errorCode", result));
            TransactionHelper.notifySendFailed(this, true);
        }
        if (intent.getBooleanExtra("SendNextMsg", false)) {
            mSending = false;
            sendFirstQueuedMessage();
        }
    }

    /**
     * Records the status of a delivery report: complete, pending or failed.
     */
    private void handleStatusReport(Intent intent) {
        SmsMessage report = SmsMessage.createFromPdu(intent.getByteArrayExtra("pdu"),
                intent.getStringExtra("format"));
        if (report == null) {
            return;
        }
        int status = report.getStatus();
        ContentValues values = new ContentValues(1);
        values.put(Sms.STATUS, status >= Sms.STATUS_FAILED ? Sms.STATUS_FAILED
                : status >= Sms.STATUS_PENDING ? Sms.STATUS_PENDING : Sms.STATUS_COMPLETE);
        SqliteWrapper.update(this, getContentResolver(), intent.getData(), values, null, null);
    }

    /**
     * Stores the SMS in the inbox of the sender's thread (a replace message overwrites the one it
     * replaces) and notifies. A class-zero message is only shown.
     */
    private void handleSmsReceived(Intent intent) {
        SmsMessage[] msgs = Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null || msgs.length == 0 || msgs[0] == null) {
            return;
        }
        SmsMessage sms = msgs[0];
        String address = sms.getDisplayOriginatingAddress();
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : msgs) {
            body.append(part.getDisplayMessageBody());
        }
        if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            Intent show = new Intent().setClassName(this, "com.android.mms.ui.ClassZeroActivity")
                    .putExtra("pdu", sms.getPdu())
                    .putExtra("format", intent.getStringExtra("format"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(show);
            TransactionHelper.showNotification(this, TransactionHelper.CLASS_ZERO_NOTIFICATION_ID,
                    address, body.toString(), show, true);
            return;
        }
        long threadId = Threads.getOrCreateThreadId(this, address);
        ContentValues values = new ContentValues();
        values.put(Inbox.ADDRESS, address);
        values.put(Inbox.DATE, System.currentTimeMillis());
        values.put(Inbox.DATE_SENT, sms.getTimestampMillis());
        values.put(Inbox.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Inbox.READ, 0);
        values.put(Inbox.SEEN, 0);
        if (sms.getPseudoSubject().length() > 0) {
            values.put(Inbox.SUBJECT, sms.getPseudoSubject());
        }
        values.put(Inbox.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Inbox.SERVICE_CENTER, sms.getServiceCenterAddress());
        values.put(Inbox.BODY, body.toString().replace('\f', '\n'));
        values.put(Inbox.THREAD_ID, threadId);
        int subId = ReflectionUtils.getSubId(sms);
        if (MessageFeatures.isSubIdSupported()) {
            values.put("sub_id", subId);
        }
        if (MessageFeatures.isPhoneIdSupported()) {
            values.put("phone_id", ReflectionUtils.getPhoneId(subId));
        }
        Uri uri = null;
        if (sms.isReplace()) {
            Cursor c = SqliteWrapper.query(this, getContentResolver(), Inbox.CONTENT_URI,
                    new String[] { Sms._ID }, Sms.ADDRESS + " = ? AND " + Sms.PROTOCOL + " = ?",
                    new String[] { address, String.valueOf(sms.getProtocolIdentifier()) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    uri = ContentUris.withAppendedId(Sms.CONTENT_URI, c.getLong(0));
                    SqliteWrapper.update(this, getContentResolver(), uri, values, null, null);
                }
                c.close();
            }
        }
        if (uri == null) {
            uri = SqliteWrapper.insert(this, getContentResolver(), Inbox.CONTENT_URI, values);
        }
        MmsLog.d(TAG, "received " + uri + " threadId " + threadId);
        if (uri != null) {
            TransactionHelper.blockingUpdateNewMessageIndicator(this, threadId, false, true);
            UnreadBadgeUtils.updateBadge(this, false, true);
            WidgetUpdater.update(this);
        }
    }
}
