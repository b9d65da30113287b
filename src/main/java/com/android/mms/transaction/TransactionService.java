package com.android.mms.transaction;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;

import com.android.mms.MmsConfig;
import com.android.mms.transaction.mmsservice.DownloadListener;
import com.android.mms.transaction.mmsservice.MmsFileProvider;
import com.android.mms.transaction.mmsservice.MmsResultDispatcher;
import com.android.mms.transaction.mmsservice.SentListener;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsDownloadManager;
import com.android.mms.util.MmsLog;
import com.android.mms.widget.WidgetUpdater;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.util.SqliteWrapper;

/**
 * The MMS side: stores the notification indications that WAP push delivers, downloads MMS
 * (on request, or by itself where auto-retrieve is on) through SmsManager and stores what was
 * downloaded, and takes the results of sent MMS.
 */
public class TransactionService extends IntentService implements SentListener, DownloadListener {
    private static final String TAG = "TransactionService";
    static final String ACTION_ENABLE_AUTO_RETRIEVE = "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE";
    static final String MMS_SENT_ACTION = "com.android.mms.transaction.MMS_SENT";
    static final String MMS_DOWNLOADED_ACTION = "com.android.mms.transaction.MMS_DOWNLOADED";
    // download states of a notification indication (the "st" column)
    private static final int STATE_UNSTARTED = 128;
    private static final int STATE_DOWNLOADING = 129;
    private static final int STATE_PERMANENT_FAILURE = 135;

