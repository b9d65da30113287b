/*
 * Delivers MmsService send and download results to registered listeners. The two listener sets are
 * static and shared. Each set is guarded by synchronizing on itself, and dispatch iterates over a
 * clone taken under that lock, so listeners can be added or removed, even from inside a callback,
 * without disturbing a dispatch in progress. onMessageSent deletes the temporary outgoing PDU
 * file, records the server's status when the response matters, moves a sent message to the sent
 * box and reports the outcome. onMessageDownloaded reads and deletes the downloaded PDU file and
 * passes its bytes and the request details to every download listener.
 */
package com.android.mms.transaction.mmsservice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Sent;
import android.telephony.SmsManager;

import com.android.mms.MmsApp;
import com.android.mms.transaction.MmsSettingsProvider;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.teltario.pdu.MessageMoveHelper;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendConf;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;

/**
 * A utility class for dispatching result from MmsService to other objects that requests for the result
 */
public class MmsResultDispatcher {
    /**
     * Being a HashSet, registering the same listener twice keeps one entry, so it is notified once
     * per result.
     */
    private static final HashSet<SentListener> sentListeners = new HashSet<>();
    private static final HashSet<DownloadListener> downloadListeners = new HashSet<>();

    /**
     * Parse a send response
     *
     * @param response the raw response data
     * @return A parsed SendConf, or null if response data is null or an invalid PDU.
     */
    public static SendConf parseSendResponse(final byte[] response, final int subId) {
        // A PDU of any type other than SendConf is logged and treated like an unparseable one,
        // giving null.
        if (response != null) {
            GenericPdu pdu = new PduParser(response, MmsSettingsProvider.supportsContentDisposition()).parse();

            if (pdu == null) {
                MmsLog.e("ProcessSentMessageAction", "MmsSender: send invalid response");
            } else if (pdu instanceof SendConf) {
                return (SendConf) pdu;
            } else {
                MmsLog.e("ProcessSentMessageAction", "MmsSender: send response not SendConf");
            }
        }

        return null;
    }

    /**
     * Update the status of a sent message and move it to the sent box
     * if necessary
     */
    public static void onMessageSent(int resultCode, Uri messageUri, Bundle extras) {
        // The temporary PDU file named by content_uri is deleted whatever the result code.
        Context context = MmsApp.getInstance().getApplicationContext();
        if (extras != null) {
            Uri contentUri = (Uri) extras.get("content_uri");
            File pdu = MmsFileProvider.getFile(contentUri);
            if (pdu.exists()) {
                final long pduSize = pdu.length();
                pdu.delete();
                MmsLog.v("ProcessSentMessageAction", "ProcessSentMessageAction: Deleted temp file with outgoing MMS pdu: "
                        + contentUri);
            }
        }

        boolean responseImportant
                = extras != null && extras.getBoolean("response_important");

        HashSet<SentListener> receivers;
        synchronized (sentListeners) {
            // Listeners are called on this snapshot outside the lock, so a listener removed
            // meanwhile may still receive this result.
            receivers = (HashSet<SentListener>) sentListeners.clone();
        }

        // When extras is present, the uri comes only from updated_message_uri; messageUri is used
        // only when extras is null.
        Uri updatedMessageUri = extras != null
                ? extras.<Uri>getParcelable("updated_message_uri") : messageUri;
        // Outcomes: a server error status notifies false and returns without moving the message.
        // Success, or a response that was not examined, moves the message and notifies true with
        // the new uri. An exception while moving notifies false with the old uri, and a non-OK
        // result code notifies false.
        if (resultCode == Activity.RESULT_OK) {
            MmsLog.d("ProcessSentMessageAction", "Activity.RESULT_OK = " + responseImportant);
            // responseImportant is false whenever extras is null, so extras is non-null inside
            // this branch.
            if (responseImportant) {
                byte[] response = extras.getByteArray(SmsManager.EXTRA_MMS_DATA);
                int subId = extras.getInt("sub_id", -1);
                SendConf sendConf = parseSendResponse(response, subId);
                // A null SendConf skips the row update but not the move below, so an unreadable
                // response is still handled as a sent message.
                if (sendConf != null) {
                    // Update the status of the message in the content provider
                    ContentValues values = new ContentValues(2);
                    int respStatus = sendConf.getResponseStatus();

                    MmsLog.d("ProcessSentMessageAction", "sendReqURI = " + updatedMessageUri + ", respStatus = " + respStatus);
                    values.put(Mms.RESPONSE_STATUS, respStatus);
                    // On a non-OK server status only the status is written and the message stays
                    // where it is. On OK, the message id is written together with the status in
                    // one update.
                    if (respStatus != PduHeaders.RESPONSE_STATUS_OK) {
                        SqliteWrapper.update(context, context.getContentResolver(),
                                updatedMessageUri, values, null, null);
                        for (SentListener receiver : receivers) {
                            receiver.onSent(updatedMessageUri, false);
                        }
                        MmsLog.e("ProcessSentMessageAction", "Server returned an error code: " + respStatus);
                        return;
                    }

                    values.put(Mms.MESSAGE_ID, PduPersister.toIsoString(
                            sendConf.getMessageId()));
                    SqliteWrapper.update(context, context.getContentResolver(),
                            updatedMessageUri, values, null, null);
                }
            }
            try {
                PduPersister p = PduPersister.getPduPersister(context);

                Uri reqUri;
                // Listeners receive the uri returned by the move, not the one the message had
                // before.
                if (MessageUtils.isPrivateUri(updatedMessageUri)) {
                    reqUri = MessageMoveHelper.getInstance(context).move(updatedMessageUri, MessageUtils.AUX_SENT_URI);
                } else {
                    // Move the message out of the outbox to the sent box
                    reqUri = p.move(updatedMessageUri, Sent.CONTENT_URI);
                }
                for (SentListener receiver : receivers) {
                    receiver.onSent(reqUri, true);
                }
            } catch (Exception exception) {
                MmsLog.e("ProcessSentMessageAction", "exception = " + exception);
                for (SentListener receiver : receivers) {
                    receiver.onSent(updatedMessageUri, false);
                }
            }
        } else {
            for (SentListener receiver : receivers) {
                receiver.onSent(updatedMessageUri, false);
            }
        }
    }

