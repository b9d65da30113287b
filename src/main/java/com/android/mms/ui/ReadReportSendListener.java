/*
 * Sends MMS read reports when the user confirms the read report dialog. For each message id and
 * sender address in the parent's map, it finds the matching inbox message, sends a report unless
 * the address is the hidden-sender placeholder, and marks the message read. It then runs the
 * caller's callback and dismisses the dialog; for status 128 it also clears the flag that records
 * the dialog as shown.
 */
package com.android.mms.ui;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;

import com.android.mms.transaction.MmsSendTransaction;
import com.android.mms.util.AddressUtils;
import com.android.mms.util.AppLog;
import com.teltario.message.R;

import java.util.Map;

class ReadReportSendListener implements DialogInterface.OnClickListener {
    final ReadReportDialogRunnable parent;

    ReadReportSendListener(ReadReportDialogRunnable passed) {
       parent = passed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       // Map keys are message ids and values are sender addresses, and each entry gets its own
       // query and cursor.
       for(Map.Entry<String,String> entry : parent.map.entrySet()){
           String address = entry.getValue();
           String messageId = entry.getKey();
           AppLog.debug("[MessageUtils::handleReadReport] from:" + address + " msgID:" + messageId);
           String[] projection = { "_id", "m_id" };
           // Matches an inbox message by m_id, with m_type 132 and rr 128. With no match the entry
           // is skipped and nothing is marked read.
           String selection = "m_type = 132 AND rr = 128 AND m_id = ?";
           Cursor c = SqliteWrapper.query(parent.application, parent.application.getContentResolver(),
                   Telephony.Mms.Inbox.CONTENT_URI, projection, selection, new String[] { messageId }, null);
           try {
               AppLog.debug("[MessageUtils::handleReadReport] c Count:" + c.getCount());
               // Only the first matching row is used, through its _id appended to the inbox URI.
               if(c.moveToFirst()) {
                   Uri uri = ContentUris.withAppendedId(Telephony.Mms.Inbox.CONTENT_URI,
                           c.getLong(c.getColumnIndex("_id")));

                   AppLog.debug("[MessageUtils::handleReadReport] messageUri:" + uri.toString() +
                   " Mms._id=" + c.getLong(c.getColumnIndex("_id")) +
                   " Mms.FROM=" + AddressUtils.getSenderAddress(parent.outer.context, uri));

                   ContentValues values = new ContentValues();
                   // No read report is sent to a hidden sender address
                   if (!parent.application.getString(R.string.hidden_sender_address).equals(address)) {
                       MmsSendTransaction.sendReadReport(parent.application, address, messageId, parent.outer.status, uri);
                   } else {
                       AppLog.warn("[MessageUtils::handleReadReport] The address was a hidden sender address, we don't send ReadRec");
                       // Reads the sender again from the stored message, and sends a report only
                       // if that address also differs from the hidden placeholder.
                       AppLog.warn("[MessageUtils::handleReadReport] Try query again!");
                       // Look up the sender address once more from the message uri
                       if (!parent.application.getString(R.string.hidden_sender_address).equals(AddressUtils.getSenderAddress(parent.application, uri))) {
                           MmsSendTransaction.sendReadReport(parent.application, AddressUtils.getSenderAddress(parent.application, uri), messageId, parent.outer.status, uri);
                       } else {
                           AppLog.warn("[MessageUtils::handleReadReport] The address still was a hidden sender address, we don't send ReadRec");
                       }
                   }
                   // Marks the found message read whether or not a report was sent.
                   values.put("read", "1");
                   SqliteWrapper.update(parent.application, parent.application.getContentResolver(), uri, values, null, null);
               }
               // Closed here on the normal path; the finally check covers a path where an
               // exception skipped this line.
               c.close();
           } catch (Exception e) {
               // An error on one entry is printed, and the loop moves on to the next entry.
               e.printStackTrace();
           } finally {
               if (!c.isClosed()) c.close();
           }
       }
       // The callback runs once, after all entries and before the dialog is dismissed.
       if (parent.outer.callback != null) {
           parent.outer.callback.run();
       }
       dialog.dismiss();
       // 128: read status "read"
       if (parent.outer.status == 128) {
           // Clears the shared flag so the read report dialog can be shown again; any other status
           // leaves it as it was.
           MessageUtils.setReadReportDialogShown(false);
       }
   }
}
