/*
 * Backs up every MMS in the message store to a binary file and restores such a file into the
 * store. Backup gathers one MmsRecord per message, thread by thread, and keeps the records and
 * paths in static fields. It then runs MmsBackupWriter under a progress dialog on a looper it
 * starts itself, ending with BackupDoneNotifier. Restore checks the file's first char, applies the
 * saved setting (delete all, delete read, or keep all and skip duplicates), persists each saved
 * PDU with its flags and finally resets thread dates. The writer and notifier read the static
 * fields, so performMmsBackup2 must set them before runWithProgress.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Mms.Inbox;
import android.provider.Telephony.Mms.Outbox;
import android.provider.Telephony.Mms.Sent;
import android.provider.Telephony.TextBasedSmsColumns;
import android.provider.Telephony.Threads;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.ReflectionUtils;
import com.android.mms.transaction.MmsSettingsProvider;
import com.android.mms.ui.ProgressDialogController;
import com.teltario.message.R;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MmsBackupUtils {
    static final String TAG = "MmsBackupUtils";

    /**
     * Destination folder and file name of the current backup. performMmsBackup2 sets them, and the
     * writer and the completion notifier read them.
     */
    static String backupFolder = null;
    static String backupFileName = null;
    /**
     * The folder, a "/" and the file name, set only inside MmsBackupWriter.run. performMmsBackup2
     * reads it after the progress loop has returned.
     */
    static String fullFileName = null;
    /**
     * When non-null, completion is signalled by a what=1 message on this handler instead of a
     * notification.
     */
    static Handler progressHandler = null;
    /**
     * Context the writer uses to load PDUs and the notifier uses for its notification; it is the
     * same object as mActivity.
     */
    static ContextWrapper mContext = null;

    private static boolean restoreCancelled = false;
    /**
     * Records collected for the current backup; the writer clears the list and nulls this field
     * after writing.
     */
    static ArrayList<MmsRecord> mmsRecords = null;
    /**
     * Owner of the progress dialog. performMmsBackup2 casts its context to Activity, so a backup
     * needs an Activity context.
     */
    private static Activity mActivity;

    /**
     * Thread list URI with simple=true. It is used both to enumerate thread ids for backup and to
     * walk threads when fixing dates after restore.
     */
    public static final Uri SIMPLE_THREADS_URI = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true")
            .build();

    /**
     * Columns requested when updateThreadDates walks threads; only _id is read from them there.
     */
    public static final String[] THREAD_PROJECTION = {
        Threads._ID,
        Threads.DATE,
        Threads.MESSAGE_COUNT,
        Threads.RECIPIENT_IDS,
        Threads.SNIPPET,
        Threads.SNIPPET_CHARSET,
        Threads.READ,
        Threads.ERROR,
        Threads.HAS_ATTACHMENT,
        "block_timestamp",
        "sub_id"
    };

    /**
     * Prepares the store according to the restore setting. Setting 0 deletes every MMS, 1 deletes
     * those with read=1 so unread ones stay, and 2 deletes nothing and snapshots current messages
     * for duplicate checks; other values change nothing. A what=2 message carrying the setting in
     * arg1 is posted in every case. The snapshot is returned only for setting 2, and is null when
     * the store is empty.
     */
    private static MmsSnapshot prepareSmsRestore(ContextWrapper context, int version, int restoreSetting) {
        Message msg;
        MmsSnapshot mms = null;
        msg = new Message();

        restoreCancelled = false;

        if (restoreSetting == 0) {
            MmsLog.d(TAG, "performSmsRestore(): SMS_RESTORE_SETTINGS_CLEAR_ALL");
            clearAllMms2(context);
        } else if (restoreSetting == 1) {
            MmsLog.d(TAG, "performSmsRestore(): SMS_RESTORE_SETTINGS_KEEP_UNREAD");
            clearAllMmsExceptUnread(context);
        } else if (restoreSetting == 2) {
            MmsLog.d(TAG, "performSmsRestore(): MMS_RESTORE_SETTINGS_KEEP_ALL_FILTER_OUT_DUPLICATE");
            mms = queryMmsSnapshot(context);
        }

        msg.what = 2;
        msg.arg1 = restoreSetting;
        BackupUtils.postMessage(msg);
        return mms;
    }

    /**
     * Appends one MmsRecord per MMS row of the thread to the given list and returns it. On an
     * empty thread it sets the parameter to null, which leaves the caller's list untouched;
     * queryAllMms ignores the return value and relies on these in-place appends. A query or column
     * error is logged and ends the scan with whatever was appended.
     */
    private static ArrayList<MmsRecord> loadMmsRecordsForThread(ContentResolver contentResolver, Long threadId, ArrayList<MmsRecord> mmsRecords) {
        int count;
        Cursor mmsCursor = null;
        Uri uri = Mms.CONTENT_URI;

        try {
            MmsLog.d(TAG, "queryMmsPduId: " + threadId);
            mmsCursor = contentResolver.query(uri,
                    null,
                    "thread_id = ?",
                    new String[] {
                        threadId.toString()
                    },
                    null);
            count = mmsCursor.getCount();
            if (count == 0) {
                mmsRecords = null;
                return mmsRecords;
            }

            while (mmsCursor.moveToNext()) {
                MmsRecord mmsRecord = new MmsRecord();
                mmsRecord.mmsId = mmsCursor.getLong(mmsCursor.getColumnIndex("_id"));
                mmsRecord.read = mmsCursor.getInt(mmsCursor.getColumnIndex("read"));
                mmsRecord.msgBox = mmsCursor.getInt(mmsCursor.getColumnIndex("msg_box"));
                mmsRecord.subId = mmsCursor.getLong(mmsCursor.getColumnIndex("sub_id"));
                mmsRecord.locked = mmsCursor.getInt(mmsCursor.getColumnIndex("locked"));
                mmsRecord.date = mmsCursor.getLong(mmsCursor.getColumnIndex("date"));
                // Only inbox and sent messages are logged here, but every row is appended whatever
                // its box.
                if (mmsRecord.msgBox == TextBasedSmsColumns.MESSAGE_TYPE_INBOX
                        || mmsRecord.msgBox == TextBasedSmsColumns.MESSAGE_TYPE_SENT) {
                    MmsLog.d(TAG, "!! this MMS is need to be backup !!");
                    MmsLog.e(TAG, "mms id: " + mmsRecord.mmsId + ", read: " + mmsRecord.read + ", box: " + mmsRecord.msgBox
                            + ", sim: " + mmsRecord.subId + ", lock: " + mmsRecord.locked + ", date: " + mmsRecord.date);
                }
                mmsRecords.add(mmsRecord);
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "queryMmsPduId exception: " + e);
        } finally {
            if (mmsCursor != null)
                mmsCursor.close();
        }

        return mmsRecords;
    }

    /**
     * Runs after PduPersister has inserted a restored message. It writes the saved read, locked
     * and sub_id values onto that new row with a one-operation batch sent to the Mms authority.
     */
    private static void updateMmsFlags(final Context context, final Uri uri, final MmsRecord mmsRecord) {
        ContentProviderOperation.Builder builder = null;
        ArrayList<ContentProviderOperation> operationList = null;
        Uri messageUri = Mms.CONTENT_URI;
        operationList = new ArrayList<ContentProviderOperation>();
        builder = ContentProviderOperation.newUpdate(uri);
        builder.withValue(Mms.READ, mmsRecord.read);
        builder.withValue("locked", mmsRecord.locked);
        builder.withValue("sub_id", mmsRecord.subId);
        operationList.add(builder.build());
        applyBatchOperations(operationList, context, messageUri);
    }

    /**
     * Writes the backup body: a header char from MmsConfig and the record count. Then, for each
     * record, it writes an int PDU length, the PDU bytes, and read, msgBox, date, subId and locked
     * in that order. restoreMmsFromStream reads the fields back in the same order. An empty list
     * writes nothing, not even the header.
     */
    static void writeMmsBackup(DataOutputStream out, ArrayList<MmsRecord> mmsRecords, Context context) {
        GenericPdu pdu;
        int total = mmsRecords.size();
        MmsLog.v(TAG, "performBackupMmsToOutputStream total = " + total);
        if (total == 0) {
            return;
        }

        try {
            // This is the first char of the file, which readBackupVersion checks on restore.
            out.writeChar(MmsConfig.getSecondaryChar());
            out.writeInt(total);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (MmsRecord mmsRecord : mmsRecords) {
            // A PDU that fails to load is null, and composePdu turns it into a one-element array,
            // so the record is still written.
            pdu = loadPdu(context, mmsRecord.mmsId);

            if (!writePdu(out, context, pdu, 0)) {
                continue;
            }

            try {
                out.writeInt(mmsRecord.read);
                out.writeInt(mmsRecord.msgBox);
                out.writeLong(mmsRecord.date);
                out.writeLong(mmsRecord.subId);
                out.writeInt(mmsRecord.locked);
                MmsLog.v(TAG, "mId = " + mmsRecord.mmsId + "; mIsRead = " + mmsRecord.read + "; mBoxId = " + mmsRecord.msgBox + "; mDate = "
                        + mmsRecord.date + "; mSimId = " + mmsRecord.subId + "; mIsLocked = " + mmsRecord.locked);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares a looper on the calling thread and blocks in Looper.loop. Code after this call runs
     * only once the loop ends, after finish has run. Looper.prepare throws if the thread already
     * has a looper.
     */
    private static void runWithProgress(Runnable work, Runnable finish) {
        Looper.prepare();
        Looper looper = Looper.myLooper();
        ProgressDialogController progress = new ProgressDialogController(mActivity);
        // quitSafely lets messages already queued run before Looper.loop returns.
        progress.runWithProgress(work, () -> { finish.run(); looper.quitSafely(); }, R.string.backup_processing);
        Looper.loop();
    }

    /**
     * Treats a saved message as a duplicate only if a current MMS has exactly the same date and
     * both PDUs compose to identical bytes. The binary search relies on the snapshot's ascending
     * date order. Example: snapshot dates {1000, 5000, 9000} and a saved date of 5000 give index
     * 1, so the message whose _id sits in threadIds[1] is loaded and compared; a date of 4000
     * gives a negative index and counts as new. When dates repeat, only the slot binarySearch
     * lands on is compared, and a null snapshot means no duplicates.
     */
    private static boolean isMmsDuplicate(Context context, int bodyType, long date, GenericPdu pdu, MmsSnapshot mms) {
        int index;
        if ((mms != null) && ((index = Arrays.binarySearch(mms.dates, date)) >= 0)) {
            GenericPdu curPdu = loadPdu(context, mms.threadIds[index]);
            byte[] first = composePdu(context, curPdu);
            byte[] second = composePdu(context, pdu);

            return Arrays.equals(first, second);
        }

        return false;
    }

    /**
     * Reads each record in the layout that writeMmsBackup uses, and under setting 2 drops those
     * found as duplicates. Kept records are persisted to the box URI for their msgBox, get their
     * flags restored, and then thread dates are recomputed. Any read error or an unknown box
     * returns false and stops the rest; a persist failure on one record is only logged.
     */
    private static boolean restoreMmsFromStream(Context context, DataInputStream is, int version, int restoreSetting,
            Handler handler, MmsSnapshot mms) {
        int i;
        byte[] pduBytes;
        GenericPdu pdu;
        Map<MmsRecord, GenericPdu> map;
        try {
            // MmsRecord does not override equals or hashCode, so each record is its own key, and
            // persist order follows HashMap iteration rather than file order.
            map = new HashMap();
            // Skips the version char that readBackupVersion has already checked.
            is.readChar();
            int total = is.readInt();
            MmsLog.v(TAG, "writeCount = " + total);
            // The loop only counts down to read exactly total records; i is not used inside it.
            for (i = total - 1; i >= 0; i--) {
                MmsRecord mmsRecord = new MmsRecord();

                int bytesLength = is.readInt();
                // Rejects a negative length, or one larger than is.available() reports, before
                // allocating the array.
                if (bytesLength < 0 || bytesLength > is.available()) {
                    throw new IOException("Invalid PDU length " + bytesLength);
                }
                pduBytes = new byte[bytesLength];
                is.read(pduBytes, 0, bytesLength);
                pdu = parsePdu(pduBytes);
                mmsRecord.read = is.readInt();
                mmsRecord.msgBox = is.readInt();
                mmsRecord.date = is.readLong();
                mmsRecord.subId = is.readLong();
                mmsRecord.locked = is.readInt();
                MmsLog.v(TAG, "mIsRead = " + mmsRecord.read + "; mBoxId = " + mmsRecord.msgBox + "; mDate = " + mmsRecord.date + "; mSimId = " + mmsRecord.subId + "; mIsLocked = " + mmsRecord.locked);
                if (restoreSetting == 2) {
                    if (!isMmsDuplicate(context, mmsRecord.msgBox, mmsRecord.date, pdu, mms)) {
                        map.put(mmsRecord, pdu);
                    }
                } else {
                    map.put(mmsRecord, pdu);
                }
            }
            for (MmsRecord mmsRecord : map.keySet()) {
                int msgBox = mmsRecord.msgBox;

                // Choose value to Uri, just show "Inbox", "Sent" or "Outbox".
                pdu = map.get(mmsRecord);
                Uri mUri;
                switch (msgBox) {
                    case Mms.MESSAGE_BOX_INBOX:
                        mUri = Inbox.CONTENT_URI;
                        break;

                    case Mms.MESSAGE_BOX_OUTBOX:
                        mUri = Outbox.CONTENT_URI;
                        break;

                    case Mms.MESSAGE_BOX_SENT:
                        mUri = Sent.CONTENT_URI;
                        break;

                    // Any other box aborts all remaining records through the outer catch.
                    default:
                        throw new MmsException("Bad Message Box " + msgBox);
                }

                // A PDU that failed to parse is null and is skipped.
                if (pdu != null) {
                    try {
                        Uri itemUri = PduPersister.getPduPersister(context).persist(pdu, mUri, true, true, null);
                        updateMmsFlags(context, itemUri, mmsRecord);
                    } catch (MmsException err) {
                        MmsLog.e(TAG, "restore MmsException " + err);
                    }
                }
            }
            // Restored messages carry their saved dates, so each thread's date is reset afterwards
            // from its newest message.
            updateThreadDates(context);
        } catch (IOException err) {
            MmsLog.e(TAG, "new FileInputStream exception, e=" + err);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Restores from the given file. Only a file whose first char parses as version 0 is read;
     * version -1 returns false without touching the store. For settings 0 and 1 the deletion in
     * prepareSmsRestore happens before the file body is parsed. Returns the result of
     * restoreMmsFromStream, or false when the file could not be opened.
     */
    public static boolean performSmsRestore2(ContextWrapper context, String fullFileName, Handler handler,
            int prefId) {
        int version = 0;
        boolean restoreMms = false;
        MmsSnapshot mms = null;
        SharedPreferences prefs = MmsApp.getApplication().getApplicationContext()
                .getSharedPreferences("sms_restore_settings", Context.MODE_PRIVATE);
        // Setting values are 0 (clear all), 1 (keep unread) and 2 (keep all, skip duplicates); 2
        // is used when nothing has been saved.
        int mmsRestoreSetting = prefs.getInt("sms_restore_settings_value", 2);
        MmsLog.d(TAG, "performSmsRestore(): fullFileName=" + fullFileName + ", settingValue=" + mmsRestoreSetting);

        version = readBackupVersion(fullFileName);
        switch (version) {
            case -1:
                MmsLog.w(TAG, "SMS_BACKUP_RESTORE_VERSION_UNKOWN_ERROR");
                restoreMms = false;
                break;

            case 0:
                MmsLog.d(TAG, "SMS Restore version = " + version);
                mms = prepareSmsRestore(context, version, mmsRestoreSetting);
                if (restoreCancelled == true) {
                    // restore was cancelled, skip reading the backup file
                    break;
                }

                DataInputStream is = null;
                try {
                    is = new DataInputStream(new FileInputStream(fullFileName));
                    restoreMms = restoreMmsFromStream(context, is, version, mmsRestoreSetting, handler, mms);
                    is.close();
                } catch (IOException e) {
                    MmsLog.e(TAG, "new FileInputStream exception, e=" + e);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return restoreMms;
    }

    /**
     * Writes a length-prefixed PDU; backupBodyType is not read. It returns false only on an I/O
     * error, and the caller then skips that record's flag fields.
     */
    private static boolean writePdu(DataOutputStream os, Context context, GenericPdu pdu, int backupBodyType) {
        try {
            byte[] pduBytes = composePdu(context, pdu);
            os.writeInt(pduBytes.length);
            os.write(pduBytes, 0, pduBytes.length);
        } catch (IOException err) {
            MmsLog.e(TAG, "backupPdu IOException, e=" + err);
            return false;
        }
        return true;
    }

    /**
     * Returns a one-element array for a null PDU, and PduComposer's encoding otherwise.
     * isMmsDuplicate compares two messages by these bytes.
     */
    private static byte[] composePdu(Context context, GenericPdu pdu) {
        byte[] pduBytes = new byte[1];

        if (pdu != null) {
            PduComposer composer = new PduComposer(context, pdu);
            pduBytes = composer.make();
        }

        return pduBytes;
    }

    /**
     * Only the char '0' maps to version 0; every other char gives -1.
     */
    private static int parseBackupVersion(char versionChar) {
        switch (versionChar) {
            case '0':
                return 0;

            default:
                MmsLog.d(TAG, "Unknow version");
                return -1;
        }
    }

    /**
     * Lists the _id of every thread from the simple thread URI. It returns an empty list when
     * there are no threads or the query fails.
     */
    private static ArrayList<Long> queryMmsThreadIds(ContentResolver contentResolver) {
        Cursor threadCursor = null;
        ArrayList<Long> threadIds = null;

        try {
            MmsLog.d(TAG, "queryMmsThreadsId");
            threadIds = new ArrayList<Long>();
            threadCursor = contentResolver.query(SIMPLE_THREADS_URI,
                    null,
                    null,
                    null,
                    null);
            int count = threadCursor.getCount();
            if (count == 0) {
                return threadIds;
            }

            while (threadCursor.moveToNext()) {
                long threadId = threadCursor.getLong(threadCursor.getColumnIndex("_id"));
                threadIds.add(threadId);
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "queryMmsThreadsId exception: " + e);
        } finally {
            if (threadCursor != null) {
                threadCursor.close();
            }
        }
        return threadIds;
    }


    /**
     * Applies the operations as one batch against the authority of mmsUri, then empties the list.
     * Remote and operation errors are only logged, so callers cannot tell whether the batch took
     * effect.
     */
    private static void applyBatchOperations(ArrayList<ContentProviderOperation> operationList, Context context, Uri mmsUri) {
        if (operationList != null && operationList.size() >= 0) {
            MmsLog.d(TAG, "start applyBatch insert");
            try {
                ContentProviderResult[] results = context.getContentResolver().applyBatch(
                        mmsUri.getAuthority(),
                        operationList);
                if (results != null) {
                    MmsLog.d(TAG, "finish applyBatch insert, already restore " + results.length + " messages");
                } else {
                    MmsLog.w(TAG, "finish applyBatch insert, but results was null");
                }
            } catch (RemoteException e) {
                MmsLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } catch (OperationApplicationException e) {
                MmsLog.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            }
        } else {
            MmsLog.w(TAG, "operationList was null");
        }
        operationList.clear();
    }

    /**
     * Opens the named file and reads only its first char, two bytes as DataInputStream.readChar
     * reads them. It returns -1 if the file cannot be opened or read.
     */
    private static int readBackupVersion(String backupFolder) {
        DataInputStream is = null;
        int versionInFile = -1;
        try {
            is = new DataInputStream(new FileInputStream(backupFolder));
            char version = is.readChar();
            MmsLog.d(TAG, "check restore file version=" + version);

            versionInFile = parseBackupVersion(version);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return versionInFile;
    }

    /**
     * Collects records for every message across all threads, in thread order and then row order
     * within each thread.
     */
    private static ArrayList<MmsRecord> queryAllMms(ContentResolver contentResolver) {
        ArrayList<Long> threadIds = queryMmsThreadIds(contentResolver);
        int count = threadIds.size();
        ArrayList<MmsRecord> mmsRecords = new ArrayList<MmsRecord>();

        for (Long threadId : threadIds) {
            loadMmsRecordsForThread(contentResolver, Long.valueOf(threadId), mmsRecords);
        }

        return mmsRecords;
    }

    /**
     * Gathers all MMS records and returns without writing or notifying if there are none.
     * Otherwise it fills the shared static fields and blocks in runWithProgress until
     * MmsBackupWriter has written the file and BackupDoneNotifier has run. Only then is
     * fullFileName known, since the writer sets it, and an existing file is passed to the media
     * scanner.
     */
    public static void performMmsBackup2(ContextWrapper context, String backupFolder, String backupFileName,
            Handler progressHandler) {
        mmsRecords = queryAllMms(context.getContentResolver());
        if (mmsRecords == null || mmsRecords.size() == 0) {
            return;
        }

        mActivity = (Activity)context;
        mContext = context;

        MmsBackupUtils.backupFolder = backupFolder;
        MmsBackupUtils.backupFileName = backupFileName;
        MmsBackupUtils.progressHandler = progressHandler;
        runWithProgress(new MmsBackupWriter(), new BackupDoneNotifier());
        File mmsBackup = new File(fullFileName);
        boolean isFileExisted = mmsBackup.exists();
        MmsLog.d(TAG, "performMmsBackup(): " + fullFileName + " existed=" + isFileExisted);
        if (isFileExisted) {
            final Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(mmsBackup));
            mContext.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * For every thread, reads that thread's messages newest first and sets the thread date from
     * the first one. All updates go into a single batch at the end, with yields allowed between
     * operations.
     */
    private static void updateThreadDates(Context context) {
        final ArrayList<ContentProviderOperation> appliedOperations = new ArrayList<ContentProviderOperation>();
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(SIMPLE_THREADS_URI,
                THREAD_PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            try {
                boolean moreThreads = cursor.moveToFirst();
                while (moreThreads) {
                    long threadId = cursor.getLong(cursor.getColumnIndexOrThrow(Threads._ID));
                    Cursor lastMsgCur = context.getContentResolver().query(ContentUris.withAppendedId(Threads.CONTENT_URI, threadId),
                            new String[] {Threads._ID, "thread_id", Threads.DATE},
                            null, null, "date DESC");
                    try {
                        if (lastMsgCur != null) {
                            boolean firstMessage = lastMsgCur.moveToFirst();
                            if (firstMessage) {
                                ContentProviderOperation.Builder mBuilder = ContentProviderOperation.newUpdate(Threads.CONTENT_URI);
                                Long lastMessageDate = lastMsgCur.getLong(lastMsgCur.getColumnIndexOrThrow(Threads.DATE));
                                long millisDate = 0;
                                if (lastMessageDate != null)
                                {
                                    // A value shorter than 13 decimal digits is taken as seconds
                                    // and scaled to milliseconds: 1000000000 becomes
                                    // 1000000000000, while a 13-digit value is kept.
                                    millisDate = lastMessageDate.toString().length() < 13 ? lastMessageDate * 1000 : lastMessageDate;
                                }
                                mBuilder.withValue(Threads.DATE, millisDate);
                                // The selection limits the update to this thread's row.
                                mBuilder.withSelection("_id = " + threadId, null);
                                mBuilder.withYieldAllowed(true);
                                appliedOperations.add(mBuilder.build());
                            }
                        }
                    } finally {
                        if (lastMsgCur != null) {
                            lastMsgCur.close();
                        }
                    }
                    moreThreads = cursor.moveToNext();
                }

                if (appliedOperations != null) {
                    applyBatchOperations(appliedOperations, context, Threads.CONTENT_URI);
                } else {
                    MmsLog.w(TAG, "operationList was null");
                }
            } finally {
                cursor.close();
            }
        }
    }

    /** Collect thread ids, dates and boxes of all current MMS, ordered by date */
    private static MmsSnapshot queryMmsSnapshot(Context context) {
        Cursor smsCursor = null;
        MmsSnapshot mms = null;
        Uri uri = Mms.CONTENT_URI;

        try {
            smsCursor = context.getContentResolver().query(uri,
                    null,
                    null,
                    null,
                    Mms.DATE + " " + "ASC");
            int count = smsCursor.getCount();
            // An empty store returns null, which isMmsDuplicate treats as no duplicates.
            if (count == 0) {
                return null;
            }

            mms = new MmsSnapshot(smsCursor.getCount());
            for (int i = 0; smsCursor.moveToNext(); i++) {
                // The threadIds slot holds each message's _id, which isMmsDuplicate passes to
                // loadPdu.
                mms.threadIds[i] = smsCursor.getLong(smsCursor.getColumnIndex(Mms._ID));
                mms.dates[i] = smsCursor.getLong(smsCursor.getColumnIndex(Mms.DATE));
                mms.msgBoxes[i] = smsCursor.getInt(smsCursor.getColumnIndex(Mms.MESSAGE_BOX));
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "Can't query all current mms! " + e);
        } finally {
            if (smsCursor != null)
                smsCursor.close();
        }

        return mms;
    }

    /** Remove all messages in database,for scenario 0:drop all current messages */
    private static void clearAllMms2(ContextWrapper context) {
        int rows = 0;
        MmsLog.d(TAG, "clearAllMms()");

        Uri delUri = Mms.CONTENT_URI;
        // A null selection deletes every MMS row; rows is the count the provider reports.
        rows = context.getContentResolver().delete(delUri,
                null,
                null);

        MmsLog.d(TAG, "clearAllMms(): number of items deleted = " + rows);
    }

    /** Remove all messages in database,for scenario 1:drop all current messages except "unread" */
    private static void clearAllMmsExceptUnread(ContextWrapper context) {
        int rows = 0;
        MmsLog.d(TAG, "clearAllMmsExceptForUnread()");

        Uri delUri = Mms.CONTENT_URI;

        // Deletes only rows with read=1, leaving unread messages in place.
        rows = context.getContentResolver().delete(delUri,
                Mms.READ + "=" + 1,
                null);

        MmsLog.d(TAG, "clearAllMmsExceptForUnread(): number of items deleted = " + rows);
    }

    /**
     * Uses a parser built through ReflectionUtils when MmsApp reports Lollipop, and otherwise
     * PduParser with the content-disposition flag from MmsSettingsProvider. Returns null on any
     * parse error, and restoreMmsFromStream then skips that message.
     */
    private static GenericPdu parsePdu(byte[] pduBytes) {
        GenericPdu parsedPdu = null;
        try {
            if (MmsApp.isAndroidLollipop()){
                parsedPdu = ReflectionUtils.newPduParser(pduBytes).parse();
            } else {
                parsedPdu = new PduParser(pduBytes, MmsSettingsProvider.supportsContentDisposition()).parse();
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "Can't parse byte to SendReq: " + e);
        }
        return parsedPdu;
    }

    /**
     * Loads the stored PDU for the message _id through PduPersister; returns null on any error.
     */
    private static GenericPdu loadPdu(Context context, long pduId) {
        GenericPdu pdu = null;
        PduPersister p = PduPersister.getPduPersister(context);
        Uri uri = ContentUris.withAppendedId(Mms.CONTENT_URI, pduId);
        try {
            pdu = p.load(uri);
        } catch (Exception e) {
            MmsLog.e(TAG, "getPduFromMMS exception: " + e);
        }
        return pdu;
    }
}
