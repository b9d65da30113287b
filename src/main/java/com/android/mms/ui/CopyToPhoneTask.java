/*
 * Copies one SIM message into the phone's SMS store on a background thread and reports the outcome
 * with a toast. copyMessage reads address, body, date and status from the params in that order,
 * and the status decides between the inbox and the sent box. An SQLiteException is kept in error
 * and turned into a false result, which onPostExecute reads on the main thread.
 */
package com.android.mms.ui;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.widget.Toast;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class CopyToPhoneTask extends AsyncTask<Object, Integer, Boolean> {
	
	final ManageSimMessages activity;

	SQLiteException error = null;

	CopyToPhoneTask(ManageSimMessages activity) {
		this.activity = activity;
	}
	
	/**
	 * Params must be a String, a String, a Long and an Integer; any other type fails the cast, and
	 * that exception is not caught here.
	 */
	protected Boolean copyMessage(Object... params) {
		String address = (String) params[0];
		String body = (String)params[1];
		Long date = (Long)params[2];
		Integer messageStatus = (Integer)params[3];
        MmsLog.d("ManageSimMessages", "CopyToPhoneMemoryTask " 
                + "address=" + address
                + " body=" + body
                + " date=" + date
                + " messageStatus=" + messageStatus);
		try {
			if (activity.isInboxMessage(messageStatus)) {
                Telephony.Sms.Inbox.addMessage(activity.mContentResolver, 
                		address, body, null, date, true /* read */);
            } else {
                // Sent copies take the current time rather than the date passed in.
                Telephony.Sms.Sent.addMessage(activity.mContentResolver,
                		address, body, null, System.currentTimeMillis());
            }
			return true;
		} catch (SQLiteException e) {
			error = e;
			return false;
		}
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		return copyMessage(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			Toast.makeText(activity.getApplicationContext(), R.string.toast_copy_to_device_successful, Toast.LENGTH_LONG).show();
		} else {
            // The saved exception goes to checkSQLiteException before the failure toast is shown.
            SqliteWrapper.checkSQLiteException(activity.getApplicationContext(), error);
            Toast.makeText(activity.getApplicationContext(), R.string.toast_copy_to_device_fail, Toast.LENGTH_LONG).show();
        }
		
	}

}
