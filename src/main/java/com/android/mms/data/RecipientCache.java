package com.android.mms.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.mms.util.MmsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the mapping of recipient id to recipient address of the general store; the twin of
 * PrivateRecipientIdCache.
 */
public class RecipientCache {
    private static final String TAG = "Mms/cache";
    private static final Uri CANONICAL_ADDRESSES_URI =
            Uri.parse("content://mms-sms/canonical-addresses");
    private static final Uri CANONICAL_ADDRESS_URI =
            Uri.parse("content://mms-sms/canonical-address");

    private static RecipientCache sInstance;

    private final Map<Long, String> numbersById = new HashMap<Long, String>();
    private final Context mContext;

    RecipientCache(Context context) {
        mContext = context;
    }

    static void init(Context context) {
        sInstance = new RecipientCache(context);
        new Thread(new CacheFillRunnable(), "RecipientCache.init").start();
    }

    /**
     * ids is space-separated; ids without a number are left out. An id missing from the cache
     * makes it reload once.
     */
    public static List<RecipientNumber> getRecipients(String ids) {
        synchronized (sInstance) {
            List<RecipientNumber> recipients = new ArrayList<RecipientNumber>();
            for (String recipientId : ids.split(" ")) {
                long id;
                try {
                    id = Long.parseLong(recipientId);
                } catch (NumberFormatException ex) {
                    continue;
                }
                String number = sInstance.numbersById.get(id);
                if (number == null) {
                    MmsLog.w(TAG, "RecipientId " + id + " not in cache!");
                    fill();
                    number = sInstance.numbersById.get(id);
                }
                if (TextUtils.isEmpty(number)) {
                    MmsLog.w(TAG, "RecipientId " + id + " has empty number!");
                } else {
                    recipients.add(new RecipientNumber(id, number));
                }
            }
            return recipients;
        }
    }

    public static void fill() {
        Context context = sInstance.mContext;
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                CANONICAL_ADDRESSES_URI, null, null, null, null);
        if (c == null) {
            MmsLog.w(TAG, "null Cursor in fill()");
            return;
        }
        try {
            synchronized (sInstance) {
                sInstance.numbersById.clear();
                while (c.moveToNext()) {
                    sInstance.numbersById.put(c.getLong(0), c.getString(1));
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Queries one canonical address directly; null for a non-numeric id or no row.
     */
    public static String lookupNumber(Context context, String recipientId) {
        long id;
        try {
            id = Long.parseLong(recipientId);
        } catch (NumberFormatException ex) {
            return null;
        }
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, id), new String[] { "address" },
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Writes the numbers as the recipients now carry them into the thread's canonical addresses
     * where they differ only in form (e.g. "+1 555 0100" for "5550100").
     */
    static void updateThreadRecipients(long threadId, ContactList recipients) {
        if (threadId <= 0 || sInstance == null) {
            return;
        }
        Context context = sInstance.mContext;
        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                Conversation.simpleThreadsUri, new String[] { "recipient_ids" }, "_id=?",
                new String[] { String.valueOf(threadId) }, null);
        if (c == null) {
            return;
        }
        String ids;
        try {
            ids = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (ids == null) {
            return;
        }
        for (RecipientNumber rn : getRecipients(ids)) {
            for (Contact contact : recipients) {
                String number = contact.getNumber();
                if (!contact.isEmail() && !number.equals(rn.number)
                        && PhoneNumberUtils.compare(number, rn.number)) {
                    synchronized (sInstance) {
                        sInstance.numbersById.put(rn.id, number);
                    }
                    ContentValues values = new ContentValues(1);
                    values.put("address", number);
                    new ContentUpdateThread(sInstance, "RecipientCache.updateThreadRecipients",
                            context.getContentResolver(),
                            ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, rn.id), values,
                            new StringBuilder()).start();
                }
            }
        }
    }
}
