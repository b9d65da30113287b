package com.android.mms.transaction;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony.Mms;

import com.android.mms.MmsConfig;
import com.android.mms.transaction.mmsservice.MmsFileProvider;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.teltario.pdu.MessageMoveHelper;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.ReadRecInd;
import com.google.android.mms.pdu.SendReq;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sends an MMS: sets the sending headers from the settings, moves the message to the outbox and
 * hands the composed PDU to SmsManager. The result comes back to TransactionService.
 */
public class MmsSendTransaction implements SendTransaction {
    private static final String TAG = "MmsSendTransaction";

    private final Context mContext;
    private final Uri mMessageUri;
    private final long mMessageSize;
    private final int mPhoneId;

    public MmsSendTransaction(Context context, Uri messageUri, long messageSize, int phoneId) {
        mContext = context;
        mMessageUri = messageUri;
        mMessageSize = messageSize;
        mPhoneId = phoneId;
    }

    public MmsSendTransaction(Context context, Uri messageUri, PduBody body, int phoneId) {
        this(context, messageUri, getSize(body), phoneId);
    }

    private static long getSize(PduBody body) {
        long size = 0;
        for (int i = 0; i < body.getPartsNum(); i++) {
            byte[] data = body.getPart(i).getData();
            size += data == null ? 0 : data.length;
        }
        return size;
    }

    @Override
    public boolean send(long token) throws MmsException {
        PduPersister persister = PduPersister.getPduPersister(mContext);
        GenericPdu pdu = persister.load(mMessageUri);
        if (pdu.getMessageType() != PduHeaders.MESSAGE_TYPE_SEND_REQ) {
            throw new MmsException("Invalid message: " + pdu.getMessageType());
        }
        SendReq sendReq = (SendReq) pdu;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        sendReq.setExpiry(prefs.getLong("pref_key_mms_expiry", MmsConfig.getMaxSendMmsExpiryTime()));
        String priority = prefs.getString("pref_key_mms_priority", MmsConfig.getMmsPriority());
        sendReq.setPriority("High".equalsIgnoreCase(priority) ? PduHeaders.PRIORITY_HIGH
                : "Low".equalsIgnoreCase(priority) ? PduHeaders.PRIORITY_LOW : PduHeaders.PRIORITY_NORMAL);
        sendReq.setDeliveryReport(prefs.getBoolean("pref_key_mms_delivery_reports",
                MmsConfig.isMmsDeliveryReports()) ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
        sendReq.setReadReport(prefs.getBoolean("pref_key_mms_read_reports",
                MmsConfig.isMmsReadReports()) ? PduHeaders.VALUE_YES : PduHeaders.VALUE_NO);
        sendReq.setDate(System.currentTimeMillis() / 1000L);
        sendReq.setMessageSize(mMessageSize);
        persister.updateHeaders(mMessageUri, sendReq);

        Uri outboxUri = MessageUtils.isPrivateUri(mMessageUri)
                ? MessageMoveHelper.getInstance(mContext).move(mMessageUri, MessageUtils.PRIVATE_MMS_OUTBOX_URI)
                : persister.move(mMessageUri, Mms.Outbox.CONTENT_URI);
        Intent sentIntent = new Intent(TransactionService.MMS_SENT_ACTION, outboxUri, mContext,
                SmsReceiver.class).putExtra("updated_message_uri", outboxUri)
                .putExtra("response_important", true);
        sendPdu(mContext, sendReq, mPhoneId, sentIntent);
        return true;
    }

    /**
     * Sends a read report for the received MMS messageId to address, over the SIM that
     * messageUri came in on; nothing waits for its result.
     */
    public static void sendReadReport(Context context, String address, String messageId,
            int status, Uri messageUri) {
        try {
            ReadRecInd readRec = new ReadRecInd(
                    new EncodedStringValue(PduHeaders.FROM_INSERT_ADDRESS_TOKEN_STR.getBytes()),
                    messageId.getBytes(), PduHeaders.CURRENT_MMS_VERSION, status,
                    new EncodedStringValue[] { new EncodedStringValue(address) });
            readRec.setDate(System.currentTimeMillis() / 1000L);
            sendPdu(context, readRec, MessageUtils.getSubId(messageUri), null);
        } catch (MmsException e) {
            MmsLog.e(TAG, "sendReadReport failed for " + messageUri, e);
        }
    }

    /**
     * Writes the composed PDU to a file of MmsFileProvider and gives it to SmsManager; the
     * sentIntent, if any, is broadcast with the result.
     */
    private static void sendPdu(Context context, GenericPdu pdu, int phoneId, Intent sentIntent)
            throws MmsException {
        byte[] data = new PduComposer(context, pdu).make();
        if (data == null) {
            throw new MmsException("Could not compose the PDU");
        }
        Uri contentUri = MmsFileProvider.buildRawMmsUri();
        try {
            FileOutputStream out = new FileOutputStream(MmsFileProvider.getFile(contentUri));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new MmsException(e);
        }
        int subId = TransactionHelper.getSubId(phoneId);
        PendingIntent sent = sentIntent == null ? null : PendingIntent.getBroadcast(context, 0,
                sentIntent.putExtra("content_uri", contentUri).putExtra("sub_id", subId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        TransactionHelper.getSmsManager(subId).sendMultimediaMessage(context, contentUri, null,
                MmsSettingsProvider.getCarrierConfig(subId), sent);
    }
}
