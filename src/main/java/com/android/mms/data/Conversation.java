/*
 * Represents one message thread: its id, summary fields copied from a threads-provider row, and
 * its recipient list. Instances come from static factories that first look in one of two caches,
 * MainConversationCache for normal threads and ConversationCache for private ones, keyed by the
 * isPrivate flag. On a miss, the factory builds a new instance and inserts it. Every copy from a
 * cursor row goes through fillFromCursor, which reads columns by the positions that initProjection
 * sets up in sConversationProjection. Thread-id creation waits on sDeletingThreadsLock while
 * startDeleteAll has flagged a delete-all as running. Static helpers also start asynchronous
 * queries and deletes, mark messages read or seen on worker threads, reattach unread messages
 * whose thread row is gone, and keep per-thread unread counts in two stages.
 */
package com.android.mms.data;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.ReflectionUtils;
import com.android.mms.notification.NotificationMsgUtils;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.ImsiCache;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Most instance accessors are synchronized on the instance, and fillFromCursor takes the same
 * monitor while it writes fields, so readers never see a half-copied row.
 */
public class Conversation {
    private static final String TAG = "Mms/conv";

    /**
     * The thread ID of this conversation. Zero if no thread has been
     * assigned yet.
     */
    long threadId;

    /**
     * Milliseconds since the epoch, copied from column 1 of the thread row.
     */
    private long date; // The date of the most recent message in the
                        // conversation.
    private int mMessageCount; // Number of messages.
    /**
     * Filled only when MessageFeatures.isBlockSupported() is true; otherwise it keeps its default
     * of 0.
     */
    private int blockMessageCount;
    private String snippet; // A snippet of text from the most recent message.
    /**
     * fillFromCursor sets this to true when column 6 (Threads.READ) is non-zero; it is read and
     * written only under the instance lock through isRead and setRead.
     */
    private boolean read; // Set when the thread's read column is 0.
    /**
     * Copied from column 7 (Threads.ERROR); any non-zero value counts as true.
     */
    private boolean error; // True if any of the messages in the conversation
                            // have errors
    private boolean locked; // Taken from the thread's has_attachment column.

    /**
     * Replaced as a whole by setRecipients and fillFromCursor, never edited in place here.
     * hashCode and equals use only this list, so two instances with the same recipients compare
     * equal whatever their thread ids.
     */
    private ContactList recipients;

    /**
     * Per-instance selection flag that is read and written only under the instance lock.
     */
    private boolean checked;

    final Context mContext;

    /**
     * Taken from column 9 only when IMSI support is on; getImsi returns this field only in that
     * case.
     */
    private String mImsi;

    /**
     * While true, markAsRead only records a pending request in markAsReadWaiting instead of
     * starting the task.
     */
    private boolean markAsReadBlocked;
    /**
     * Set when a markAsRead arrives while blocked. setMarkAsReadBlocked(false, ...) clears it and
     * replays the request once.
     */
    private boolean markAsReadWaiting;

    /**
     * Chooses between the private and main cache, the private and standard provider URIs, and the
     * private or standard recipient-id lookup.
     */
    private boolean isPrivate;


    /**
     * Every full-thread query here (startQuery, cacheAllThreads, loadFromThreadId,
     * verifySingleRecipient) goes through this URI or its private twin, together with
     * sConversationProjection.
     */
    public static final Uri simpleThreadsUri = Threads.CONTENT_URI.buildUpon()
        .appendQueryParameter("simple", "true").build();

    public static final Uri privateSimpleThreadsUri = MessageUtils.PRIVATE_CONVERSATIONS_URI.buildUpon()
        .appendQueryParameter("simple", "true").build();

    /**
     * getUri uses this only for threads with more than one recipient when the device reports
     * group-id support.
     */
    public static final Uri groupConversationsUri =
        Uri.parse("content://mms-sms/conversations/group");

    /**
     * Shared READ=1 / SEEN=1 values, created lazily by ensureMarkReadValues and then reused by
     * every instance.
     */
    static ContentValues sReadContentValues;

    /**
     * Set to true by startDeleteAll under sDeletingThreadsLock. Both getOrCreateThreadId paths
     * wait while it is true, and reset it to false themselves if more than 29 s pass.
     */
    static boolean sDeletingThreads;
    /**
     * Waiters call wait(30000) on this object, so they wake on a notify of it or after 30 s,
     * whichever comes first.
     */
    static Object sDeletingThreadsLock = new Object();

    /**
     * Set while the main cache load runs.
     */
    private static boolean sLoadingThreads;

    /**
     * Set while the private cache load runs.
     */
    private static boolean sLoadingPrivateThreads;

    /**
     * Null until initProjection runs. fillFromCursor reads columns 0 to 8 (and 9 when IMSI is on)
     * by position, so the order built there is a contract.
     */
    public static String[] sConversationProjection = null;

    static final String[] SMS_PROJECTION = new String[] {
        "_id", "thread_id", "address", "body", "date", "read", "type", "status", "locked", "error_code"
    };

    /**
     * Committed unread message counts, keyed by thread id.
     */
    public static HashMap<Long, Integer> unreadMessagesCounts = new HashMap<Long, Integer>();
    /**
     * Staging map that addUnreadMessagesCount2 fills. It is null until the first add and after
     * clearNewUnreadCounts. commitUnreadMessagesCounts turns it into the committed map.
     */
    public static HashMap<Long, Integer> newUnreadCounts;

    /**
     * markAllSmsAsRead and markAllMmsAsRead use this projection only to count the unread rows
     * before they update.
     */
    public static final String[] READ_PROJECTION = new String[] {
        Threads._ID,
        Threads.READ,
    };

    /**
     * Used by the two blocking mark-as-seen methods, which read only the _id column from it.
     */
    private static final String[] SEEN_PROJECTION = new String[] {
        Threads._ID,
        Sms.SEEN
    };

    /**
     * Builds an empty, unattached conversation: no recipients, thread id 0 and not private. It is
     * never put into a cache here.
     */
    private Conversation(Context context) {
        mContext = context;
        recipients = new ContactList();
        threadId = 0;
        isPrivate = false;
    }

    /**
     * Loads the thread row synchronously. If no row matches, it falls back to an empty recipient
     * list with thread id 0, so callers always get an instance and never null.
     */
    private Conversation(Context context, long threadId, boolean allowQuery, boolean isPrivate) {
        MmsLog.v(TAG, "Conversation constructor threadId: " + threadId);
        mContext = context;
        // Assigned before loadFromThreadId so that any code reading the field during the fill
        // already sees the right privacy mode.
        this.isPrivate = isPrivate;
        if (!loadFromThreadId(threadId, allowQuery, isPrivate)) {
            recipients = new ContactList();
            this.threadId = 0;
        }
    }

    /**
     * Fills every field straight from the current cursor row. The caller must have the cursor
     * positioned on a thread row laid out like sConversationProjection.
     */
    private Conversation(Context context, Cursor cursor, boolean allowQuery, boolean isPrivate) {
        MmsLog.v(TAG, "Conversation constructor cursor, allowQuery: " + allowQuery);
        mContext = context;
        this.isPrivate = isPrivate;
        fillFromCursor(context, this, cursor, allowQuery, isPrivate);
    }

    /**
     * The result has thread id 0 and is not cached. ensureThreadId later creates the thread once
     * recipients are set.
     */
    public static Conversation createEmpty(Context context) {
        return new Conversation(context);
    }

