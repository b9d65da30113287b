/*
 * Reads the address rows of a stored MMS message from the telephony provider's per-message "addr"
 * table and turns them into a decoded sender string, a deduplicated recipient contact list, or a
 * group flag. Each static method builds the same content URI from the last path segment of the
 * given message URI, then filters rows by the numeric type codes listed in its own comment. The
 * methods share no state, and each closes its cursor in a finally block whatever the outcome.
 */
package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.teltario.message.R;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;

import java.util.ArrayList;

public class AddressUtils {
    
    /**
     * Returns the decoded From address, or the hidden-sender string resource when the cursor is
     * null, has no From row, or the address is empty.
     */
    public static String getSenderAddress(Context context, Uri uri) {
        /**
         * meaning of "type": the type of the address:
         * 129: BCC; 130: CC; 137: From; 151: TO
         **/
        String address = null;

        // The message id is the last URI segment, so a message URI ending in /42 queries the Mms
        // content URI with /42/addr appended.
        String msgId = uri.getLastPathSegment();
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
        builder.appendPath(msgId).appendPath("addr");

        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), builder.build(),
                new String[] {
                        "address", "charset"
                }, "type=137", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String from = cursor.getString(0);
                    if (!TextUtils.isEmpty(from)) {
                        // The stored text is turned back into bytes and decoded with the row's own
                        // charset, so senders stored in a non-default charset come out as text.
                        byte[] bytes = PduPersister.getBytes(from);
                        int charset = cursor.getInt(1);
                        address = new EncodedStringValue(charset, bytes).getString();
                        // Returning inside the try still runs the finally block, so the cursor is
                        // closed before the address is handed back.
                        return address;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return context.getString(R.string.hidden_sender_address);
    }

    
    /**
     * Builds a list of From, To and CC contacts in cursor order, leaving out the device's own
     * number and any number already added; an empty or null cursor yields an empty list.
     */
    public static ContactList getRecipientContacts(Context context, Uri uri) {
        /**
         * meaning of "type": the type of the address: 
         * 129: BCC; 
         * 130: CC; 
         * 137: From; 
         * 151: TO
         **/

        ContactList result = new ContactList();
        TelephonyManager telephonyManager = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM line-1 number is read once, and every address row is compared against it.
        String myPhoneInSIM = telephonyManager.getLine1Number();
        MmsLog.d(AddressUtils.class.getSimpleName(), " myPhoneInSIM=" + myPhoneInSIM);

        String msgId = uri.getLastPathSegment();        
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
        builder.appendPath(msgId).appendPath("addr");

        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), builder.build(),
                new String[] {
                        "address", "charset"
                }, "type=137 OR type=151 OR type=130", null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    ArrayList<String> tmpList = new ArrayList<String>();
                    do {
                        String to = cursor.getString(0);
                        if (!TextUtils.isEmpty(to)) {
                            // Deduplication is keyed on the Contact's number rather than the raw
                            // address string, so two rows that resolve to the same number keep
                            // only the first.
                            Contact contact = Contact.get(to, false);
                            // A row matching the SIM number is skipped, so the user does not
                            // appear among the recipients.
                            if (PhoneNumberUtils.compare(contact.getNumber(),
                                    myPhoneInSIM)) {
                                MmsLog.d(AddressUtils.class.getSimpleName(),
                                        "is Me, Skip add this number to list");
                            } else if (!tmpList.contains(contact.getNumber())) {
                                result.add(contact);
                                tmpList.add(contact.getNumber());
                            }
                        }
                    } while (cursor.moveToNext());
                    // tmpList is only a local seen-set for this call and is not part of the
                    // result.
                    tmpList.clear();
                }
            } finally {
                cursor.close();
            }
        }

        MmsLog.d(AddressUtils.class.getSimpleName(), "contact List = " + result.serialize());
        return result;
    }


    
    /**
     * Returns true only when the message has more than one To or CC row; From rows are not
     * counted, and a null URI logs a warning and returns false.
     */
    public static boolean isGroupMmsMessage(Context context, Uri msgUri){
        boolean isGroup = false;        
        if (msgUri != null) {
            String msgId = msgUri.getLastPathSegment();
            Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
            builder.appendPath(msgId).appendPath("addr");            
            Cursor c = null;
            try {
                /**
                 * meaning of "type": the type of the address: 
                 * 129: BCC; 
                 * 130: CC; 
                 * 137: From; 
                 * 151: TO
                 **/
                c = SqliteWrapper.query(context, context.getContentResolver(), builder.build(),
                        new String[] { "address", "charset" }, "type=151 OR type=130",
                        null, null);
                // With one To row the count is 1 and the result stays false; two To rows, or one
                // To plus one CC, give 2 and mark the message as a group.
                if (c != null && c.getCount() > 1) {
                    isGroup = true;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            MmsLog.d(AddressUtils.class.getSimpleName(), "isGroupMmsMessage = " + isGroup);
        }else {
            MmsLog.w(AddressUtils.class.getSimpleName(), "isGroupMmsMessage uri was null");
        }
        return isGroup;
    }
}