    public static void addDownloadListener(DownloadListener receiver) {
        synchronized (downloadListeners) {
            downloadListeners.add(receiver);
        }
    }

    public static void addSentListener(SentListener receiver) {
        synchronized (sentListeners) {
            sentListeners.add(receiver);
        }
    }

    public static void removeDownloadListener(DownloadListener receiver) {
        synchronized (downloadListeners) {
            downloadListeners.remove(receiver);
        }
    }

    public static void removeSentListener(SentListener receiver) {
        synchronized (sentListeners) {
            sentListeners.remove(receiver);
        }
    }

    public static void onMessageDownloaded(int resultCode, Bundle extras) {
        byte[] pdu = null;

        HashSet<DownloadListener> receivers;
        synchronized (downloadListeners) {
            receivers = (HashSet<DownloadListener>) downloadListeners.clone();
        }

        // Without extras, listeners get null uris and data, false flags and size 0.
        if (extras == null) {
            for (DownloadListener receiver : receivers) {
                receiver.onDownloaded(null, null, false, null, false, 0, false);
            }
        } else {
            Uri notificationUri = (Uri) extras.get("notification_uri");
            boolean autoDownload = extras.getBoolean("auto_download");
            boolean fromNotificationTransaction = extras.getBoolean("from_notificationtransaction");
            String contentLocation = extras.getString("content_location");
            int messageSize = extras.getInt("message_size");
            // Only a successful download reads the file; on other codes pdu stays null, so
            // listeners see success false but still get the request details.
            if (resultCode == Activity.RESULT_OK) {
                Uri contentUri = (Uri) extras.get("content_uri");
                File file = MmsFileProvider.getFile(contentUri);

                try {
                    pdu = Files.toByteArray(file);
                } catch (FileNotFoundException e) {
                    MmsLog.e("ProcessSentMessageAction", "ProcessDownloadedMmsAction: MMS download file not found: "
                            + file.getAbsolutePath());
                } catch (IOException e) {
                    MmsLog.e("ProcessSentMessageAction", "ProcessDownloadedMmsAction: Error reading MMS download file: "
                            + file.getAbsolutePath(), e);
                }

                // The file is deleted after reading even if reading failed, in which case pdu is
                // null and success is reported as false.
                if (file.exists()) {
                    file.delete();
                    MmsLog.d("ProcessSentMessageAction", "ProcessDownloadedMmsAction: Deleted temp file with downloaded MMS pdu: "
                            + file.getAbsolutePath());
                }
            }

            for (DownloadListener receiver : receivers) {
                receiver.onDownloaded(pdu, notificationUri, autoDownload, contentLocation, fromNotificationTransaction, messageSize, pdu != null);
            }
        }
    }
}
