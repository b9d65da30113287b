/*
 * Keeps an in-memory map from recipient id to address, loaded from a canonical-addresses content
 * provider. init must run first, because the static methods that use sInstance read it and lock on
 * it; init creates the instance and starts a background thread that calls fill. getRecipients
 * resolves space-separated ids from the map and refills the whole map on each miss. lookupNumber
 * bypasses the map and queries a single address row directly.
 */
package com.android.mms.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.android.mms.util.MmsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches the mapping of recipient id to recipient address
 * for private messages.
 */
public class PrivateRecipientIdCache {
    private static PrivateRecipientIdCache sInstance;

    /**
     * Guarded by sInstance's monitor; each fill clears it and rebuilds all entries.
     */
    private final Map<Long, String> numbersById = new HashMap<Long, String>();

    public static Uri CANONICAL_ADDRESSES_URI
        = Uri.parse("content://private-mms-sms/canonical-addresses");

    private static Uri CANONICAL_ADDRESS_URI
        = Uri.parse("content://private-mms-sms/canonical-address");

    private final Context mContext;
    
    PrivateRecipientIdCache(Context context){
    	mContext = context;
    }

    /**
     * Tokens that are not numbers are skipped. An id still missing after a refill, or mapped to an
     * empty address, is logged and left out, so the list can be shorter than the input. For
     * example, "3 x 5" with only 3 known gives one entry after a refill attempt for 5.
     */
    public static List<RecipientNumber> getRecipients(String ids) {
        synchronized(sInstance) {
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
                	MmsLog.warn("Mms/private-cache", "RecipientId " + id + " not in cache!");
                    dump();
                    // fill runs here with sInstance's lock already held; its own synchronized
                    // block re-enters the same monitor, which Java allows, so the provider query
                    // also runs under the lock.
                    fill();      // Since it's not in the cache, do a query to fill it. 
                    number = sInstance.numbersById.get(id);
                }
                if (TextUtils.isEmpty(number)) {
                	MmsLog.warn("Mms/private-cache", "RecipientId " + id + " has empty number!");
                } else {
                	recipients.add(new RecipientNumber(id, number));
                }
            }
            return recipients;
        }
    }

    public static void dump() {      
    }
    
    //Reloads the recipient id to number mapping into the cache
    public static void fill() {
    	MmsLog.debug("Mms/private-cache", "[PrivateRecipientIdCache] fill: begin");
    	Context context = sInstance.mContext;
	    // When called from elsewhere, the query runs outside the lock and only the map rebuild
	    // holds it.
	    Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
	    		CANONICAL_ADDRESSES_URI, null, null, null, null);
	    // On a null cursor the existing map is kept unchanged.
	    if (c == null) {
	    	MmsLog.warn("Mms/private-cache", "null Cursor in fill()");
	        return;
	    }
	    try {
	        synchronized(sInstance) {
	            // Clear and reload happen under one lock, so ids gone from the provider disappear
	            // and a reader never sees a half-built map.
	            sInstance.numbersById.clear();
	            while (c.moveToNext()) {
	                // Column 0 holds the id and column 1 the address; if an id repeats, the last
	                // row's value wins.
	                long id = c.getLong(0);
	                String number = c.getString(1);

	                sInstance.numbersById.put(id, number);
	            }
	        }
	    } finally {
	        c.close();
	    }
	    MmsLog.debug("Mms/private-cache", "[PrivateRecipientIdCache] fill: finished");
	    dump();
    }

    /**
     * Start the thread to load the cache in the background
     */
    static void init(Context context) {
        // Replaces any earlier instance. Calling getRecipients before init would fail, because
        // synchronizing on a null sInstance throws.
        sInstance = new PrivateRecipientIdCache(context);
        new Thread(new RecipientCacheInitRunnable(),
                "PrivateRecipientIdCache.init").start();
    }

    /**
     * Appends the id to the canonical-address uri and returns the first column of the first row.
     * It returns null for a non-numeric id, a null cursor or no row, and it neither reads nor
     * updates the cached map.
     */
    public static String lookupNumber(Context context, String recipientId) {
    	long id;
        try {
        	id = Long.parseLong(recipientId);
        } catch (NumberFormatException ex) {
        	MmsLog.error("Mms/private-cache", "NumberFormatException recipientId = " + recipientId, ex);
            return null;
        }

        Cursor c = SqliteWrapper.query(context, context.getContentResolver(),
                ContentUris.withAppendedId(CANONICAL_ADDRESS_URI, id),
                null, null, null, null);
        if (c == null) {
            MmsLog.warn("Mms/private-cache", "null Cursor looking up recipient: " + recipientId);
            return null;
        }
        // The finally block closes the cursor even when returning from inside the try.
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            c.close();
        }
        return null;
    }
}
