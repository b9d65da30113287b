/*
 * Turns a request intent into a task scheduled with DoItLater, and does nothing when DoItLater is
 * unsupported. Before scheduling, it cancels the given notification and fires an optional delete
 * PendingIntent. It then copies the sender name, joined phone numbers, body, task type, received
 * time and image flag into a new intent under DoItLater's extra keys. When a sender contact ID is
 * given, it adds the contact photo, the lookup URI and an importance mark for starred or VIP-group
 * contacts. It always adds a callback intent that reopens the message view for those numbers, and
 * IntentService runs onHandleIntent on its worker thread, one intent at a time.
 */
package com.android.mms.util;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.mms.transaction.TransactionHelper;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DoItLaterService extends IntentService {

    /**
     * The string names the IntentService worker thread.
     */
    public DoItLaterService() {
        super("com.android.mms.util.DoItLaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Everything, including cancelling the notification and sending the delete intent, sits
        // inside this check, so an unsupported device gets no side effects at all.
        if (DoItLater.isSupported(this)) {
            // Cancelling happens only when the ID extra is present, so a missing extra never
            // cancels notification 0.
            if (intent.hasExtra("com.android.mms.util.DoItLaterService.EXTRA_INT_NOTIFICATION_ID")) {
                int nNotificationId = intent.getIntExtra(
                        "com.android.mms.util.DoItLaterService.EXTRA_INT_NOTIFICATION_ID", 0);
                TransactionHelper.cancelNotification(this, nNotificationId);
            }

            if (intent.hasExtra("com.android.mms.util.DoItLaterService.EXTRA_PENDING_INTENT_DELETE_INTENT")) {
                Parcelable parcelable = intent.getParcelableExtra(
                        "com.android.mms.util.DoItLaterService.EXTRA_PENDING_INTENT_DELETE_INTENT");
                // The instanceof test also rejects null, so any other parcel type is skipped
                // silently; a cancelled PendingIntent is only logged, and scheduling still goes
                // on.
                if (parcelable != null && parcelable instanceof PendingIntent) {
                    PendingIntent pIntent = (PendingIntent) parcelable;
                    try {
                        pIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        MmsLog.error("DoItLaterService", "CanceledException", e);
                    }
                }
            }

            // Collects only DoItLater extras and is handed to scheduleLater at the end.
            Intent l_intent = new Intent();

            // extra_later_title
            if (intent.hasExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_SENDER_NAME")) {
                String strSenderName = intent.getStringExtra(
                        "com.android.mms.util.DoItLaterService.EXTRA_STRING_SENDER_NAME");
                l_intent.putExtra("extra_later_title", strSenderName);
            }

            // extra_later_subtitle
            ArrayList<String> lstPhoneNumbers = intent
                    .getStringArrayListExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_ARRAY_LIST_PHONE_NUMBERS");
            String[] arrPhoneNumbers = lstPhoneNumbers.toArray(new String[0]);
            // The same array is joined with ", " here for display and with ";" for the callback
            // address below, e.g. [a, b] gives "a, b" and "a;b".
            String strPhoneNumbers = TextUtils.join(", ", arrPhoneNumbers);
            l_intent.putExtra("extra_later_subtitle", strPhoneNumbers);

            // extra_later_description
            String strMessageBody = intent.getStringExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_CONTENT");
            // A missing body is stored as an empty description instead of being left out.
            l_intent.putExtra("extra_later_description", strMessageBody == null ? "" : strMessageBody);

            // extra_later_task_type
            int nTaskTypeId = intent.getIntExtra("com.android.mms.util.DoItLaterService.EXTRA_INT_TASK_TYPE", 2);
            l_intent.putExtra("extra_later_task_type", nTaskTypeId);

            // extra_later_time
            long lReceivedTime = intent.getLongExtra("com.android.mms.util.DoItLaterService.EXTRA_LONG_RECEIVED_TIME",
                    System.currentTimeMillis());
            l_intent.putExtra("extra_later_time", lReceivedTime);

            // The image-saved flag defaults to false when absent.
            boolean isIamgeSaved = intent.getBooleanExtra(
                    "com.android.mms.util.DoItLaterService.EXTRA_BOOLEAN_IS_IMAGE_SAVED_IN_DO_IT_LATER", false);
            l_intent.putExtra("extra_boolean_issaveimage", isIamgeSaved);

            // extra_later_data1 and extra_later_importance
            if (intent.hasExtra("com.android.mms.util.DoItLaterService.EXTRA_LONG_SENDER_CONTACT_ID")) {
                long lContactId = intent.getLongExtra(
                        "com.android.mms.util.DoItLaterService.EXTRA_LONG_SENDER_CONTACT_ID", -1);
                ContentResolver cr = getContentResolver();

                // This contact URI serves both the photo read and the lookup-URI query below.
                Uri ctUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, lContactId);

                // the default picture is only used when opening the contact photo fails
                InputStream is = null;
                // preferHighres is true; when the contact has no photo the call returns null
                // without an exception, so no image extra is added in that case.
                try {
                    is = ContactsContract.Contacts.openContactPhotoInputStream(cr, ctUri, true);
                } catch (Exception e) {
                    MmsLog.error("DoItLaterService", "Contacts.openContactPhotoInputStream Exception = " + e);
                    try {
                        is = getResources().openRawResource(R.drawable.asus_message_ep_phone_default_pic_s_n);
                    } catch (Exception error) {
                        is = null;
                        MmsLog.error("DoItLaterService", "getResources().openRawResource Exception = " + error);
                    }
                } finally {
                    // Whichever stream was opened is read in 1024-byte chunks into memory; a read
                    // error leaves photo null so the image extra is skipped, and both streams are
                    // closed either way.
                    if (null != is) {
                        ByteArrayOutputStream temp = new ByteArrayOutputStream();
                        int ch;
                        byte[] photo = null;
                        try {
                            byte[] data = new byte[1024];
                            while ((ch = is.read(data)) != -1) {
                                temp.write(data, 0, ch);
                            }
                            photo = temp.toByteArray();
                        } catch (IOException e) {
                            MmsLog.error("DoItLaterService", "IOException", e);
                        }

                        try {
                            temp.close();
                        } catch (IOException e) {
                            MmsLog.error("DoItLaterService", "IOException", e);
                        }

                        try {
                            is.close();
                        } catch (IOException e) {
                            MmsLog.error("DoItLaterService", "IOException", e);
                        }
                        if (photo != null) {
                            l_intent.putExtra("extra_later_image", photo);
                        }
                    }
                }

                // When no lookup URI is found, neither the importance extra nor data1 is set.
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(cr, ctUri);
                String[] COLUMNS = new String[] {
                        "name_raw_contact_id",
                        "starred"
                };

                if (lookupUri != null) {
                    // Reads the name raw contact ID, needed for the group membership check, and
                    // the starred flag.
                    Cursor cursor = cr.query(lookupUri, COLUMNS, null, null, null);

                    /* check if contact is vip */
                    boolean isVip = false;
                    long rawContactId = -1;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int indexRawContactId = cursor.getColumnIndex("name_raw_contact_id");
                            int indexStarred = cursor.getColumnIndex("starred");
                            rawContactId = cursor.getLong(indexRawContactId);
                            // Starred value 1 makes the contact VIP straight away and skips the
                            // group lookup.
                            isVip = cursor.getInt(indexStarred) == 1;
                            if (!isVip) { // maybe it is member of group VIP, too
                                // The group lookup first finds the ID of the group whose system_id
                                // is VIP. It then counts data rows with the group-membership MIME
                                // type, that group ID in data2 and this raw contact ID, and any
                                // matching row makes the contact VIP.
                                Uri groupsUri = Uri.parse("content://com.android.contacts/asus_global_groups");
                                String[] GROUP_COLUMNS = new String[] { "_id" };
                                String[] selectionArgs =  new String[] {String.valueOf("VIP")};

                                Cursor groupCursor = null;
                                Cursor membershipCursor = null;
                                try {
                                    groupCursor = cr.query(groupsUri, GROUP_COLUMNS, "system_id=?", selectionArgs, null);
                                    String arg = null;
                                    if (groupCursor != null) {
                                        if (groupCursor.moveToFirst()) {
                                            int indexofID = groupCursor
                                                    .getColumnIndex(android.provider.BaseColumns._ID);
                                            if (indexofID != -1) {
                                                long groupId = groupCursor.getLong(indexofID);
                                                arg = String.valueOf(groupId);

                                                String[] arrColumnArgs = {
                                                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                                                        arg,
                                                        String.valueOf(rawContactId)
                                                    };
                                                membershipCursor= cr.query(
                                                    ContactsContract.Data.CONTENT_URI,
                                                    null,
                                                    "(mimetype=?) AND (data2=?) AND (raw_contact_id=?)",
                                                    arrColumnArgs,
                                                    null);
                                                if (membershipCursor != null) {
                                                    if (membershipCursor.getCount() > 0) {
                                                        isVip = true;
                                                    }
                                                    membershipCursor.close();
                                                }
                                            }
                                        }
                                        groupCursor.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (groupCursor != null && !groupCursor.isClosed()) {
                                        groupCursor.close();
                                    }
                                    if (membershipCursor != null && !membershipCursor.isClosed()) {
                                        membershipCursor.close();
                                    }
                                }
                            }

                            if (isVip) { // mark VIP contacts as important
                                l_intent.putExtra("extra_later_importance", 2);
                            }
                        }
                        cursor.close();
                    }
                    // data1 carries the lookup URI whenever one was found, even if the contact
                    // query returned no row.
                    l_intent.putExtra("extra_later_data1", lookupUri.toString());
                }
            }

            // extra_later_callback
            Intent cbIntent = new Intent(Intent.ACTION_VIEW);
            cbIntent.setType("vnd.android-dir/mms-sms");
            String strAddresses = TextUtils.join(";", arrPhoneNumbers);
            cbIntent.putExtra("address", strAddresses);
            cbIntent.putExtra("com.android.mms.ui.ConversationList.EXTRA_BOOLEAN_IS_OPENED_BY_DO_IT_LATER", true);
            if (intent.hasExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_MESSAGE_URI")) {
                String strMessgeUri = intent
                        .getStringExtra("com.android.mms.util.DoItLaterService.EXTRA_STRING_MESSAGE_URI");
                cbIntent.putExtra("com.android.mms.ui.ConversationList.EXTRA_STRING_MESSAGE_URI", strMessgeUri);
            }
            l_intent.putExtra("extra_later_callback", cbIntent);

            DoItLater.scheduleLater(this, l_intent);
        }
    }

}
