/*
 * Backs up the SMS inbox and sent messages to a binary file and restores them into the SMS
 * provider. For backup, backupSms loads the messages into a ThreadRecordArrays, stores its inputs
 * in static fields, and runs a writer and a notifier under a progress dialog on a looper of its
 * own. writeBackupData stores each number as its type's MAX_VALUE minus the value, and reverses
 * the bit order of every string byte; readBackupData undoes both. For restore, restoreSms reads
 * the leading version tag, restoreWithMode clears or snapshots the existing messages depending on
 * the mode, and readBackupData then parses, filters duplicates, batch-inserts and recounts
 * threads. Progress is reported through BackupUtils.postMessage with codes 2 and 4, and all state
 * is static, so concurrent runs share the same fields.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.observer.ThreadQueries;
import com.android.mms.ui.MessageUtils;
import com.android.mms.ui.ProgressDialogController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class SmsBackupUtils {
    /**
     * Cleared at the start of each restoreWithMode and set by readExistingSms when the SMS query
     * returns no cursor; restoreSms checks it to skip reading the file.
     */
    private static boolean restoreAborted = false;
    private static boolean restoreInProgress = false;

    /**
     * Assigned by backupSms before the progress dialog starts, so a second backup started
     * meanwhile would overwrite the values the first one is using.
     */
    static ContextWrapper sContext;
    static ThreadRecordArrays backupData;
    static String backupDirectory;
    static String backupFileName;
    /**
     * Path of the written backup file, which backupSms checks for existence once the progress loop
     * has returned.
     */
    static String backupFilePath;
    static Handler progressHandler;

    /**
     * Set by backupSms from its context, and used by runWithProgressDialog to host the dialog and
     * to check whether it is finishing.
     */
    private static Activity mActivity = null;

    /**
     * Prepares the SMS store for a restore according to settingValue: 0 and 1 delete messages
     * first, 2 snapshots the existing messages for duplicate filtering, and any other value
     * changes nothing. The snapshot is returned only in mode 2; it is null otherwise, or when the
     * store is empty.
     */
    private static ColumnBuffer restoreWithMode(
            ContextWrapper context, int restoreVersion,
            int settingValue, boolean keepStarredSms) {
        Message msg = new Message();
        // Must be reset before readExistingSms, because that is the only place in this class that
        // sets the flag, and restoreSms reads it right after this call returns.
        restoreAborted = false;

        ColumnBuffer mExistingSms = null;
        if (settingValue == 0) {
            MmsLog.d("SmsBackupUtils",
                    "performSmsRestore(): RESTORE_SETTINGS_CLEAR_ALL");
            clearAllSms2(context, keepStarredSms);
        } else if (settingValue == 1) {
            MmsLog.d("SmsBackupUtils",
                    "performSmsRestore(): RESTORE_SETTINGS_KEEP_UNREAD");
            clearAllSmsExceptUnread(context, keepStarredSms);
        } else if (settingValue == 2) {
            MmsLog.d("SmsBackupUtils",
                    "performSmsRestore(): RESTORE_SETTINGS_KEEP_ALL_FILTER_OUT_DUPLICATE");
            // The snapshot comes back sorted by date, which readBackupData needs for its binary
            // search.
            mExistingSms = readExistingSms();
        }

        // Files with version 0 get no mode message; the existing messages are still prepared as
        // above.
        if (restoreVersion <= 0) {
            return mExistingSms;
        }

        // Code 2 tells the BackupUtils handler which restore mode is in effect, with the mode
        // carried in arg1.
        msg.what = 2;
        msg.arg1 = settingValue;
        BackupUtils.postMessage(msg);

        return mExistingSms;
    }


    /**
     * Deletes SMS rows and then rewrites message_count on every thread. When keepStarredSms is
     * false, only rows with locked=0 are deleted, so locked messages survive; when it is true, the
     * null selection deletes every row.
     */
    private static void clearAllSms2(ContextWrapper context, boolean keepStarredSms) {
        MmsLog.d("SmsBackupUtils",
                "clearAllSms() delete all sms, don't keep locked sms= " + keepStarredSms);

        Uri uri = Uri.parse("content://sms");
        String where = null;
        if (!keepStarredSms) {
            where = "locked=0";
        }
        int i =context.getContentResolver().delete(
                uri, where, null);
        MmsLog.d("SmsBackupUtils", "clearAllSms(): "
                + "number of items deleted = " + i);

        String[] PROJECTION = new String[] {
                "_id"
        };
        Cursor cursor = null;
        long threadId = 0;
        // Deletion leaves thread counts stale, so each thread id is recounted from the remaining
        // messages and written back one update per thread. Any exception stops the loop and is
        // only printed, and threads not yet reached keep their old counts.
        try {
            cursor = context.getContentResolver().query(
                    Conversation.simpleThreadsUri, PROJECTION, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    threadId = cursor.getLong(cursor.getColumnIndex("_id"));
                    int messageCount = ThreadQueries.countThreadMessages(
                            context.getContentResolver(), threadId);
                    ContentValues values = new ContentValues(1);
                    values.put("message_count", messageCount);
                    context.getContentResolver().update(
                            Telephony.Threads.CONTENT_URI,
                            values, "_id = " + threadId, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Writes the header tag, the record count and then each record in a fixed field order that
     * readBackupData reads back, so any change here must be mirrored there. String lengths are
     * byte counts from getBytes in the default charset, matched by new String on read. An
     * IOException is passed on to the writer, and the file keeps whatever was already written.
     */
    static void writeBackupData(DataOutputStream dos, ThreadRecordArrays tra) throws IOException {
        int writeCount = 0;

        try {
            // file type tag
            dos.writeChar(MmsConfig.getPrimaryChar());
            //write message data
            dos.writeInt(tra.mCount);
            writeCount = tra.mCount;
            MmsLog.d("SmsBackupUtils", "Write: " + "writeCount="
                    + writeCount);
            for (int i = 0; i < writeCount; i++) {
                // Every integer and long is written as MAX_VALUE minus the value, and
                // readBackupData subtracts it back. For example, a stored 1 is written as
                // 2147483646.
                int idData = Integer.MAX_VALUE - tra.ids[i];
                dos.writeInt(idData);

                int boxId = Integer.MAX_VALUE - tra.types[i];
                dos.writeInt(boxId);

                long subId = Long.MAX_VALUE - tra.threadIds[i];
                dos.writeLong(subId);

                int flag = Integer.MAX_VALUE - tra.flags[i];
                dos.writeInt(flag);

                long dateData = Long.MAX_VALUE - tra.dates[i];
                dos.writeLong(dateData);

                long timestampData = Long.MAX_VALUE - tra.timestamps[i];
                dos.writeLong(timestampData);

                // The address and body must be non-null here; readSmsForBackup replaces null with
                // an empty string before they arrive.
                byte[] addressByte = tra.addresses[i].getBytes();
                int addressCount = addressByte.length;
                byte[] addressResBuf  = new byte[addressCount];
                for (int j = 0; j < addressCount; j++) {
                    // Integer.reverse moves the byte's low eight bits to the top in reverse order,
                    // and the shift of 24 brings them back down. 0x01 becomes 0x80, and 0x80
                    // (sign-extended to 0xFFFFFF80) becomes 0x01, so applying it twice gives back
                    // the original byte.
                    addressResBuf[j] =
                            (byte) (Integer.reverse(addressByte[j]) >>> 24);
                }
                // The length is the number of encoded bytes, not characters, and it is also stored
                // as MAX_VALUE minus the count.
                dos.writeInt(Integer.MAX_VALUE - addressCount);
                dos.write(addressResBuf, 0, addressCount);
                byte[] bodyByte = tra.bodies[i].getBytes();
                int bodyCount = bodyByte.length;
                byte[] bodyResBuf  = new byte[bodyCount];
                for (int j = 0; j < bodyCount; j++) {
                    bodyResBuf[j] =
                            (byte) (Integer.reverse(bodyByte[j]) >>> 24);
                }
                dos.writeInt(Integer.MAX_VALUE - bodyCount);

                dos.write(bodyResBuf, 0, bodyCount);

                // A null subject is written as a length of MAX_VALUE, which reads back as length
                // 0. The reader turns that into null, so an empty subject also comes back as null.
                if (tra.subjects[i] != null) {
                    byte[] subjectByte = tra.subjects[i].getBytes();
                    int subjectCount = subjectByte.length;
                    byte[] subjectResBuf  = new byte[subjectCount];

                    for (int j = 0; j < subjectCount; j++) {
                        subjectResBuf[j] =
                                (byte) (Integer.reverse(subjectByte[j]) >>> 24);
                    }
                    dos.writeInt(Integer.MAX_VALUE - subjectCount);
                    dos.write(subjectResBuf, 0, subjectCount);
                } else {
                    dos.writeInt(Integer.MAX_VALUE);
                }

                // Flushing after each record means that a failure part way through leaves the
                // earlier records complete in the file.
                dos.flush();

                MmsLog.d("SmsBackupUtils", "Write "
                        + i + ": "
                        + "boxId=" + tra.ids[i] + ", "
                        + "addrByteLen=" + addressCount + ", "
                        + "address=" + tra.addresses[i] + ", "
                        + "bodyByteLen=" + bodyCount + ", "
                        + "body=" + tra.bodies[i] + ", "
                        + "date=" + tra.dates[i] + ", "
                        + "read=" + tra.types[i] + ", "
                        + "subId=" + tra.threadIds[i] + ", "
                        + "imsi = " + tra.subjects[i]);
            }
        } catch (IOException e) {
            MmsLog.e("SmsBackupUtils",
                    "new FileOutputStream exception, " + "e=" + e);
            throw e;
        }
    }
    /**
     * Appends one insert for uri with address, type, read, body and seen=1. date, date_sent and
     * status are added only when non-null, so version 0 restores leave the last two to the
     * provider's defaults. Each operation allows a yield, so a long batch can let other work run
     * between rows.
     */
    private static void addInsertOperation(ArrayList<ContentProviderOperation> operationList,
            String address, int boxid, Long date, int read, String body, Long dateSent, Integer status, long subId,
            Uri uri, String imsi) {
        MmsLog.d("SmsBackupUtils", "addToContentValues address=" + address + " boxType=" + boxid + " date=" + date + " read=" + read + " body=" + body
                + " dateSent=" + dateSent  + " status=" + status + " subId=" + subId
                + " imsi = " + imsi);
        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(uri);

        builder.withValue("address", address);
        builder.withValue("type", boxid);
        if (date != null) {
            builder.withValue("date", date);
        }
        builder.withValue("read", read);
        builder.withValue("body", body);
        if (dateSent != null) {
            builder.withValue("date_sent", dateSent);
        }
        if (status != null) {
            builder.withValue("status", status);
        }
        builder.withValue("seen", 1);
        // The sub id and imsi are added only when the feature checks allow them. A
        // NoSuchMethodError from addImsi is ignored, and the row is then inserted without that
        // value.
        if (MessageFeatures.isSubIdSupported()) {
            builder = MessageUtils.addSubId(builder, subId);
        }
        if (MessageFeatures.isImsiSupported()) {
            try {
                builder = MessageUtils.addImsi(builder, imsi);
            } catch (NoSuchMethodError e) {
                // Not support imsi
            }
        }

        builder.withYieldAllowed(true);
        operationList.add(builder.build());
    }

    /**
     * Parses a backup stream, builds one insert per record that is kept, applies them in one
     * batch, and refreshes counts for the threads that received rows. It returns true only when
     * the whole path runs without an exception. Any IOException, other Exception or
     * OutOfMemoryError is caught here, and the method then returns false; rows from a batch that
     * was already applied stay in the store.
     */
    private static boolean readBackupData(final Context context, DataInputStream dis,
            int restoreVersion, int settingValue, Handler oldhandler,
            ColumnBuffer mExistingSms) {
        boolean isRestoringImsi = false;
        boolean restoreSuccess = false;
        try {
            // restoreSms only calls this for versions 0 to 3, so the tag char is always consumed
            // here before the record count.
            if (restoreVersion >= 0) {
                // for type tag
                dis.readChar();
            }
            // The subject field is present in version 0 files and in versions 2 and later, but not
            // in version 1.
            if (restoreVersion >= 2) {
                isRestoringImsi = true;
            }
            MmsLog.d("SmsBackupUtils", "Read: " + "Version=" + restoreVersion + ", "
                + "isRestoringImsi = " + isRestoringImsi);
            int readCount = dis.readInt();
            MmsLog.d("SmsBackupUtils", "Read: " + "writeCount=" + readCount);
            // Each record takes at least one byte, so a count that is negative or larger than the
            // bytes available() reports is rejected before the arrays are sized from it.
            if (readCount < 0 || readCount > dis.available()) {
                throw new IOException("Invalid record count: " + readCount);
            }
            final int operationCount = readCount;
            ThreadRecordArrays tra = new ThreadRecordArrays(readCount);
            final int maxCount = readCount;

            // Every record starts out marked for insertion; only duplicate filtering in mode 2
            // clears a mark.
            boolean[] addCheckArray = new  boolean[maxCount];
            for (int j = 0; j < maxCount; j++) {
                addCheckArray[j] = true;
            }

            // Records are stored from the last index downward, so file record k lands at index
            // count-1-k. With three records, the first one read goes to index 2, and the insert
            // loop below therefore adds rows in reverse file order.
            for (int i = operationCount - 1; i >= 0; i--) {
                tra.ids[i] = Integer.MAX_VALUE - dis.readInt();
                tra.types[i] = Integer.MAX_VALUE - dis.readInt();
                // Version 3 stores this slot as a long; earlier versions store an int, which is
                // widened before the subtraction.
                if (restoreVersion >= 3) {
                    tra.threadIds[i] = Long.MAX_VALUE - dis.readLong();
                } else {
                    tra.threadIds[i] = (long) Integer.MAX_VALUE - dis.readInt();
                }
                // Version 0 files have no status or date_sent fields. These slots are then left
                // untouched and are not passed to the insert.
                if (restoreVersion > 0) {
                    tra.flags[i] = Integer.MAX_VALUE - dis.readInt();
                }
                tra.dates[i] =  Long.MAX_VALUE - dis.readLong();
                if (restoreVersion > 0) {
                    tra.timestamps[i] = Long.MAX_VALUE - dis.readLong();
                }

                // The lengths are checked by readByteLength, but the single read call is trusted
                // to fill the buffer.
                int addBufReadByteLen = readByteLength(dis);
                byte[] addReadByte = new byte[addBufReadByteLen];
                byte[] addReadReverseBuf = new byte[addBufReadByteLen];
                dis.read(addReadReverseBuf, 0, addBufReadByteLen);
                for (int j = 0; j < addBufReadByteLen; j++) {
                    addReadByte[j] =
                            (byte) (Integer.reverse(addReadReverseBuf[j]) >>> 24);
                }
                tra.addresses[i] = new String(addReadByte);

                int bodyBufReadByteLen = readByteLength(dis);
                byte[] bodyReadByte = new byte[bodyBufReadByteLen];
                byte[] bodyReadReverseBuf = new byte[bodyBufReadByteLen];
                dis.read(bodyReadReverseBuf, 0, bodyBufReadByteLen);
                for (int j = 0; j < bodyBufReadByteLen; j++) {
                    bodyReadByte[j] =
                            (byte) (Integer.reverse(bodyReadReverseBuf[j]) >>> 24);
                }
                tra.bodies[i] = new String(bodyReadByte);
                // Unlike readByteLength, this length is only checked against available(); any
                // value of 0 or less leaves the subject null.
                if (isRestoringImsi || restoreVersion == 0) {
                    int subBufReadByteLen = Integer.MAX_VALUE - dis.readInt();
                    if (subBufReadByteLen > dis.available()) {
                        throw new IOException("Invalid length: " + subBufReadByteLen);
                    }
                    if (subBufReadByteLen > 0) {
                        byte[] subReadByte = new byte[subBufReadByteLen];
                        byte[] subReadReverseBuf = new byte[subBufReadByteLen];

                        dis.read(subReadReverseBuf, 0, subBufReadByteLen);
                        for (int j = 0; j < subBufReadByteLen; j++) {
                            subReadByte[j] =
                                    (byte) (Integer.reverse(subReadReverseBuf[j]) >>> 24);
                        }
                        tra.subjects[i] = new String(subReadByte);
                    } else {
                        tra.subjects[i] = null;
                    }
                }

                // In mode 2, a record is dropped only when an existing message has the same date,
                // and the same type, address and body.
                if (settingValue == 2) {
                    MmsLog.d("SmsBackupUtils", "performSmsRestore(): "
                            + "(filter out duplicate) i=" + i + " => "
                            + "boxId=" + tra.ids[i] + ", "
                            + "date="
                            + BackupUtils.formatDateTime(
                                   MmsApp.getInstance().getApplicationContext(),
                                   tra.dates[i]) + ", "
                            + "address=" + tra.addresses[i] + ", "
                            + "body=" + tra.bodies[i]);
                    if (mExistingSms != null) {
                        // The binary search works only because readExistingSms ordered longValues
                        // by ascending date. When several existing messages share a date, only the
                        // one the search lands on is compared. A null mExistingSms, from an empty
                        // store, keeps every record.
                        int searchResult = Arrays.binarySearch(
                                mExistingSms.longValues, tra.dates[i]);
                        MmsLog.d("SmsBackupUtils", "searchResult=" + searchResult);
                        if (searchResult >= 0) {
                            MmsLog.d("SmsBackupUtils",
                                    "performSmsRestore(): " + "(filter out duplicate) "
                                    + " => " + "boxId="
                                    + mExistingSms.intValues[searchResult] + ", " + "date="
                                    + BackupUtils.formatDateTime(
                                            MmsApp.getInstance().getApplicationContext(),
                                            mExistingSms.longValues[searchResult]) + ", "
                                    + "address=" + mExistingSms.stringValues[searchResult] + ", "
                                    + "body=" + mExistingSms.names[searchResult]);
                            // equals is called on the backup's strings, so an existing row with a
                            // null address or body never matches, and the record is kept.
                            if (tra.ids[i] == mExistingSms.intValues[searchResult]
                                    && tra.addresses[i].equals(mExistingSms.stringValues[searchResult])
                                    && tra.bodies[i].equals(mExistingSms.names[searchResult])) {

                                MmsLog.d("SmsBackupUtils", "performSmsRestore(): "
                                        + "set addCheckArray false (filter out duplicate)");
                                addCheckArray[i] = false;
                            }
                        }
                    }
                } else {
                    MmsLog.d("SmsBackupUtils",
                            "performSmsRestore(): set addCheckArray true");
                    addCheckArray[i] = true;
                }
                MmsLog.d("SmsBackupUtils", "Read "
                        + i
                        + ": "
                        + "boxId=" + tra.ids[i] + ", "
                        + "addrByteLen=" + addBufReadByteLen + ", "
                        + "address=" + tra.addresses[i] + ", "
                        + "bodyByteLen=" + bodyBufReadByteLen
                        + ", "
                        + "body=" + tra.bodies[i] + ", "
                        + "date=" + tra.dates[i] + ", "
                        + "read=" + tra.types[i] + ", "
                        + "subId=" + tra.threadIds[i] + ", "
                        + "addCheck=" + addCheckArray[i] + ", "
                        + "imsi = " + tra.subjects[i]);
            }

            // insert
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            // Array order is the reverse of file order, so file record 0 is inserted last.
            for (int j = 0; j < maxCount; j++) {
                if (addCheckArray[j] == true) {
                    // Version 0 passes null for date_sent and status, so those columns are omitted
                    // from its inserts.
                    if (restoreVersion > 0) {
                        addInsertOperation(operationList, tra.addresses[j],
                                tra.ids[j],
                                Long.valueOf(tra.dates[j]),
                                tra.types[j],
                                tra.bodies[j],
                                Long.valueOf(tra.timestamps[j]),
                                Integer.valueOf(tra.flags[j]),
                                tra.threadIds[j], Telephony.Sms.CONTENT_URI, tra.subjects[j]);
                    } else {
                        addInsertOperation(operationList, tra.addresses[j],
                                tra.ids[j],
                                Long.valueOf(tra.dates[j]),
                                tra.types[j],
                                tra.bodies[j],
                                null,
                                null,
                                tra.threadIds[j], Telephony.Sms.CONTENT_URI, tra.subjects[j]);
                    }
                } else {
                    MmsLog.d("SmsBackupUtils",
                            "Do not restore this SMS to inbox folder => i=" + j);
                }
            }

            ContentProviderResult[] results = null;
            if (operationList != null) {
                MmsLog.d("SmsBackupUtils", "operationList size=" + operationList.size());
                // All inserts go through MessageUtils.applyOperations as one batch against the SMS
                // URI.
                results = MessageUtils.applyOperations(operationList,
                                      context,
                                      Telephony.Sms.CONTENT_URI);
            } else {
                MmsLog.w("SmsBackupUtils", "operationList was null");
            }

            // Each inserted row's id is taken from the last segment of its result URI, and the ids
            // are looked up in groups joined by OR to find which threads received new rows.
            if (results != null && results.length > 0) {
                 ArrayList<Long> hasUpdateThreads = new ArrayList<Long>();
                 Cursor c;
                 ArrayList<String> selectionList = new ArrayList<String>();
                 for (ContentProviderResult cpr : results) {
                     if (cpr != null && cpr.uri != null) {
                         selectionList.add("_id=" + cpr.uri.getLastPathSegment());
                     }
                 }
                 int resultSize = selectionList.size();
                 int maxQueryMessages = 500;
                 // Rounds up to whole batches of 500. With 1201 ids this gives 2 + 1 = 3 queries,
                 // covering [0,500), [500,1000) and [1000,1201).
                 int totalQuerys = (resultSize / maxQueryMessages)
                         + (resultSize % maxQueryMessages == 0 ? 0 : 1);
                 for (int i = 0; i < totalQuerys; i++) {
                     int endPosition = 0;
                     if (i == totalQuerys - 1) {
                         endPosition = resultSize;
                     } else {
                         endPosition = ((i + 1) * maxQueryMessages);
                     }
                     ArrayList<String> tempList = new ArrayList<String>(
                             selectionList.subList(i * maxQueryMessages, endPosition));

                     c = context.getContentResolver().query(
                             Telephony.Sms.CONTENT_URI,
                             new String[] { Telephony.Sms.THREAD_ID },
                             TextUtils.join(" OR ",tempList),
                             null,
                             null);
                     if (c != null) {
                         if(c.moveToFirst()){
                            do {
                                long threadId = c.getLong(0);
                                // contains keeps the list free of duplicates, so a thread that
                                // received many rows is passed to updateThreadCounts only once.
                                if(!hasUpdateThreads.contains(threadId)) {
                                    hasUpdateThreads.add(threadId);
                                }
                            } while (c.moveToNext());
                         }
                         c.close();
                     }

                     // clear array
                      tempList.clear();
                 }

                 MessageUtils.updateThreadCounts(context,
                         2, hasUpdateThreads);
             }

            // Only modes 0 and 1 have deleted messages, so only they refresh the busy state.
            if (settingValue == 0 || settingValue == 1) {
                BusyStateManager.getInstance().refresh();
            }

            Message alertMsg = new Message();
            // Code 4 is posted only when everything above succeeded.
            alertMsg.what = 4;
            BackupUtils.postMessage(alertMsg);
            restoreSuccess = true;

        } catch (IOException e) {
            MmsLog.e("SmsBackupUtils",
                    "new FileInputStream exception, " + "e=" + e);
        } catch (Exception e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
        }
        return restoreSuccess;
    }

    /**
     * Undoes the MAX_VALUE subtraction and rejects negative lengths or lengths larger than the
     * bytes available() reports. For example, a stored 2147483642 gives 5.
     */
    private static int readByteLength(DataInputStream dis) throws IOException {
        int length = Integer.MAX_VALUE - dis.readInt();
        if (length < 0 || length > dis.available()) {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    /**
     * Maps the tag chars '1', '2' and '3' to versions 1 to 3; any other char is treated as version
     * 0.
     */
    private static int parseRestoreVersion(char type) {
        int version;
            switch (type) {
                case '1':
                    MmsLog.d("SmsBackupUtils", "the restore file version was JB");
                    version = 1;
                    break;
                case '2':
                    MmsLog.d("SmsBackupUtils", "the restore file version was KK");
                    version = 2;
                    break;
                case '3':
                    MmsLog.d("SmsBackupUtils", "the restore file version was L");
                    version = 3;
                    break;
                default:
                    MmsLog.d("SmsBackupUtils", "the restore file version was ICS");
                    version =  0;
                    break;
            }
        return version;
    }

    /**
     * Deletes only read messages, so unread ones survive. With keepStarredSms false, locked=0 is
     * added, so locked read messages are kept; with it true, locked read messages are deleted too.
     * Unlike clearAllSms2, thread counts are not recomputed here.
     */
    private static void clearAllSmsExceptUnread(ContextWrapper context, boolean keepStarredSms) {
        MmsLog.d("SmsBackupUtils",
                "clearAllSmsExceptForUnread() delete all sms, don't keep locked sms= "
                        + keepStarredSms);

        int i = -1;
        String where = "";
        Uri uri = Uri.parse("content://sms");
        if (false == keepStarredSms) {
            where += "(read=1)  ";
            where += "AND (locked=0)";
            i =context.getContentResolver().delete(
                    uri, where, null);
        } else {
            where += "read=1";
            i = context.getContentResolver().delete(
                    uri, where, null);
        }

        MmsLog.d("SmsBackupUtils",
                "clearAllSmsExceptForUnread(): "
                + "number of items deleted = " + i);
    }

    /**
     * Looper.prepare throws if the calling thread already has a looper, so this must run on a
     * thread without one. Looper.loop blocks until that looper quits, once runnableClose has run.
     * If the activity is finishing, nothing runs.
     */
    private static void runWithProgressDialog(final Runnable runnable, final Runnable runnableClose) {
        // backupSms sets mActivity first, so this must not be called before it.
        if (!mActivity.isFinishing()) {
            Looper.prepare();
            Looper looper = Looper.myLooper();
            ProgressDialogController controller = new ProgressDialogController(mActivity);
            int textId = com.teltario.message.R.string.backup_processing;
            controller.runWithProgress(runnable, () -> { runnableClose.run(); looper.quitSafely(); }, textId);
            Looper.loop();
        }
    }

    /**
     * Opens the file just to read the leading char. It returns -1 if the file cannot be opened or
     * has no char, and it always closes the stream.
     */
    private static int readRestoreVersion(String fullFileName) {
        int restoreVersion = -1;
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(fullFileName));
            char type = dis.readChar();
            MmsLog.d("SmsBackupUtils", "check restore file version=" + type);
            restoreVersion = parseRestoreVersion(type);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return restoreVersion;
    }

    /**
     * Restores from fullFileName using dataValue as the mode (0, 1 or 2, as in restoreWithMode);
     * SettingDataValue and oldhandler are not passed on. The file is opened twice: once for its
     * version, and again after the existing messages are prepared.
     */
    public static boolean restoreSms(ContextWrapper context, String fullFileName,
            Handler oldhandler, int SettingDataValue, int dataValue, boolean keepStarredSms) {
        MmsLog.d("SmsBackupUtils", "performSmsRestore(): fullFileName="
                + fullFileName + ", " + "settingValue=" + dataValue);
        boolean restoreSuccess = false;
        int restoreVersion = readRestoreVersion(fullFileName);
        switch (restoreVersion) {
        // An unreadable file returns false before anything is deleted, and the handler is not
        // cleared on this path.
        case -1:
            MmsLog.w("SmsBackupUtils", "SMS_BACKUP_RESTORE_VERSION_UNKOWN_ERROR");
            break;
        case 0:
        case 1:
        case 2:
        case 3:
            DataInputStream dis = null;
            MmsLog.d("SmsBackupUtils", "SMS Restore version = "
                        + restoreVersion);
            // This may delete messages before the backup data is parsed, so a file that fails to
            // parse after this point leaves the store already cleared.
            ColumnBuffer existingSms = restoreWithMode(context, restoreVersion,
                    dataValue, keepStarredSms);
            if (!restoreAborted) {
                try {
                    // The stream is reopened from the start, so readBackupData reads the tag char
                    // again before the count.
                    dis = new DataInputStream(new FileInputStream(fullFileName));
                    restoreSuccess = readBackupData(context, dis,
                            restoreVersion, dataValue, oldhandler, existingSms);
                } catch (IOException e) {
                    MmsLog.e("SmsBackupUtils",
                            "new FileInputStream exception, " + "e=" + e);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (dis != null) {
                        try {
                            dis.close();
                            dis = null;
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                restoreSuccess = false;
            }
            // Runs for every version from 0 to 3, whether the restore succeeded, failed or was
            // aborted.
            BackupUtils.clearHandler();
            break;
        }
        return restoreSuccess;
    }

    /**
     * Returns the inbox and sent messages, types 1 and 2, as parallel arrays, or null when the
     * query fails or returns no rows. The ids slot holds the message type, types holds read, flags
     * holds status, timestamps holds date_sent, and subjects holds the imsi.
     */
    private static ThreadRecordArrays readSmsForBackup(ContentResolver cr) {
        Uri uri = Uri.parse("content://sms");
        Cursor c = cr.query(uri,
           null,
              null,
              null,
              null);
        if (c == null) {
            MmsLog.d("SmsBackupUtils", "performSmsBackup(): bad cursor data"
            );
            return null;
        }

        if (!c.moveToFirst()) {
            MmsLog.d("SmsBackupUtils",
                    "performSmsBackup(): no results found for cursor");
            c.close();
            return null;
        }

        MmsLog.d("SmsBackupUtils", "performSmsBackup(): " + "cursor getCount="
                + c.getCount());

        long ids;
        long threadId;
        String address;
        long date;
        long dateSent;
        int protocol;
        int read;
        int status;
        int type;
        int replyPathPresent;
        String body;
        String serviceCenter;
        int locked;
        long seq;
        int errorCode;
        int seen;
        String imsi = null;

        int count = c.getCount();
        c.moveToPosition(-1);
        int sCount = 0;
        // A first pass counts the matching rows so the arrays can be sized exactly; the cursor is
        // then rewound for a second pass that copies them.
        while (c.moveToNext()) {
            type = c.getInt(c.getColumnIndex("type"));
            if ((type == 1) || (type == 2)) {
                sCount++;
            }
        }

        ThreadRecordArrays tra = new ThreadRecordArrays(sCount);
        int arrayIndex = 0;
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            ids = c.getLong(c.getColumnIndex("_id"));
            threadId = c.getLong(c.getColumnIndex("thread_id"));
            address = c.getString(c.getColumnIndex("address"));
            date = c.getLong(c.getColumnIndex("date"));
            dateSent = c.getLong(c.getColumnIndex("date_sent"));
            protocol = c.getInt(c.getColumnIndex("protocol"));
            read = c.getInt(c.getColumnIndex("read"));
            status = c.getInt(c.getColumnIndex("status"));
            type = c.getInt(c.getColumnIndex("type"));
            replyPathPresent = c.getInt(c.getColumnIndex("reply_path_present"));
            body = c.getString(c.getColumnIndex("body"));
            serviceCenter = c.getString(c.getColumnIndex("service_center"));
            locked = c.getInt(c.getColumnIndex("locked"));
            // protocol, service center, reply path, locked, error code, seen and the sub id are
            // read only for the log line; none of them is stored.
            seq = MessageUtils.getSubIdFromCursor(c);
            errorCode = c.getInt(c.getColumnIndex("error_code"));
            seen = c.getInt(c.getColumnIndex("seen"));
            // When getImsiFromCursor is missing, imsi keeps the value from the previous row, which
            // starts out as null.
            try {
                imsi = MessageUtils.getImsiFromCursor(c);
            } catch (NoSuchMethodError e) {
                // do nothing
            }
            MmsLog.d("SmsBackupUtils", "Sms: msgId=" + ids
                    + ", " + "threadId=" + threadId + ", " + "address=" + address
                    + ", " + "date=" + date + ", " + "date_sent="
                    + dateSent + ", " + "protocol=" + protocol + ", "
                    + "read=" + read + ", " + "status=" + status + ", "
                    + "boxId=" + type + ", " + "replyPathPresent="
                    + replyPathPresent + ", " + "body=" + body + ", "
                    + "serviceCenter=" + serviceCenter + ", " + "locked="
                    + locked + ", " + "errorCode=" + errorCode + ", "
                    + "seen=" + seen + ", " + "imsi = " + imsi);
            if ((type == 1) || (type == 2)) {
                tra.ids[arrayIndex] = type;

                // writeBackupData calls getBytes on these fields, so null must become an empty
                // string here; it is restored as an empty string.
                tra.addresses[arrayIndex] = address == null ? "" : address;

                tra.bodies[arrayIndex] = body == null ? "" : body;

                tra.dates[arrayIndex] = date;

                tra.timestamps[arrayIndex] = dateSent;

                tra.types[arrayIndex] = read;

                tra.flags[arrayIndex] = status;

                tra.subjects[arrayIndex] = imsi;

                arrayIndex++;
            }
        }

        c.close();
        return tra;
    }

    /**
     * Reads the messages, stores the inputs in the static fields, and blocks in
     * runWithProgressDialog until the progress loop quits. It returns early without writing
     * anything when there are no inbox or sent messages, or the query fails.
     */
    public static void backupSms(ContextWrapper context, String fullFileName,
            String fileName, Handler oldhandler) {
        backupData = readSmsForBackup(context.getContentResolver());
        if (backupData == null) {
            return;
        }
        // The cast requires context to be an Activity; any other ContextWrapper throws
        // ClassCastException here.
        SmsBackupUtils.mActivity = (Activity) context;
        sContext = context;
        backupDirectory = fullFileName;
        backupFileName = fileName;
        progressHandler = oldhandler;
        runWithProgressDialog(new SmsBackupWriter(),
                            new SmsBackupNotifier());
        // This runs only after the progress loop has returned. The media scanner is asked to index
        // the file only if it exists and was written whole (the writer drops backupData then).
        File backupFilePathFile = new File(backupFilePath);
        boolean existed = backupFilePathFile.exists();
        MmsLog.d("SmsBackupUtils",
                "performSmsBackup(): " + backupFilePath + " existed=" + existed);
        if(existed && backupData == null) {
            sContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(backupFilePathFile)));
        }
    }

    /**
     * Snapshots type, date, address and body of every stored SMS, ordered by ascending date. It
     * returns null when the query fails or returns no rows, and only a failed query marks the
     * restore as aborted.
     */
    private static ColumnBuffer readExistingSms() {
        ColumnBuffer existingSms = null;
        ContentResolver cr = null;

        Uri uri = Uri.parse("content://sms");
        Context ctx = MmsApp.getInstance();
        cr = ctx.getContentResolver();
        // The ascending date order is what lets readBackupData binary search longValues.
        Cursor c = cr.query(uri,
           null,
              null,
              null,
              "date ASC");

        boolean error = false;
        if (c == null) {
            MmsLog.d("SmsBackupUtils",
                    "performSmsRestore(): bad cursor data");
            error = true;
            restoreAborted = true;
        } else if (!c.moveToFirst()) {
            MmsLog.d("SmsBackupUtils", "performSmsRestore(): "
                    + "no results found for cursor (cursor is empty)");
            error = true;
        }

        if (!error) {
            int count = c.getCount();
            existingSms = new ColumnBuffer(count);

            int i = 0;
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                // The slots keep this mapping: intValues holds type, longValues holds date,
                // stringValues holds address, and names holds body. The duplicate check in
                // readBackupData compares the records against these slots.
                existingSms.intValues[i] = c.getInt(c.getColumnIndex("type"));
                existingSms.longValues[i] = c.getLong(c.getColumnIndex("date"));
                existingSms.stringValues[i] = c.getString(c.getColumnIndex("address"));
                existingSms.names[i] = c.getString(c.getColumnIndex("body"));
                MmsLog.d("SmsBackupUtils", "performSmsRestore(): i="
                        + i + " => " + "boxId=" + existingSms.intValues[i]
                        + ", " + "date=" + existingSms.longValues[i] + ", "
                        + "address=" + existingSms.stringValues[i] + ", "
                        + "body=" + existingSms.names[i]);
                i++;
            }
        }
        if (c != null) {
            c.close();
        }
        return existingSms;
    }

}
