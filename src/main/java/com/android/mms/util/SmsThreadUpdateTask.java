/*
 * Clears the block or spam flag on one SMS row. It then rewrites that thread's block_message_count
 * and, when available, its snippet and date from ThreadQueries. The two updates run in order on
 * the calling thread, and any exception is printed and swallowed.
 */
package com.android.mms.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.mms.observer.ThreadQueries;
import com.android.mms.observer.ThreadSnippet;

class SmsThreadUpdateTask implements Runnable {
    private static final String TAG = "BlockMessageUpdateReceiver";

    final BlockMessageUpdateReceiver receiver;
    final ContentResolver resolver;
    final Long smsId;
    final Long threadId;
    final Integer updateFrom;

    SmsThreadUpdateTask(BlockMessageUpdateReceiver receiver, Integer updateFrom, ContentResolver resolver, Long smsId, Long threadId) {
        this.receiver = receiver;
        this.updateFrom = updateFrom;
        this.resolver = resolver;
        this.smsId = smsId;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        try {
        	// 1 clears the block flag, 2 clears the spam flag
        	if(updateFrom == 1 || updateFrom == 2){
        		ContentValues values = new ContentValues();
        		switch (updateFrom) {
				case 1:
					values.put("block", 0);
					break;
				case 2:
					values.put("spam", 0);
					break;
				}

        		// The message row is updated before the thread queries below, so they read the
        		// cleared flag.
        		int rows = resolver.update(Telephony.Sms.CONTENT_URI, values, "_id" + " = " + smsId, null);
        		MmsLog.d(TAG, "udate sms table smsId= " + smsId + ", number of rows= " +rows);

            	// The same ContentValues is reused for the thread row. It is cleared first so the
            	// message's block or spam key is not written to the thread.
            	values.clear();                  	
            	int blockCount = ThreadQueries.countBlockedMessages(resolver, threadId);
            	values.put("block_message_count", blockCount);

            	ThreadSnippet snippet = ThreadQueries.getLatestSnippet(resolver, threadId.longValue());
            	// The snippet and the date are each overwritten only when non-empty or non-zero.
            	// Otherwise the thread keeps its old value and only the count changes.
            	if(snippet != null){
            		if (!TextUtils.isEmpty(snippet.snippet)) {
            			values.put("snippet", snippet.snippet);
                    }
                    if (snippet.date != 0) {
            			values.put("date", snippet.date);
                    }
            	}
            	                      	
            	rows = resolver.update(Telephony.Threads.CONTENT_URI, values, "_id"
            			+ " = " + threadId, null); 
            	MmsLog.d(TAG, "update thread table threadId= " + threadId + ", blockCount= " + blockCount + ", number of rows= " +rows);
        	}        		        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