    public TransactionService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MmsResultDispatcher.addSentListener(this);
        MmsResultDispatcher.addDownloadListener(this);
    }

    @Override
    public void onDestroy() {
        MmsResultDispatcher.removeSentListener(this);
        MmsResultDispatcher.removeDownloadListener(this);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        int result = intent.getIntExtra("result", Activity.RESULT_CANCELED);
        MmsLog.v(TAG, "onHandleIntent " + action);
        if (MMS_SENT_ACTION.equals(action)) {
            MmsResultDispatcher.onMessageSent(result, intent.getData(), intent.getExtras());
        } else if (MMS_DOWNLOADED_ACTION.equals(action)) {
            MmsResultDispatcher.onMessageDownloaded(result, intent.getExtras());
        } else if (Sms.Intents.WAP_PUSH_DELIVER_ACTION.equals(action)) {
            handlePush(intent);
        } else if (intent.getStringExtra("uri") != null) {
            download(Uri.parse(intent.getStringExtra("uri")), intent.getIntExtra("phone_id", 0), false);
        } else if (ACTION_ENABLE_AUTO_RETRIEVE.equals(action)) {
            downloadPending();
        }
    }

    /**
     * SI and SL pushes go to WapPushMessage; an MMS notification indication is stored in the
     * inbox and downloaded at once where auto-retrieve is on.
     */
    private void handlePush(Intent intent) {
        byte[] data = intent.getByteArrayExtra("data");
        String type = intent.getType();
        if ("application/vnd.wap.sic".equals(type)) {
            WapPushMessage.getInstance(this).handleSIMessage(this, intent.getIntExtra("pduType", 0),
                    intent.getIntExtra("transactionId", 0), type, data,
                    Sms.Intents.getMessagesFromIntent(intent));
            return;
        }
        if ("application/vnd.wap.slc".equals(type)) {
            WapPushMessage.getInstance(this).handleSLMessage(this, data, type);
            return;
        }
        GenericPdu pdu = new PduParser(data, MmsSettingsProvider.supportsContentDisposition()).parse();
        if (!(pdu instanceof NotificationInd)) {
            MmsLog.w(TAG, "push not handled: " + (pdu == null ? null : pdu.getMessageType()));
            return;
        }
        int phoneId = intent.getIntExtra("phone", 0);
        try {
            Uri uri = PduPersister.getPduPersister(this).persist(pdu, Mms.Inbox.CONTENT_URI, true,
                    MmsConfig.isGroupMmsEnabled(), null);
            ContentValues values = MessageUtils.setSubId(new ContentValues(2), phoneId);
            if (values != null && values.size() > 0) {
                SqliteWrapper.update(this, getContentResolver(), uri, values, null, null);
            }
            if (MmsDownloadManager.getInstance().isAutoDownloadEnabled(phoneId)) {
                download(uri, phoneId, true);
            } else {
                MmsDownloadManager.getInstance().updateDownloadStatus(uri, STATE_UNSTARTED);
                TransactionHelper.blockingUpdateNewMessageIndicator(this,
                        TransactionHelper.getThreadId(this, uri), false, true);
            }
        } catch (MmsException e) {
            MmsLog.e(TAG, "could not store the MMS notification", e);
        }
    }

    /**
     * Downloads the notification indications not being downloaded whose SIM has auto-retrieve
     * on.
     */
    private void downloadPending() {
        Cursor c = SqliteWrapper.query(this, getContentResolver(), Mms.Inbox.CONTENT_URI,
                new String[] { Mms._ID }, Mms.MESSAGE_TYPE + " = ? AND (" + Mms.STATUS
                        + " IS NULL OR " + Mms.STATUS + " <> ?)",
                new String[] { String.valueOf(PduHeaders.MESSAGE_TYPE_NOTIFICATION_IND),
                        String.valueOf(STATE_DOWNLOADING) }, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(Mms.CONTENT_URI, c.getLong(0));
                int phoneId = MessageUtils.isMultiSimEnabled() ? MessageUtils.getSubId(uri) : 0;
                if (MmsDownloadManager.getInstance().isAutoDownloadEnabled(phoneId)) {
                    download(uri, phoneId, true);
                }
            }
        } finally {
            c.close();
        }
    }

    private void download(Uri uri, int phoneId, boolean autoDownload) {
        try {
            NotificationInd ind = (NotificationInd) PduPersister.getPduPersister(this).load(uri);
            MmsDownloadManager.getInstance().updateDownloadStatus(uri, STATE_DOWNLOADING);
            String location = new String(ind.getContentLocation());
            int subId = TransactionHelper.getSubId(phoneId);
            Uri contentUri = MmsFileProvider.buildRawMmsUri();
            Intent downloaded = new Intent(MMS_DOWNLOADED_ACTION, uri, this, SmsReceiver.class)
                    .putExtra("notification_uri", uri)
                    .putExtra("content_uri", contentUri)
                    .putExtra("auto_download", autoDownload)
                    .putExtra("content_location", location)
                    .putExtra("message_size", (int) ind.getMessageSize());
            TransactionHelper.getSmsManager(subId).downloadMultimediaMessage(this, location,
                    contentUri, MmsSettingsProvider.getCarrierConfig(subId),
                    PendingIntent.getBroadcast(this, 0, downloaded,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        } catch (MmsException e) {
            MmsLog.e(TAG, "could not download " + uri, e);
        }
    }

    /**
     * Stores the downloaded MMS in the inbox in place of its notification indication.
     */
    @Override
    public void onDownloaded(byte[] pdu, Uri notificationUri, boolean autoDownload,
            String contentLocation, boolean fromNotificationTransaction, int messageSize,
            boolean success) {
        if (notificationUri == null) {
            return;
        }
        GenericPdu retrieved = success
                ? new PduParser(pdu, MmsSettingsProvider.supportsContentDisposition()).parse() : null;
        if (!(retrieved instanceof RetrieveConf)) {
            MmsDownloadManager.getInstance().updateDownloadStatus(notificationUri, STATE_PERMANENT_FAILURE);
            TransactionHelper.notifyDownloadFailed(this, notificationUri);
            return;
        }
        try {
            Uri msgUri = PduPersister.getPduPersister(this).persist(retrieved, Mms.Inbox.CONTENT_URI,
                    true, MmsConfig.isGroupMmsEnabled(), null);
            ContentValues values = new ContentValues(2);
            values.put(Mms.DATE, System.currentTimeMillis() / 1000L);
            values.put(Mms.CONTENT_LOCATION, contentLocation);
            SqliteWrapper.update(this, getContentResolver(), msgUri, values, null, null);
            SqliteWrapper.delete(this, getContentResolver(), notificationUri, null, null);
            TransactionHelper.blockingUpdateNewMessageIndicator(this,
                    TransactionHelper.getThreadId(this, msgUri), false, true);
            WidgetUpdater.update(this);
        } catch (MmsException e) {
            MmsLog.e(TAG, "could not store the downloaded MMS", e);
        }
    }

    /**
     * A failed MMS stays in the outbox, marked with a permanent error.
     */
    @Override
    public void onSent(Uri messageUri, boolean success) {
        if (!success && messageUri != null) {
            ContentValues values = new ContentValues(1);
            values.put(MmsSms.PendingMessages.ERROR_TYPE, MmsSms.ERR_TYPE_GENERIC_PERMANENT);
            SqliteWrapper.update(this, getContentResolver(), MessageUtils.isPrivateUri(messageUri)
                    ? MessageUtils.PRIVATE_PENDING_MMS_URI : MmsSms.PendingMessages.CONTENT_URI,
                    values, MmsSms.PendingMessages.MSG_ID + " = ?",
                    new String[] { String.valueOf(ContentUris.parseId(messageUri)) });
            TransactionHelper.notifySendFailed(this, true);
        }
        WidgetUpdater.update(this);
    }
}