    /**
     * Gets or creates the thread id for the given recipients, waiting for a
     * running delete to finish first.
     */
    private static long getOrCreateThreadIdForRecipients(Context context, ContactList recipients, boolean isPrivate) {
        // Each number is replaced by the number of the Contact that Contact.get returns for it,
        // when that is non-null. Collecting into a HashSet drops duplicates, so two recipients
        // with the same number give one address.
        final HashSet<String> numbers = new HashSet<String>();
        for (final Contact contact : recipients) {
            final Contact c = Contact.get(contact.getNumber(), false);
            if(c != null){
                numbers.add(c.getNumber());
            }else{
                numbers.add(contact.getNumber());
            }
        }
        // An empty recipient list still sends exactly one address, the empty string, to the thread
        // lookup.
        if (recipients != null && recipients.size() == 0) {
            numbers.add("");
        }
        // The lock stays held from the wait loop through thread creation. startDeleteAll needs the
        // same lock to set its flag, so a delete-all cannot begin between the check and the
        // create.
        synchronized(sDeletingThreadsLock) {
            MmsLog.d(TAG, "Conversation getOrCreateThreadId for: " +
                    recipients.serialize() + " sDeletingThreads: " + sDeletingThreads);
            long start = System.currentTimeMillis();
            // The flag is checked again after every wake-up. Once more than 29 s have passed since
            // entry, the flag is forced to false and the loop stops. If a delete is still flagged
            // after a 10 s notify, the loop waits again, so the total can pass 30 s.
            while (sDeletingThreads) {
                try {
                    sDeletingThreadsLock.wait(30000);
                } catch (InterruptedException e) {
                }
                if (System.currentTimeMillis() - start > 29000) {
                    MmsLog.e(TAG, "getOrCreateThreadId timed out waiting for delete to complete", new Exception());
                    sDeletingThreads = false;
                    break;
                }
            }
            // Stays -1 when the provider throws SQLiteException. Other runtime exceptions
            // propagate to the caller.
            long retVal = -1;
            try {
                // Private threads are created through the MessageUtils set-based helper; normal
                // threads use Telephony's Threads.getOrCreateThreadId.
                if (isPrivate) {
                    retVal = MessageUtils.getOrCreateThreadIdForSet(context, numbers);
                } else {
                    retVal = Threads.getOrCreateThreadId(context, numbers);
                }
                MmsLog.d(TAG, "getOrCreateThreadId bPrivate = " + isPrivate + ", retVal = " + retVal);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            MmsLog.d(TAG, "[Conversation] getOrCreateThreadId for (%s) returned %d", numbers, retVal);
            return retVal;
        }
    }

    /**
     * Gets or creates the thread id for a single address, waiting for a
     * running delete to finish first.
     */
    public static long getOrCreateThreadId(Context context, String address, boolean isPrivate) {
        // Same wait-then-create sequence as the recipient-list variant, but for one address. The
        // isPrivate choice is passed into MessageUtils rather than branched on here.
        synchronized (sDeletingThreadsLock) {
            MmsLog.d(TAG, "Conversation getOrCreateThreadId for: " + address
                    + " sDeletingThreads: " + sDeletingThreads);
            long start = System.currentTimeMillis();
            while (sDeletingThreads) {
                try {
                    sDeletingThreadsLock.wait(30000);
                } catch (InterruptedException e) {
                }
                if (System.currentTimeMillis() - start > 29000) {
                    MmsLog.e(TAG, "getOrCreateThreadId timed out waiting for delete to complete", new Exception());
                    sDeletingThreads = false;
                    break;
                }
            }
            // Returned unchanged when SQLiteException is thrown, so callers must treat -1 as "no
            // thread".
            long retVal = -1;
            try {
                retVal = MessageUtils.getOrCreateThreadIdForAddress(context, address, isPrivate);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            MmsLog.d(TAG, "[Conversation] getOrCreateThreadId for (%s) returned %d", address, retVal);
            return retVal;
        }
    }

    /**
     * Returns the thread ID of this conversation. Returns zero if no thread
     * has been assigned yet.
     */
    public synchronized long getThreadId() {
        return threadId;
    }

    /**
     * Gets or creates the thread id for the current recipients if none is set yet.
     */
    public synchronized long ensureThreadId() {
        MmsLog.d(TAG, "ensureThreadId before: " + threadId);
        // The check uses <= 0, so both 0 (never assigned) and -1 (a failed earlier creation)
        // trigger a new lookup on the next call.
        if (threadId <= 0) {
            threadId = getOrCreateThreadIdForRecipients(mContext, recipients, isPrivate);
        }
        MmsLog.d(TAG, "ensureThreadId after: " + threadId);
        return threadId;
    }

    /**
     * Removes the entry stored under the old id from the cache that matches isPrivate, then zeroes
     * the id. Removing first matters because the old id is the key, and after zeroing it is gone.
     */
    public synchronized void clearThreadId() {
        MmsLog.d(TAG, "clearThreadId old threadId was: " + threadId + " now zero");
        if (isPrivate) {
            ConversationCache.remove(threadId);
        } else {
            MainConversationCache.remove(threadId);
        }
        threadId = 0;
    }

    public static Uri threadUri(long threadId, boolean isPrivate) {
        if (isPrivate) {
            return ContentUris.withAppendedId(
                    Uri.withAppendedPath(Uri.parse(
                            "content://private-mms-sms/"), "conversations"), threadId);
        } else {
            return ContentUris.withAppendedId(Threads.CONTENT_URI, threadId);
        }
    }

    /**
     * Returns null for 0 or -1, so callers such as markAsRead may receive null when no thread
     * exists yet.
     */
    public synchronized Uri getUri() {
        if (threadId <= 0) {
            return null;
        }
        // All three conditions must hold for the group URI. A single-recipient thread always gets
        // the plain conversations URI, even on devices with group support.
        if (MessageFeatures.isDeviceCompatible() && MessageFeatures.isGroupIdSupported() && getRecipients().size() > 1) {
            return ContentUris.withAppendedId(
                    isPrivate ? MessageUtils.privateGroupConversationsUri : groupConversationsUri,
                    threadId);
        } else {
            return ContentUris.withAppendedId(
                    isPrivate ? MessageUtils.PRIVATE_CONVERSATIONS_URI : Threads.CONTENT_URI,
                    threadId);
        }
    }

    /**
     * Get a conversation based on a threadId
     *
     * @param context
     *            the context object to use.
     * @param threadId
     *            the threadId of the thread to load.
     * @return A new Conversation or a reference to an identical one.
     */
    public static Conversation getByThreadId(Context context, long threadId, boolean allowQuery,
            boolean isPrivate) {
        MmsLog.v(TAG, "Conversation get by threadId: " + threadId);

        // Cache hits return the shared instance as it is, without reloading it from the provider.
        Conversation conv = null;
        if (isPrivate) {
            conv = ConversationCache.getByThreadId(threadId);
        } else {
            conv = MainConversationCache.getByThreadId(threadId);
        }
        if (conv != null) {
            return conv;
        }

        // May produce an instance with thread id 0 when the row is missing. That instance is still
        // offered to the cache below.
        conv = new Conversation(context, threadId, allowQuery, isPrivate);
        // put signals an existing entry by throwing IllegalStateException. The catch then calls
        // touch and only logs when touch returns false. Either way the caller receives the newly
        // built instance.
        try {
           if (isPrivate) {
                ConversationCache.put(conv);
            } else {
                MainConversationCache.put(conv);
            }
        } catch (IllegalStateException e) {
            if (isPrivate) {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to PrivateCache (from threadId): " + conv);
                if (!ConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "get by threadId private cache.replace failed on " + conv);
                }
            } else {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache (from threadId): " + conv);
                if (!MainConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "get by threadId cache.replace failed on " + conv);
                }
            }
        }

        return conv;
    }

