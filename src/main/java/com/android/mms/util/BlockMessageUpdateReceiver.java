/*
 * Receives block-message broadcasts and does work only when MessageFeatures.isBlockSupported() is
 * true. The database work runs on a new thread. The update action starts SmsThreadUpdateTask with
 * the update kind and the message and thread ids. The delete action starts DeleteSmsTask with an
 * array of message ids.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MessageFeatures;

public class BlockMessageUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "BlockMessageUpdateReceiver";
    private static final String BLOCK_MESSAGE_UPDATE = "com.teltario.block_message_update";
    private static final String BLOCK_MESSAGE_DELETE = "com.teltario.block_message_delete";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        MmsLog.d(TAG, "BlockMessageUpdateReceiver onReceive action = " + action);

        if(MessageFeatures.isBlockSupported()){
        	final ContentResolver mContentResolver = context.getContentResolver();
        	if(BLOCK_MESSAGE_UPDATE.equals(action)){   
        		// Missing extras default to 0. An update kind other than 1 or 2 makes the task do
        		// nothing.
        		Long threadId = intent.getLongExtra("threadId", 0);
        		Long smsId = intent.getLongExtra("smsId", 0);
        		Integer updateFrom = intent.getIntExtra("update", 0);
        		MmsLog.d(TAG, "onReceive intent= " + intent + ", threadId= " + threadId + ", smsId= " + smsId + ", updateFrom= " + updateFrom);
        		new Thread (new SmsThreadUpdateTask(this, updateFrom, mContentResolver, smsId, threadId)).start();
        	}else if(BLOCK_MESSAGE_DELETE.equals(action)){   
        		long[] smsArray =  intent.getLongArrayExtra("smsIds"); 
        		// A missing or empty id array starts no thread.
        		if(smsArray != null && smsArray.length > 0) {
        			new Thread (new DeleteSmsTask(this, smsArray, mContentResolver)).start();
        		}
        	}
        }
    }
}