    public static Conversation fromCursor(Context context, Cursor cursor, boolean isPrivate) {
        // First look in the cache for the Conversation item.
        Conversation conv = null;
        // Column 0 of the projection is the thread id.
        long threadId = cursor.getLong(0);
        // Ids of 0 or below skip the cache lookup and always produce a new instance.
        if (threadId > 0) {
            if (isPrivate) {
                conv = ConversationCache.getByThreadId(threadId);
            } else {
                conv = MainConversationCache.getByThreadId(threadId);
            }
            if (conv != null) {
                // A cached instance is refreshed in place with allowQuery false, so every holder
                // of that reference sees the new values and no second instance appears.
                fillFromCursor(context, conv, cursor, false, isPrivate);
                return conv;
            }
        }

        // allowQuery is false here, which is passed on to ContactList.getByIds when recipients are
        // resolved.
        conv = new Conversation(context, cursor, false, isPrivate);
        try {
            if (isPrivate) {
                ConversationCache.put(conv);
            } else {
                MainConversationCache.put(conv);
            }
        } catch (IllegalStateException e) {
            if (isPrivate) {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to PrivateCache (from cursor): " + conv);
                if (!ConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "Converations.from private cache.replace failed on " + conv);
                }
            } else {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache (from cursor): " + conv);
                if (!MainConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "Converations.from cache.replace failed on " + conv);
                }
            }
        }

        return conv;
    }

    /**
     * Find the conversation matching the provided URI.
     *
     * @param context
     *            the context object to use.
     * @param uri
     *            a conversation URI or a messaging URI with recipients
     * @return the conversation matching the URI (or a new one if a
     *         matching one can't be found)
     */
    public static Conversation getByUri(Context context, Uri uri,  boolean allowQuery, boolean isPrivate) {
        MmsLog.v(TAG, "Conversation get by uri: " + uri);

        Conversation ret = null;
        if (uri == null) {
            ret = createEmpty(context);
        } else {
            String uriStr = uri.toString();
            // indexOf(prefix) != 0 means the string does not start with that prefix. Only the
            // eight listed schemes and prefixes pass; anything else gives an empty, uncached
            // conversation.
            if ((uriStr.indexOf("content://mms-sms/conversations/") != 0) &&
                    (uriStr.indexOf("content://private-mms-sms/conversations/") != 0) &&
                    (uriStr.indexOf("sms:") != 0) && (uriStr.indexOf("smsto:") != 0) &&
                    (uriStr.indexOf("mms:") != 0) && (uriStr.indexOf("mmsto:") != 0) &&
                    (uriStr.indexOf("tel:") != 0) && (uriStr.indexOf("mailto:") != 0)) {
                MmsLog.d(TAG, "Incorrect URI: " + uri);
                ret = createEmpty(context);
            } else {
                MmsLog.d(TAG, "PASS the URI: " + uri);
                MmsLog.v(TAG, "Conversation get URI: " + uri);
                // Handle a conversation URI
                if (uri.getPathSegments().size() >= 2) {
                    try {
                        long threadId = Long.parseLong(uri.getPathSegments().get(1));

                        MmsLog.v(TAG, "Conversation get threadId: " + threadId);

                        return getByThreadId(context, threadId, allowQuery, isPrivate);
                    } catch (NumberFormatException exception) {
                        MmsLog.e(TAG, "Invalid URI: " + uri);
                    }
                }
                String recipients = recipientsFromUri(uri);
                // replaceUnicodeDigits turns non-ASCII digits into ASCII ones. Commas then become
                // semicolons, so "123,456" is looked up as "123;456".
                String numbers = PhoneNumberUtils.replaceUnicodeDigits(recipients);
                ret = getByRecipients(context, ContactList.getByNumbers(
                        numbers.replace(',', ';'), allowQuery, true), allowQuery, isPrivate);
            }
        }

        return ret;
    }

    public static Conversation getByDoItLater(Context context, ContactList recipients, boolean allowQuery) {
        MmsLog.v(TAG, "Conversation get by Do it Later with recipients: " +
                recipients.serialize());

        // Uses only the main cache; this path always creates non-private threads.
        Conversation conv = MainConversationCache.getByContactList(recipients);
        if (conv == null) {
            // Unlike getByRecipients there is no empty-list shortcut, so an empty list reaches
            // thread creation, which then uses a single empty address.
            long threadId = getOrCreateThreadIdForRecipients(context, recipients, false);
            MmsLog.d(TAG, "Conversation.getByDoItLater: threadId == " + threadId);
            conv = new Conversation(context, threadId, allowQuery, false);
            try {
                MainConversationCache.put(conv);
            } catch (IllegalStateException e) {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache (from recipients): " + conv);
                if (!MainConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "getByDoItLater, cache.replace failed on " + conv);
                }
            }
        }
        return conv;
    }

    public static Conversation getByRecipients(Context context, ContactList recipients,
            boolean allowQuery, boolean isPrivate) {
        MmsLog.v(TAG, "Conversation get by recipients: " + recipients.serialize());

        // An empty recipient list creates no thread and no cache entry.
        if (recipients.size() < 1) {
            return createEmpty(context);
        }

        Conversation conv = null;

        // Try to find the thread based on the recipients.
        if (isPrivate) {
            conv = ConversationCache.getByContactList(recipients);
            if (conv != null) {
                return conv;
            }
        } else {
            conv = MainConversationCache.getByContactList(recipients);
            if (conv != null) {
                return conv;
            }
        }

        // The id may be -1 on a provider failure. The constructor then finds no row and leaves
        // thread id 0.
        long threadId = getOrCreateThreadIdForRecipients(context, recipients, isPrivate);

        conv = new Conversation(context, threadId, allowQuery, isPrivate);
        MmsLog.d(TAG, "Conversation.get: created new conversation xxxxxx");
        // A mismatch is only logged. The returned conversation keeps the recipients loaded from
        // the provider, not the list the caller passed in.
        if (!conv.getRecipients().equals(recipients)) {
            MmsLog.e(TAG, "Conversation.get: new conv's recipients don't match input recpients xxxxxx");
        }

        try {
            if (isPrivate) {
                ConversationCache.put(conv);
            } else {
                MainConversationCache.put(conv);
            }
        } catch (IllegalStateException e) {
            if (isPrivate) {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to PrivateCache (from recipients): " + conv);
                if (!ConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "get by recipients private cache.replace failed on " + conv);
                }
            } else {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache (from recipients): " + conv);
                if (!MainConversationCache.touch(conv)) {
                    MmsLog.e(TAG, "get by recipients cache.replace failed on " + conv);
                }
            }
        }

        return conv;
    }

    /**
     * Checks that a single recipient still matches the number stored for the
     * given thread, and returns the number from the database if it differs.
     */
    public static String verifySingleRecipient(Context context, long threadId, String recipientStr,
            boolean isPrivate) {
        // Without a real thread there is nothing to compare against, so the caller's address is
        // returned unchanged after dumping internal tables to the log.
        if (threadId <= 0) {
            MmsLog.e(TAG, "verifySingleRecipient threadId is ZERO, recipient: "
                    + MessageUtils.formatAddress(recipientStr));
            MmsLog.dumpInternalTables(context);
            return recipientStr;
        }
        Cursor c;
        // Column 3 of the projection holds the thread's recipient ids, separated by spaces.
        if (isPrivate) {
            c = context.getContentResolver().query(privateSimpleThreadsUri, sConversationProjection,
                    "_id=" + Long.toString(threadId), null, null);
        } else {
            c = context.getContentResolver().query(simpleThreadsUri, sConversationProjection,
                    "_id=" + Long.toString(threadId), null, null);
        }
        if (c == null) {
            MmsLog.e(TAG, "verifySingleRecipient threadId: " + threadId
                    + " resulted in NULL cursor , recipient: " + MessageUtils.formatAddress(recipientStr));
            MmsLog.dumpInternalTables(context);
            return recipientStr;
        }
        String address = recipientStr;
        String recipientIds;
        try {
            if (!c.moveToFirst()) {
                MmsLog.e(TAG, "verifySingleRecipient threadId: " + threadId
                        + " can't moveToFirst , recipient: " + MessageUtils.formatAddress(recipientStr));
                MmsLog.dumpInternalTables(context);
                return recipientStr;
            }
            recipientIds = c.getString(3);
        } finally {
            c.close();
        }
        // For example, "7 12" splits into two ids. Only threads with exactly one id are checked;
        // multi-recipient threads return the input unchanged.
        String[] ids = recipientIds.split(" ");

        if (ids.length == 1) {
            String addressFromDb;
            if (isPrivate) {
                // Private threads resolve the id through PrivateRecipientIdCache, and normal
                // threads through RecipientCache.
                addressFromDb = PrivateRecipientIdCache.lookupNumber(context, ids[0]);
            } else {
                addressFromDb = RecipientCache.lookupNumber(context, ids[0]);
            }
            if (TextUtils.isEmpty(addressFromDb)) {
                MmsLog.e(TAG, "verifySingleRecipient threadId: " + threadId
                        + " getSingleNumberFromCanonicalAddresses returned empty number for: "
                        + MessageUtils.formatAddress(ids[0]) + " recipientIds: " + recipientIds);
                MmsLog.dumpInternalTables(context);
                return recipientStr;
            }
            // When PhoneNumberUtils.compareLoosely treats the two numbers as different, the stored
            // number wins and is returned instead of the caller's.
            if (!PhoneNumberUtils.compareLoosely(recipientStr, addressFromDb)) {
                // The user-facing warning needs an Activity; with any other context only the log
                // lines are written.
                if (context instanceof Activity) {
                    MmsLog.logWarning("verifySingleRecipient for threadId: " + threadId
                            + " original recipient: " + MessageUtils.formatAddress(recipientStr)
                            + " recipient from DB: " + MessageUtils.formatAddress(addressFromDb),
                            (Activity) context);
                }
                MmsLog.dumpInternalTables(context);
                MmsLog.d(TAG, "verifySingleRecipient for threadId: " + threadId
                        + " original recipient: " + recipientStr + " recipient from DB: " + addressFromDb);
                address = addressFromDb;
            }
        }
        return address;
    }

    public static void startQueryHaveLockedMessagesForThread(AsyncQueryHandler handler,
            long threadId, int token, boolean isPrivate) {
        Collection<Long> threadIds = null;
        // -1 means "all threads": the collection stays null, and no thread_id filter is built.
        if (threadId != -1) {
            threadIds = new ArrayList<Long>();
            threadIds.add(threadId);
        }
        startQueryHaveLockedMessages(handler, threadIds, token, isPrivate);
    }

    /**
     * Start an asynchronous query to find individual threads which have locked
     * messages
     *
     * @param handler
     *            An AsyncQueryHandler that will receive onQueryComplete upon
     *            completion of looking for locked messages
     * @param threadIds
     *            A list of threadIds to find locked messages in, or null for
     *            all threads
     * @param token
     *            The token that will be passed to onQueryComplete
     */
    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler,
                                                    Collection<Long> threadIds, int token, boolean isPrivate) {
        // Cancelling the same token first means only the latest request for that token reaches
        // onQueryComplete.
        handler.cancelOperation(token);
        Uri uri = isPrivate ? MessageUtils.PRIVATE_LOCKED_URI : Telephony.MmsSms.CONTENT_LOCKED_URI;
        MmsLog.d(TAG, "startQueryHaveLockedMessages uri = " + uri);
        String selection = null;
        if (threadIds != null) {
            StringBuilder idsSet = new StringBuilder();
            int cnt = 0;
            // Ids are joined with OR. For example, {3, 7} gives "thread_id=3 OR thread_id=7".
            for (Long id : threadIds) {
                boolean needSep = cnt++ > 0;
                if (needSep) {
                    idsSet.append(" OR ");
                }
                idsSet.append("thread_id").append("=").append(id.toString());
            }
            selection = idsSet.toString();
        }
        // The thread-id collection itself is the cookie, so onQueryComplete can tell which threads
        // were asked about.
        handler.startQuery(token, threadIds, uri,
                sConversationProjection, selection,
                null, "date DESC");
    }

    /**
     * Start a query for all conversations in the database on the specified
     * AsyncQueryHandler.
     *
     * @param handler
     *            An AsyncQueryHandler that will receive onQueryComplete upon
     *            completion of the query
     * @param token
     *            The token that will be passed to onQueryComplete
     */
    public static void startQueryForAll(AsyncQueryHandler handler, int token,
            boolean isPrivate,
            boolean filterNotifications,
            boolean archived,
            Context context) {
        // A null handler is only logged and the call returns, so no query is started.
        if (handler == null) {
            MmsLog.e(TAG, "Conversation startQueryForAll handler is null, return");
            return;
        }
        handler.cancelOperation(token);
        String selection = null;
        // Hides threads whose messages are all blocked but keeps empty ones. For example, counts 5
        // and 5 are hidden, 5 and 2 are shown, and a count of 0 is shown.
        if (MessageFeatures.isBlockSupported()) {
            selection = "(message_count > block_message_count OR message_count = 0 )";
        }

        if (filterNotifications) {
            String selectionString = NotificationMsgUtils.buildThreadSelection(context, archived);
            // A non-empty notification filter is ANDed onto any block filter, or becomes the whole
            // selection if there is none.
            if (!selectionString.equals("")) {
                selection = selection == null ? selectionString :
                        selection + " AND " + selectionString;
            }
        }

        // Also include the threads reported by BusyStateManager.
        if (selection != null) {
            String busySelection =
                BusyStateManager.getInstance().buildIdFilter(Threads._ID, isPrivate);
            if (!TextUtils.isEmpty(busySelection)) {
                selection = "(" + selection + ") OR (" + busySelection + ")";
            }
        }


        startQuery(handler, token, selection, isPrivate);
    }

    /**
     * Start a query for conversations matching the selection on the specified
     * AsyncQueryHandler.
     *
     * @param handler
     *            An AsyncQueryHandler that will receive onQueryComplete upon
     *            completion of the query
     * @param token
     *            The token that will be passed to onQueryComplete
     */
    public static void startQuery(final AsyncQueryHandler handler,
            final int token, final String selection, final boolean isPrivate) {
        if (handler == null) {
            MmsLog.e(TAG, "Conversation startQuery handler is null, return");
            return;
        }
        handler.cancelOperation(token);

        MmsLog.d(TAG, "startQuery bPrivate = " + isPrivate + ", selection = " + selection);
        // A null cookie is passed, and rows come back newest first by date.
        handler.startQuery(
                token,
                null,
                isPrivate ? privateSimpleThreadsUri : simpleThreadsUri,
                sConversationProjection,
                selection, null,
                "date DESC");
    }

    public static void startDeleteAll(final ThreadDeleteHandler handler, final int token,
            final boolean locked, boolean isPrivate) {
        synchronized(sDeletingThreadsLock) {
            MmsLog.v(TAG, "Conversation startDeleteAll sDeletingThreads: " + sDeletingThreads);
            // A second delete-all while one is flagged is only logged; the flag is set again and
            // the delete goes ahead.
            if(sDeletingThreads) {
                MmsLog.e(TAG, "startDeleteAll already in the middle of a delete", new Exception());
            }
            sDeletingThreads = true;
            // With locked true the selection stays null, so locked messages are deleted too. With
            // block support and locked false, the selection becomes "locked=0 AND block = 0 AND
            // spam = 0".
            String selection = "locked=0";
            if (locked)
                selection = null;
            if (MessageFeatures.isBlockSupported()) {
                selection = TextUtils.isEmpty(selection) ?
                           "block = 0 AND spam = 0" :
                           selection +
                           " AND block = 0 AND spam = 0";
            }
            // Both application cache managers are cleared before the delete is issued, still
            // inside the lock.
            MmsApp app = MmsApp.getInstance();
            app.getCacheManager().clear();
            app.getSecondaryCacheManager().clear();

            // The token is stored on the handler as well as passed to startDelete, and -1 is
            // passed as the cookie.
            handler.setToken(token);
            Uri uri = isPrivate ? MessageUtils.PRIVATE_CONVERSATIONS_URI : Threads.CONTENT_URI;
            MmsLog.d(TAG, "startDeleteAll uri = " + uri);
            handler.startDelete(token, new Long(-1), uri, selection, null);
        }
    }

    public static void startDeleteObsoleteThreads(final AsyncQueryHandler handler, final int token) {
        handler.startDelete(token, null, Threads.OBSOLETE_THREADS_URI, null, null);
    }

    public static void startDeleteThreads(ThreadDeleteHandler handler,
            final int token, final boolean locked, Collection<Long> threadIds) {
        // Always uses the non-private path and passes no ContentResolver; the work runs on a new
        // thread.
        deleteThreadsAsync(null, handler, token, locked, threadIds, false);
    }

    /**
     * Start a query for threads which are blocked.
     *
     * @param handler
     *            An AsyncQueryHandler that will receive onQueryComplete upon
     *            completion.
     * @param token
     *            The token that will be passed to onQueryComplete
     */
    public static void startQueryForBlockedConversation(AsyncQueryHandler handler,
            int token, long threadId) {
        handler.cancelOperation(token);
        MmsLog.d(TAG, "startQueryForBlockedConversation threadId=" + threadId);
        Conversation.startQuery(handler, token, "_id = " + threadId, false);
    }

    public static void deleteThreadsAsync(
            final ContentResolver cr, ThreadDeleteHandler handler,
            int token, boolean allowLocked, Collection<Long> threadIds, boolean isPrivate) {
        // Each call starts its own thread. The ContentResolver argument is not passed on to the
        // runnable.
        new Thread(new DeleteThreadsRunnable(threadIds, isPrivate,
                allowLocked, handler, token)).start();
    }

    /**
     * Deletes the given threads on a worker thread, reporting failures to the
     * listener: 1 when no resolver is given, 2 when no thread ids are given.
     */
    public static void deleteThreadsWithListenerAsync(ContentResolver cr, Collection<Long> threadIds,
            boolean allowLocked, ThreadIdsCallback listener, boolean isPrivate) {
        // Failures are reported synchronously on the calling thread: 1 when there is no resolver,
        // 2 when the id collection is null or empty.
        if (cr == null) {
            if (listener != null) {
                listener.onFailed(1);
            }
        } else if (threadIds != null && threadIds.size() > 0) {
            new Thread(new DeleteThreadsWithListenerRunnable(threadIds, isPrivate,
                    allowLocked, cr, listener)).start();
        } else if (listener != null) {
            listener.onFailed(2);
        }
    }

    /**
     * Returns true if the recipients in this conversation list differ from the
     * recipients in the given ContactList.
     *
     * @param list
     *            the contact list to check against
     * @param cachedList
     *            , current contact list of specified thread including draft
     */
    public synchronized boolean recipientsDiffer(ContactList list, ContactList cachedList) {
        boolean differ = false;
        // cachedList must be non-null, since its size is read. Any size difference, or an empty
        // list, counts as different at once.
        if (list == null || list.size() == 0 || list.size() != cachedList.size()) {
            return true;
        }
        // Order does not matter. Each cached contact must match some contact in list by number and
        // by name, both ignoring case. For example, cached [A, B] against list [B, A] gives false.
        for (Contact c : cachedList) {
            for (int i = 0, size = list.size(); i < size; i++) {
                differ = (!c.getNumber().equalsIgnoreCase(list.get(i).getNumber()));
                differ = differ || !c.getName().equalsIgnoreCase(list.get(i).getName());
                if (!differ)
                    break;
            }
            if (differ)
                return differ;
        }
        return differ;
    }

    public synchronized void setRecipients(ContactList list) {
        MmsLog.d(TAG, "setRecipients before: " + this.toString());
        // The thread id is reset without touching either cache, so the next ensureThreadId looks
        // up or creates the thread for the new list.
        recipients = list;
        threadId = 0;
        MmsLog.d(TAG, "setRecipients after: " + this.toString());
    }

    public synchronized ContactList getRecipients() {
        return recipients;
    }

    /**
     * Reloads the recipients whose person id is below 1.
     */
    public void reloadContactsWithoutPersonId() {
        // Contacts with an id below 1 were never matched to a stored contact, so only those are
        // reloaded. Already matched contacts keep their cached data.
        for (Contact contact : getRecipients()) {
            if (contact.getContactId() < 1) {
                contact.reload();
            }
        }
    }

    /**
     * Looks every recipient up again, e.g. after its block state changed.
     */
    public void refreshRecipientContacts() {
        for (Contact contact : getRecipients()) {
            contact.reload();
        }
    }

    /**
     * Returns the cached number of messages in this conversation.
     *
     * @return the cached message count
     */
    public synchronized int getMessageCount() {
        return mMessageCount;
    }

    public int getDraftMessageCount() {
        // Always 0 or 1, taken from the busy state in hasDraft.
        return hasDraft() ? 1 : 0;
    }

    public synchronized void setMessageCount(int count) {
        mMessageCount = count;
    }

    public synchronized boolean hasDraft() {
        // Draft state lives in BusyStateManager, keyed by privacy mode and thread id, not in this
        // object. Without a real thread it reads as false, and setHasDraft ignores the call.
        if (threadId <= 0) {
            return false;
        }
        return BusyStateManager.getInstance().isBusy(isPrivate, threadId);
    }

    public synchronized void setHasDraft(boolean hasDraft) {
        if (threadId > 0) {
            BusyStateManager.getInstance().setBusy(isPrivate, threadId, hasDraft);
        }
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        // Only changes which cache, URIs and lookups later calls use; the instance is not moved
        // between caches.
        this.isPrivate = isPrivate;
    }

    /**
     * Return mBlockMessageCount as to show block Messages count
     * @return the count of blocked messages in thread.
     */
    public synchronized int getBlockMessageCount() {
        return blockMessageCount;
    }

    /**
     * Return the message date. Millisecond unit since January 1,
     * 1970 GMT is returned.
     *
     * @return the message date
     */
    public synchronized long getDate() {
        return date;
    }

    /**
     * Return the message imsi.
     *
     * @return the imsi of this conversation
     */
    public synchronized String getImsi() {
        if (!MessageFeatures.isImsiSupported()) {
            // When the IMSI feature is off, the value comes from ImsiCache by privacy mode and
            // thread id. When it is on, the column read by fillFromCursor is returned.
            return ImsiCache.getInstance().getThreadImsi(isPrivate, threadId);
        }
        return mImsi;
    }

    /**
     * Returns a snippet of text from the most recent message in the
     * conversation.
     *
     * @return a snippet of text from the most recent message
     */
    public synchronized String getSnippet() {
        return snippet;
    }

    final void ensureMarkReadValues() {
        // Built once and shared statically, with both READ and SEEN set to 1.
        if (sReadContentValues == null) {
            sReadContentValues = new ContentValues(2);
            sReadContentValues.put(Threads.READ, 1);
            sReadContentValues.put(Sms.SEEN, 1);
        }
    }

    final void setRead(boolean read) {
        synchronized (this) {
            this.read = read;
        }
    }

    public boolean isRead() {
        synchronized (this) {
            return read;
        }
    }

    /**
     * Marks all messages in this conversation as read, unless marking is
     * currently blocked, in which case it is done once unblocked.
     */
    public void markAsRead(boolean isInBackground) {
        Contact.log("Mms/conv", "markAsRead mMarkAsReadWaiting: " + markAsReadWaiting
                + " mMarkAsReadBlocked: " + markAsReadBlocked);
        // Three cases. If a request is already pending, nothing happens. If marking is blocked,
        // the request is recorded as pending. Otherwise a MarkAsReadTask starts with getUri(),
        // which is null when the thread id is not positive.
        if (!markAsReadWaiting) {
            if (markAsReadBlocked) {
                markAsReadWaiting = true;
            } else {
                Uri threadUri = getUri();
                MmsLog.d(TAG, "markAsRead threadUri = " + threadUri);
                new MarkAsReadTask(this, threadUri).execute();
            }
        }
    }

    public void setMarkAsReadBlocked(boolean block, boolean noMark) {
        MmsLog.d(TAG, "blockMarkAsRead: " + block);
        // Calls that do not change the blocked state do nothing. Waiting is cleared before
        // markAsRead is called, because markAsRead ignores calls while waiting is true; otherwise
        // the pending request would never run.
        if (block != markAsReadBlocked) {
            markAsReadBlocked = block;
            if (!markAsReadBlocked && markAsReadWaiting) {
                markAsReadWaiting = false;
                markAsRead(noMark);
            }
        }
    }

    /**
     * Returns true if any messages in this conversation have failed to send.
     *
     * @return true if any messages in this conversation have failed to send
     */
    public synchronized boolean hasError() {
        return error;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    @Override
    public synchronized int hashCode() {
        // Uses recipients only, which matches equals, so instances with the same recipients hash
        // alike whatever their thread ids.
        return recipients.hashCode();
    }

    @Override
    public synchronized boolean equals(Object obj) {
        try {
            // Any object that is not a Conversation fails the cast and compares as not equal.
            Conversation other = (Conversation) obj;
            return recipients.equals(other.recipients);
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Override
    public synchronized String toString() {
        // Produces text such as "[addresses] (tid 42)". Addresses pass through
        // MessageUtils.formatAddress before printing.
        return String.format(Locale.ENGLISH, "[%s] (tid %d)",
                MessageUtils.formatAddress(recipients.serialize()), threadId, isPrivate);
    }

    /**
     * Returns whether this conversation is checked.
     *
     * @return true if this conversation is checked
     */
    public synchronized boolean isChecked() {
        return checked;
    }

    /**
     * Sets whether or not this conversation is checked.
     *
     * @param checked
     *            true if this conversation is checked
     */
    public synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static void cacheAllThreads(Context context) {
        MmsLog.d(TAG, "[Conversation] cacheAllThreads: begin");

        // The cache's own monitor guards the loading flag. A second caller that arrives during a
        // load returns at once and does not wait for it.
        synchronized (MainConversationCache.getInstance()) {
            // A load already flagged makes this return at once.
            if (sLoadingThreads) {
                return;
            }
            sLoadingThreads = true;
        }
        // Keep track of what threads are now on disk so we
        // can discard anything removed from the cache.
        HashSet<Long> threadsOnDisk = new HashSet<Long>();

        // Query for all conversations.
        Cursor c = context.getContentResolver().query(simpleThreadsUri, sConversationProjection,
                null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    long threadId = c.getLong(0);
                    threadsOnDisk.add(threadId);

                    // Try to find this thread ID in the cache.
                    Conversation conv;
                    synchronized (MainConversationCache.getInstance()) {
                        conv = MainConversationCache.getByThreadId(threadId);
                    }

                    if (conv != null) {
                        // Update the currently cached conversation
                        // in memory with the data from the database.
                        fillFromCursor(context, conv, c, true, false);
                    } else {
                        // Make a new Conversation and put it in
                        // the cache if necessary.
                        conv = new Conversation(context, c, true, false);
                        try {
                            synchronized (MainConversationCache.getInstance()) {
                                MainConversationCache.put(conv);
                            }
                        } catch (IllegalStateException e) {
                            MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache for threadId: " + threadId
                                    + " new conv: " + conv);
                            if (!MainConversationCache.touch(conv)) {
                                MmsLog.e(TAG, "cacheAllThreads cache.replace failed on " + conv);
                            }
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // The flag is cleared in finally, so a failure during the load does not stop later
            // calls from loading.
            synchronized (MainConversationCache.getInstance()) {
                sLoadingThreads = false;
            }
        }

        // Retain the ids we found on disk.
        MainConversationCache.retainThreadIds(threadsOnDisk);

        MmsLog.d(TAG, "[Conversation] cacheAllThreads: finished");
        MainConversationCache.dumpCache();
    }

    public static void cacheAllPrivateThreads(Context context) {
        MmsLog.d(TAG, "[Conversation] cacheAllPrivateThreads: begin");

        // Mirrors cacheAllThreads but locks the private cache's monitor and uses the separate
        // private loading flag, so a private load and a main load can run at the same time.
        synchronized (ConversationCache.getInstance()) {
            // Uses its own flag, guarded by the private cache's monitor.
            if (sLoadingPrivateThreads) {
                return;
            }
            sLoadingPrivateThreads = true;
        }
        // Keep track of what threads are now on disk so we
        // can discard anything removed from the cache.
        HashSet<Long> threadsOnDisk = new HashSet<Long>();

        // Query for all conversations.
        Cursor c = context.getContentResolver().query(privateSimpleThreadsUri,
                sConversationProjection, null, null, null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    long threadId = c.getLong(0);
                    threadsOnDisk.add(threadId);

                    // Try to find this thread ID in the cache.
                    Conversation conv;
                    synchronized (ConversationCache.getInstance()) {
                        conv = ConversationCache.getByThreadId(threadId);
                    }
                    if (conv != null) {
                        // Update the currently cached conversation
                        // in memory with the data from the database.
                        fillFromCursor(context, conv, c, true, true);
                    } else {
                        // Make a new Conversation and put it in
                        // the cache if necessary.
                        conv = new Conversation(context, c, true, true);
                        try {
                            synchronized (ConversationCache.getInstance()) {
                                ConversationCache.put(conv);
                            }
                        } catch (IllegalStateException e) {
                            MmsLog.e(TAG, "Tried to add duplicate Conversation to PrivateCache for threadId: " + threadId
                                    + " new conv: " + conv);
                            if (!ConversationCache.touch(conv)) {
                                MmsLog.e(TAG, "cacheAllPrivateThreads cache.replace failed on " + conv);
                            }
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // Cleared in finally under the private cache's monitor, just as the main flag is.
            synchronized (ConversationCache.getInstance()) {
                sLoadingPrivateThreads = false;
            }
        }

        // Retain the ids we found on disk.
        ConversationCache.retainThreadIds(threadsOnDisk);

        MmsLog.d(TAG, "[Conversation] cacheAllPrivateThreads: finished");
        ConversationCache.dumpCache();
    }
    /**
     * Query a single thread with the provided thread ID and fill this
     * conversation from it.
     *
     * @param threadId the thread to query for.
     * @return true if a thread was found.
     */
    private boolean loadFromThreadId(long threadId, boolean allowQuery, boolean isPrivate) {
        // Matches by _id alone, so at most one row is expected. The first row found is used.
        Cursor c = mContext.getContentResolver().query(
                isPrivate ? privateSimpleThreadsUri : simpleThreadsUri,
                            sConversationProjection,
                            "_id=" + Long.toString(threadId), null, null);
        try {
            if (c.moveToFirst()) {

                fillFromCursor(mContext, this, c, allowQuery, isPrivate);

                // A differing id is only logged; the instance keeps the id from the row.
                if (threadId != this.threadId) {
                    MmsLog.e(TAG, "loadFromThreadId: fillFromCursor returned differnt thread_id!" +
                            " threadId=" + threadId + ", mThreadId=" + this.threadId);
                }
                return true;
            } else {
                MmsLog.e(TAG, "loadFromThreadId: Can't find thread ID " + threadId);
                return false;
            }

        } finally {
            c.close();
        }
    }

    private static void fillFromCursor(
            Context context, Conversation conv, Cursor c,
            boolean allowQuery, boolean isPrivate) {
        // Ensure we're the only ones playing with conv now.
        synchronized (conv) {
            // Positions follow initProjection: 0 id, 1 date, 2 message count, 3 recipient ids, 4
            // snippet, 5 snippet charset, 6 read, 7 error, 8 has_attachment, and 9 imsi when
            // enabled.
            conv.threadId = c.getLong(0);
            conv.date = c.getLong(1);
            c.getInt(2);
            conv.mMessageCount = c.getInt(2);
            if (MessageFeatures.isBlockSupported()) {
                   // Read by name because its position moves. It is index 10 when imsi is in the
                   // projection and index 9 when it is not.
                   conv.blockMessageCount = c.getInt(c.getColumnIndex("block_message_count"));
            }
            // Columns 4 and 5 are combined by getStringFromCursor and then formatted. An empty
            // result becomes the no_subject_view string, so snippet is never left empty.
            String formatSnippet = MessageUtils.formatSnippet(context, MessageUtils.getStringFromCursor(c, 4, 5));
            conv.snippet = TextUtils.isEmpty(formatSnippet) ?
                context.getString(R.string.no_subject_view) : formatSnippet;
            conv.setRead(c.getInt(6) != 0);
            conv.error = (c.getInt(7) != 0);
            conv.locked = (c.getInt(8) != 0);

            if (MessageFeatures.isImsiSupported()) {
                try {
                    // A NoSuchMethodError while reading the imsi is swallowed, and mImsi keeps its
                    // earlier value.
                    conv.mImsi = c.getString(9);
                } catch (NoSuchMethodError e) {
                }
            }
        }
        // Fill in as much of the conversation as we can before doing the slow stuff of looking
        // up the contacts associated with this conversation.
        String recipientIds = c.getString(3);
        ContactList recipients = ContactList.getByIds(recipientIds, allowQuery, isPrivate);
        synchronized (conv) {
            conv.recipients = recipients;
        }

        MmsLog.d(TAG, "fillFromCursor: conv=" + conv + ", recipientIds=" + recipientIds);
    }

    /**
     * Marks all conversations as seen on a low-priority worker thread.
     */
    public static void markAllConversationsAsSeen(final Context context, boolean isPrivate) {
        Contact.log("Mms/conv", "Conversation.markAllConversationsAsSeen");
        // Runs on its own low-priority thread, so the caller returns before any row is updated.
        Thread thread = new Thread(new MarkAllSeenRunnable(context, isPrivate),
                "Conversation.markAllConversationsAsSeen");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Marks all conversations as read on a low-priority worker thread.
     */
    public static void markAllConversationsAsRead(final Context context, boolean isPrivate) {
        MmsLog.d("Mms/conv", "Conversation.markAllConversationsAsRead");

        // Same threading as markAllConversationsAsSeen: a minimum-priority thread that the caller
        // does not wait for.
        Thread thread = new Thread(new MarkAllReadRunnable(context, isPrivate),
                "Conversation.markAllConversationsAsRead");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    static void blockingMarkAllSmsMessagesAsSeen(final Context context, boolean isPrivate) {
        int count = 0;

        ContentResolver resolver = context.getContentResolver();
        try {
            // Private conversations read the inbox under the private SMS URI. The batched updates
            // below write to the same URI.
            Uri uri = isPrivate
                    ? Uri.withAppendedPath(MessageUtils.PRIVATE_SMS_URI, "inbox")
                    : Sms.Inbox.CONTENT_URI;
            // Selects only unseen rows. Updates go back to this same inbox URI, so private and
            // normal inboxes never mix.
            Cursor c = resolver.query(uri,
                    Conversation.SEEN_PROJECTION,
                    "seen=0",
                    null,
                    null);
            if (c != null) {
                try {
                    count = c.getCount();
                    ArrayList<String> mSmsLst = null;
                    if (count > 0) {
                        if (c.moveToFirst()) {
                            int pos = 0;
                            do {
                                int id = c.getInt(c.getColumnIndex("_id"));
                                // Update in batches of ten ids.
                                if ((pos % 10) == 0) {
                                    if (pos > 0) {
                                        String mSmsWhere = TextUtils.join(" OR ",
                                                mSmsLst.toArray());
                                        ContentValues valuesSms = new ContentValues();
                                        valuesSms.put("seen", 1);
                                        context.getContentResolver().update(
                                                uri,
                                                valuesSms,
                                                mSmsWhere,
                                                null);
                                    }
                                    mSmsLst = new ArrayList<String>();
                                }

                                mSmsLst.add("_id = " + id);
                                // Flushes the remainder at the last row. With exactly 20 rows, row
                                // 10 flushes the first ten and row 19 the next ten, so no id is
                                // left out.
                                if ((pos == (c.getCount() - 1)) && (mSmsLst.size() > 0)) {
                                    String mSmsWhere = TextUtils.join(" OR ",
                                            mSmsLst.toArray());
                                    ContentValues valuesSms = new ContentValues();
                                    valuesSms.put("seen", 1);
                                    context.getContentResolver().update(
                                            uri,
                                            valuesSms,
                                            mSmsWhere,
                                            null);
                                }
                                pos++;
                            } while (c.moveToNext());
                        }
                    }
                } finally {
                    c.close();
                }
            }
            if (count != 0) {
                MmsLog.d(TAG, "mark " + count + " SMS msgs as seen");
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "blockingMarkAllSmsMessagesAsSeen failed, exception = " + e);
        }
    }

    static void blockingMarkAllMmsMessagesAsSeen(final Context context, boolean isPrivate) {
        int count = 0;
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri uri = isPrivate
                    ? Uri.withAppendedPath(MessageUtils.PRIVATE_MMS_URI, "inbox")
                    : Mms.Inbox.CONTENT_URI;

            Cursor c = resolver.query(uri,
                    Conversation.SEEN_PROJECTION,
                    "seen=0",
                    null,
                    null);
            if (c != null) {
                try {
                    count = c.getCount();
                    ArrayList<String> mMmsLst = null;
                    if (count > 0) {
                        if (c.moveToFirst()) {
                            int pos = 0;
                            do {
                                // Reads the id by column name; the batching rules that follow
                                // match the SMS variant exactly.
                                int id = c.getInt(c.getColumnIndex("_id"));

                                // Update in batches of ten ids.
                                if ((pos % 10) == 0) {
                                    if (pos != 0) {
                                        String mMmsWhere = TextUtils.join(" OR ",
                                                mMmsLst.toArray());
                                        ContentValues valuesMms = new ContentValues();
                                        valuesMms.put("seen", 1);
                                        context.getContentResolver().update(
                                                uri,
                                                valuesMms,
                                                mMmsWhere,
                                                null);
                                    }
                                    mMmsLst = new ArrayList<String>();
                                }

                                mMmsLst.add("_id = " + id);
                                // Same last-row flush as the SMS variant, which ensures the final
                                // partial batch of up to ten ids is written.
                                if ((pos == (c.getCount() - 1)) && (mMmsLst.size() > 0)) {
                                    String mMmsWhere = TextUtils.join(" OR ",
                                            mMmsLst.toArray());
                                    ContentValues valuesMms = new ContentValues();
                                    valuesMms.put("seen", 1);
                                    context.getContentResolver().update(
                                            uri,
                                            valuesMms,
                                            mMmsWhere,
                                            null);
                                }

                                pos++;
                            } while (c.moveToNext());
                        }
                    }
                } finally {
                    c.close();
                }
            }
            if (count != 0) {
                MmsLog.d(TAG, "mark " + count + " MMS msgs as seen");
            }
        } catch (Exception e) {
            // Exceptions are logged only. The caller gets no signal, and unsent batches stay
            // unseen.
            MmsLog.e(TAG, "blockingMarkAllMmsMessagesAsSeen failed, exception = " + e);
        }
    }

    static void markAllSmsAsRead(Context context, boolean isPrivate) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = isPrivate ? MessageUtils.PRIVATE_SMS_URI : Sms.CONTENT_URI;
        // Counts first so that nothing is written when no row is unread. The update then sets SEEN
        // and READ to 1 for every read=0 row.
        Cursor c = resolver.query(uri, READ_PROJECTION,
                "read=0", null, null);
        int count = 0;

        if (c != null) {
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        }

        if (count == 0) {
            return;
        }

        MmsLog.d(TAG, "mark " + count + " SMS msgs as read & seen");
        ContentValues values = new ContentValues(1);
        values.put(Sms.SEEN, 1);
        values.put(Sms.READ, 1);
        resolver.update(uri, values,
                "read=0", null);
    }

    static void markAllMmsAsRead(Context context, boolean isPrivate) {
        ContentResolver resolver = context.getContentResolver();
        // Same count-then-update sequence as the SMS variant, but against the MMS table of the
        // chosen privacy mode.
        Uri uri = isPrivate ? MessageUtils.PRIVATE_MMS_URI : Mms.CONTENT_URI;
        Cursor c = resolver.query(uri,
                READ_PROJECTION,
                "read=0",
                null, null);
        int count = 0;
        if (c != null) {
            try {
                count = c.getCount();
            } finally {
                c.close();
            }
        }

        if (count == 0) {
            return;
        }
        MmsLog.d(TAG, "mark " + count + " MMS msgs as read & seen");
        ContentValues values = new ContentValues(1);
        values.put(Mms.SEEN, 1);
        values.put(Mms.READ, 1);
        resolver.update(uri, values,
                "read=0", null);
    }

    /**
     * Gets the recipients from the URI.
     * The recipients are taken from the scheme specific part of the Uri
     * and from any "to" query parameters.
     * @param uri The URI to get the recipients from
     * @return The concatenated list of recipients by ;
     */
    public static String recipientsFromUri(Uri uri) {
        final ArrayList<String> numbers = new ArrayList<String>();
        // Example trace: "smsto:123?to=456&to=789" has the scheme-specific part
        // "123?to=456&to=789". That gives "123" plus the query "?to=456&to=789". The first pass
        // takes "456" and leaves "&to=789", and the second pass takes "789". The result is
        // "123;456;789".
        String schemeSpecific = uri.getSchemeSpecificPart();
        String query = null;
        int index = schemeSpecific.indexOf('?');
        // Without '?', the whole scheme-specific part is the single recipient and the loop below
        // never runs.
        if (index == -1) {
            query = "";
            numbers.add(schemeSpecific);
        } else {
            query = schemeSpecific.substring(index);
            numbers.add(schemeSpecific.substring(0, index));
        }
        // Each pass cuts the query at the next '&' after "to=", or at its end, so the loop ends
        // once no "to=" remains.
        while (query.indexOf("to=") >= 0) {
            String numberAppendage = query.substring(query.indexOf("to=") + 3,
                    (query.indexOf("&", query.indexOf("to=")) > 0) ?
                            query.indexOf("&", query.indexOf("to=")) :
                                query.length());
            numbers.add(numberAppendage);
            query = query.substring((query.indexOf("&", query.indexOf("to=")) > 0) ?
                    query.indexOf("&", query.indexOf("to=")) :
                        query.length());
        }
        return TextUtils.join(";", numbers);
    }

    /**
     * initiate the projection column
     */
    public static void initProjection() {
        // The order of these additions fixes the column positions that fillFromCursor reads. The
        // optional imsi column sits at 9, and block_message_count always comes last.
        ArrayList<String> conversationProjection = new ArrayList<String>();
        conversationProjection.add(Threads._ID);
        conversationProjection.add(Threads.DATE);
        conversationProjection.add(Threads.MESSAGE_COUNT);
        conversationProjection.add(Threads.RECIPIENT_IDS);
        conversationProjection.add(Threads.SNIPPET);
        conversationProjection.add(Threads.SNIPPET_CHARSET);
        conversationProjection.add(Threads.READ);
        conversationProjection.add(Threads.ERROR);
        conversationProjection.add(Threads.HAS_ATTACHMENT);
        if (MessageFeatures.isImsiSupported()) {
            conversationProjection.add("imsi");
        }
        if (MessageFeatures.isBlockSupported()) {
            conversationProjection.add("block_message_count");
        }

        // The array is replaced whole, so readers that already hold the old array keep a complete
        // projection.
        sConversationProjection = conversationProjection
                                             .toArray(new String[] {});

    }

    /**
     * get the projection column
     * @return the projection
     */
    public static String[] getProjection() {
        return sConversationProjection;
    }

    public static boolean isCachingAllThreads()
    {
        // Reports only the main-cache load. The private load flag is not included.
        synchronized (MainConversationCache.getInstance()) {
            return sLoadingThreads;
        }
    }

    /**
     * add count to current different threadId, and full fill
     * unreadMessagesCounts's unread count value
     *
     * @param threadId
     *            message threadId
     * @param count
     *            thread id message unread count
     * @return true, need update; false don't need
     */

    public static boolean addUnreadMessagesCount2(long threadId, int count) {
        boolean bNeedToUpdate = false;
        // Negative ids are rejected and 0 is accepted.
        if (threadId < 0) {
            MmsLog.d(TAG, "addUnreadMessagesCount(): invalid thread id");
            return false;
        }

        if (unreadMessagesCounts == null) {
            MmsLog.w(TAG, "addUnreadMessagesCount: Weird: mUnreadMessagesCountHashMap=null");
            return false;
        }

        // Compares the new count with the committed value, not the staged one. For example, with
        // {5:2} committed, adding (5, 2) returns false, then adding (5, 3) returns true and stages
        // 5.
        if (unreadMessagesCounts.get(threadId) == null ||
            unreadMessagesCounts.get(threadId) != count) {
            bNeedToUpdate = true;
        }

        if (newUnreadCounts == null) {
            newUnreadCounts = new HashMap<Long, Integer>();
        }

        try {
            // Repeated adds for one thread sum in the staging map, so adds of 2 and then 3 stage
            // 5.
            if (newUnreadCounts.containsKey(threadId)) {
                count += newUnreadCounts.get(threadId);
            }
            newUnreadCounts.put(threadId, count);
        } catch (Exception e) {
            MmsLog.e(TAG, "addUnreadMessagesCount() exception= " + e);
        }

        MmsLog.d(TAG, "addUnreadMessagesCount(): threadId " + threadId + ", unreadCount " + count
                + ", size becomes " + unreadMessagesCounts.size()
                + ", bNeedToUpdate = " + bNeedToUpdate);
        return bNeedToUpdate;
    }

    /**
     *
     * clear unreadMessagesCounts HashMap value;
     */
    public static void removeAllUnreadMessagesCount2() {
        MmsLog.d(TAG, "removeAllUnreadMessagesCount(): size was "
                + unreadMessagesCounts.size());
        // Clears the committed map and drops the staging map, so both stages start empty.
        unreadMessagesCounts.clear();
        clearNewUnreadCounts();
    }

    public static void clearNewUnreadCounts() {
        newUnreadCounts = null;
    }

    public static void commitUnreadMessagesCounts() {
        // Only a staged map replaces the committed one; with none staged, the committed counts
        // stay as they are. After the swap both fields point to the same map until
        // clearNewUnreadCounts runs, so adds made before that change the committed counts
        // directly.
        if (newUnreadCounts != null) {
            unreadMessagesCounts.clear();
            unreadMessagesCounts = newUnreadCounts;
        }
    }

    /**
    *
    * get unreadMessagesCounts HashMap value;
    */
    public static int getUnreadMessagesCount2(long threadId) {
        // Negative ids, a null map and threads without an entry all give 0.
        if (threadId < 0) {
            MmsLog.d(TAG, "getUnreadMessagesCount(): invalid thread id");
            return 0;
        }
        if (unreadMessagesCounts == null) {
            MmsLog.w(TAG, "getUnreadMessagesCount: Weird: mUnreadMessagesCountHashMap=null");
            return 0;
        }

        try {
            if (unreadMessagesCounts.get(threadId)!=null){
                return unreadMessagesCounts.get(threadId);
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "getUnreadMessagesCount() exception= " ,e);
        }
        return 0;
    }

    /**
     * @return the thread ids that have a committed unread count
     */
    public static Long[] getUnreadMessageKeys() {
        // Returns null when the committed map is null, otherwise a snapshot array of its keys.
        Long[] returnKey = null;
        if (unreadMessagesCounts == null) {
            return null;
        }
        try {
            Set keySet = unreadMessagesCounts.keySet();
            if (keySet != null) {
                returnKey = (Long[]) keySet.toArray(new Long[keySet.size()]);
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "getUnreadMessageKeyArray exception= " + e);
        }
        return returnKey;
    }

    /**
     * init for conversation.
     *
     * @param context
     *            context
     */
    public static void init(final Context context) {
        // The init work runs on a minimum-priority thread; the caller does not wait for it.
        Thread thread = new Thread(new InitRunnable(context), "Conversation.init");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Handles unread inbox SMS whose thread is missing from the threads table:
     * messages with a phone number are re-inserted, the others are marked as
     * read and seen.
     */
    static synchronized void fixUnreadSms(Context context) {
        // Static and synchronized, so this method and its MMS counterpart never run at the same
        // time. It selects unread inbox SMS whose thread_id has no row in threads.
        ContentResolver cr = context.getContentResolver();
        Cursor cursorSms = cr.query(Sms.Inbox.CONTENT_URI, null,
                "read= 0 AND thread_id NOT IN (SELECT DISTINCT _id FROM threads)", null, null);
        if (cursorSms != null) {
            try {
                int smsCount = cursorSms.getCount();
                MmsLog.d(TAG, "updateUnreadMessage: sms count=" + smsCount);
                if (smsCount > 0) {
                    if (cursorSms.moveToFirst()) {
                        do {
                            try {
                                long thread = cursorSms.getLong(cursorSms
                                        .getColumnIndex(Sms.THREAD_ID));
                                MmsLog.d(TAG, "isThreadExisted: sms id="
                                        + cursorSms.getLong(cursorSms
                                                .getColumnIndex(Sms._ID))
                                        + " with missing thread id=" + thread);
                                long _id = cursorSms.getLong(cursorSms
                                        .getColumnIndex(Sms._ID));
                                long thread_id = cursorSms.getLong(cursorSms
                                        .getColumnIndex(Sms.THREAD_ID));
                                String address = cursorSms.getString(cursorSms
                                        .getColumnIndex(Sms.ADDRESS));
                                long date = cursorSms.getLong(cursorSms
                                        .getColumnIndex(Sms.DATE));
                                long date_sent = cursorSms.getLong(cursorSms
                                        .getColumnIndex(Sms.DATE_SENT));
                                int protocol = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.PROTOCOL));
                                int read = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.READ));
                                int status = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.STATUS));
                                int type = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.TYPE));
                                int reply_path_present = cursorSms
                                        .getInt(cursorSms
                                                .getColumnIndex(Sms.REPLY_PATH_PRESENT));
                                String body = cursorSms.getString(cursorSms
                                        .getColumnIndex(Sms.BODY));
                                String service_center = cursorSms
                                        .getString(cursorSms
                                                .getColumnIndex(Sms.SERVICE_CENTER));
                                int locked = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.LOCKED));
                                // Stays 0 when the cursor has no sub_id column.
                                int sub_id = 0;
                                try {
                                    sub_id = cursorSms.getInt(cursorSms
                                                .getColumnIndexOrThrow("sub_id"));
                                } catch (IllegalArgumentException ex) {
                                }
                                int error_code = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.ERROR_CODE));
                                int seen = cursorSms.getInt(cursorSms
                                        .getColumnIndex(Sms.SEEN));
                                MmsLog.d(TAG, "Sms: msgId=" + _id + ", threadId=" + thread_id
                                        + ", address="
                                        + address + ", date=" + date + ", date_sent=" + date_sent
                                        + ", protocol=" + protocol + ", read=" + read + ", status="
                                        + status + ", boxId=" + type + ", replyPathPresent="
                                        + reply_path_present + ", body=" + body + ", serviceCenter="
                                        + service_center + ", locked=" + locked + ", errorCode="
                                        + error_code + ", seen=" + seen);
                                // Three outcomes. With no address, the message is marked read and
                                // seen. With a phone-number address, it is re-inserted and the old
                                // row deleted. With any other address, it is marked read and seen.
                                if (TextUtils.isEmpty(address)) {
                                    ContentValues values = new ContentValues();
                                    values.put(Sms.SEEN, 1);
                                    values.put(Sms.READ, 1);
                                    MmsLog.d(TAG, "sms wrong number, mark as read");
                                    cr.update(Sms.CONTENT_URI, values, "_id=" + _id, null);
                                } else if (Mms.isPhoneNumber(address)) {
                                    MmsLog.d(TAG, "sms re-create Entry");
                                    try {
                                        // A null result is turned into an exception so that it
                                        // takes the same mark-as-read path as a thrown failure.
                                        if (ReflectionUtils.addInboxMessage(sub_id, context
                                                .getContentResolver(),
                                                address, body, null, date, read == 1 ? true : false) == null) {
                                            throw new IllegalStateException("re-create failed");
                                        }
                                        // The orphan row is deleted only after re-insertion
                                        // succeeded.
                                        cr.delete(Sms.CONTENT_URI, "_id=" + _id, null);
                                    } catch (Exception e) {
                                        MmsLog.w(TAG, "re-create error, mark as read error");
                                        e.printStackTrace(System.out);
                                        ContentValues values = new ContentValues();
                                        values.put(Sms.SEEN, 1);
                                        values.put(Sms.READ, 1);
                                        MmsLog.d(TAG, "sms wrong number, mark as read");
                                        cr.update(Sms.CONTENT_URI, values, "_id=" + _id, null);
                                    }
                                } else {
                                    ContentValues values = new ContentValues();
                                    values.put(Sms.SEEN, 1);
                                    values.put(Sms.READ, 1);
                                    MmsLog.d(TAG, "sms wrong number, mark as read");
                                    cr.update(Sms.CONTENT_URI, values, "_id=" + _id, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                MmsLog.w(TAG, "updateUnreadMessage: sms id="
                                        + cursorSms.getLong(cursorSms
                                                .getColumnIndex(Sms._ID)));
                            }
                        } while (cursorSms.moveToNext());
                    }
                }
            } finally {
                if (cursorSms != null) {
                    cursorSms.close();
                }
            }
        }
    }

    /**
     * Handles unread inbox MMS whose thread is missing from the threads table:
     * messages from a valid sender are moved to that sender's thread, the
     * others are marked as read.
     */
    static synchronized void fixUnreadMms(Context context) {
        ContentResolver cr = context.getContentResolver();
        // Only unread inbox MMS whose thread_id is missing from threads are picked, and the listed
        // m_type values are excluded.
        Cursor cursorMms = cr
                .query(
                        Mms.Inbox.CONTENT_URI,
                        null,
                        "read= 0 AND m_type != 130 AND m_type != 134 AND m_type != 136 AND thread_id NOT IN (SELECT DISTINCT _id FROM threads)",
                        null, null);
        if (cursorMms != null) {
            try {
                int mmsCount = cursorMms.getCount();
                MmsLog.d(TAG, "updateUnreadMessage: mms count=" + mmsCount);
                if (mmsCount > 0) {
                    if (cursorMms.moveToFirst()) {
                        do {
                            try {
                                long mms_thread_id = cursorMms
                                        .getLong(cursorMms.getColumnIndex(Mms.THREAD_ID));
                                long mms_id = cursorMms
                                        .getLong(cursorMms.getColumnIndex(Mms._ID));
                                int mms_read = cursorMms
                                        .getInt(cursorMms.getColumnIndex(Mms.READ));

                                MmsLog.d(TAG, "isThreadExisted: mms id="
                                        + mms_id
                                        + " with missing thread id=" + mms_thread_id);
                                // Type 137 is the sender (From) address.
                                Cursor addrCur = context.getContentResolver().query(
                                        Uri.parse("content://mms/" + mms_id + "/addr"), null,
                                        "type = 137", null, null);
                                // Stays -1 when there is no sender row, the address is empty or
                                // neither email nor phone number, or thread creation throws.
                                long threadId = -1;
                                if (addrCur != null) {
                                    try {
                                        if (addrCur.moveToFirst()) {
                                            String address = addrCur.getString(addrCur
                                                    .getColumnIndex(Mms.Addr.ADDRESS));
                                            MmsLog.d(TAG, "isThreadExisted: mms id=" + mms_id
                                                    + " with missing thread id=" + mms_thread_id
                                                    + " address=" + address);
                                            if (!TextUtils.isEmpty(address)) {
                                                if (Mms.isEmailAddress(address)
                                                        || Mms.isPhoneNumber(address)) {
                                                    try {
                                                        threadId = Threads
                                                                .getOrCreateThreadId(
                                                                        context, address);
                                                    } catch (Exception e) {
                                                        MmsLog.w(TAG, "getOrCreateThreadI ->="
                                                                + e);
                                                        e.printStackTrace(System.out);
                                                        threadId = -1;
                                                    }
                                                }
                                            }
                                        }
                                    } finally {
                                        addrCur.close();
                                    }
                                }
                                // re-update threads entry
                                // if the mms contains wrong
                                // number, then mark it as read
                                ContentValues values = new ContentValues();
                                // SEEN is always set to 1. READ keeps its value when the message
                                // is moved to the sender's thread, and becomes 1 when no thread
                                // could be found.
                                values.put(Mms.SEEN, 1);
                                values.put(Mms.READ, mms_read);

                                if (threadId != -1) {
                                    MmsLog.d(TAG, "mms re-create Entry");
                                    values.put(Mms.THREAD_ID, threadId);
                                } else {
                                    values.put(Mms.READ, 1);
                                }
                                cr.update(Mms.CONTENT_URI, values, "_id =" + mms_id, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                MmsLog.w(TAG, "updateUnreadMessage: mms id="
                                        + cursorMms.getLong(cursorMms.getColumnIndex(Mms._ID)));
                            }
                        } while (cursorMms.moveToNext());
                    }
                }
            } finally {
                if (cursorMms != null) {
                    cursorMms.close();
                }
            }
        }
    }

    public static long cacheThread(Context context, Cursor cursor) {
        // Column 0 is the thread id. It is returned whether or not anything was cached.
        long threadId = cursor.getLong(0);
        boolean updateCache = true;
        boolean isPrivate = false;
        // Works only on the main cache. An existing entry is left as it is and not refreshed from
        // the cursor, unlike fromCursor.
        if (threadId > 0) {
            Conversation c = MainConversationCache.getByThreadId(threadId);
            if (c != null) {
                updateCache = false;
            }
        }

        // Make a new Conversation and put it in the cache if necessary.
        if (updateCache) {
            Conversation conv = new Conversation(context, cursor, false, isPrivate);
            try {
                MainConversationCache.put(conv);
            } catch (IllegalStateException e) {
                MmsLog.e(TAG, "Tried to add duplicate Conversation to Cache");
            }
        }
        return threadId;
    }

    /**
     * Find all the missing threads and rebuild the thread for them.
     */
    public static void detectMissingThreadsAsync() {
        MmsLog.d("Mms/conv", "asyncDetectMissingThreads");
        // The detection work runs on a new, normally prioritized thread.
        new Thread(new CacheRefreshRunnable(), "Conversation.asyncDetectMissingThreads").start();
    }

    public static void markSingleSmsAsReadAsync(String tableUri) {
        MmsLog.d("Mms/conv", "asyncMarkSingleSmsMessageAsRead");
        // The work for the given URI string runs on its own thread; the caller returns at once.
        new Thread(new SmsMarkReadRunnable(tableUri), "Conversation.asyncMarkSingleSmsMessageAsRead").start();
    }

    public static void markSingleMmsAsReadAsync(long mid) {
        MmsLog.d("Mms/conv", "asyncMarkSingleMmsMessageAsRead");
        new Thread(new MmsMarkReadRunnable(mid), "Conversation.asyncMarkSingleMmsMessageAsRead").start();
    }

    public static void dump() {
        // Writes both the main and the private caches to the log.
        MainConversationCache.dumpCache();
        ConversationCache.dumpCache();
    }

    public static void uncheckFromCache(boolean isPrivate) {
        // Only the cache matching isPrivate is changed. Exceptions are logged and swallowed.
        try {
            if (isPrivate) {
                ConversationCache.deactivateAll();
            } else {
                MainConversationCache.deactivateAll();
            }
        } catch (Exception e) {
            MmsLog.e(TAG, "Tried to uncheckClick Conversation from Cache failed");
        }
    }

    /**
     * Checks if the given thread has no SMS messages.
     *
     * @param context
     * @param threadId
     * @return true, if no SMS messages were found for the thread
     */
    public boolean isConversationTypeMms(Context context, long threadId) {
        Cursor result = null;
        // Uses the threadId argument, not the field. The result is also true when the provider
        // returns a null cursor.
        boolean isMms = true;
        try {
            result = context.getContentResolver().query(
                    isPrivate ? MessageUtils.PRIVATE_SMS_URI : Sms.CONTENT_URI,
                            new String[] {
                                    Sms.DATE,
                                    Sms.BODY,
                                    Sms.TYPE
                            },
                            Sms.THREAD_ID + "=?",
                            new String[] {
                                    String.valueOf(threadId)
                            },
                            Sms.DATE + " ASC");
            // Any SMS row for the thread means it is not MMS-only; the rows' contents are never
            // read.
            if (result != null && result.getCount() != 0) { // has SMS messages.
                isMms = false;
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
        MmsLog.d(TAG, "isConversationTypeMMS: " + threadId + ", mms: " + isMms);
        return isMms;
    }

    /**
     * Checks if there are any messages of type 'SMS' in this conversation
     *
     * @param context
     * @return true, if there are messages of type 'SMS'
     */
    public boolean hasSms(Context context) {
        Cursor result = null;
        boolean isSms = false;
        try {
            // Uses the instance's own threadId. Appending "LIMIT 1" to the sort order makes the
            // query return at most one row, which is enough to tell whether any SMS exists.
            result = context.getContentResolver().query(
                    isPrivate ? MessageUtils.PRIVATE_SMS_URI : Sms.CONTENT_URI,
                            new String[] { Sms._ID },
                            Sms.THREAD_ID + "=?",
                            new String[] {
                                    String.valueOf(threadId)
                            },
                            Sms.DATE + " LIMIT 1");
            if (result != null && result.getCount() > 0) {
                // has SMS messages.
                isSms = true;
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
        MmsLog.d(TAG, "isConversationTypeMMS: " + threadId + ", sms: " + isSms);
        return isSms;
    }
}
