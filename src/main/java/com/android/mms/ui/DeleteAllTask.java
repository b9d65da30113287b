/*
 * Deletes every SIM message off the main thread while the SIM observer is detached. onPreExecute
 * unregisters simObserver. doInBackground deletes only while mDialog is set. onPostExecute reports
 * completion, reloads the list by calling the observer's onChange directly, shows the failure
 * toast if an SQLiteException was caught, then dismisses and clears the dialog.
 */
package com.android.mms.ui;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * {@link AsyncTask} deleting all the messages in SIM card.
 */
class DeleteAllTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * Reference of the activity launching the task.
	 */
	final ManageSimMessages activity;
	
	/**
	 * The error causing this task to return false when set.
	 */
	SQLiteException error = null;

	DeleteAllTask(ManageSimMessages activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// With no dialog, nothing is deleted but the task still returns true.
			if (activity.mDialog != null) {
				MmsLog.d("ManageSimMessages", "DeleteAllSmsTask +++");
				activity.deleteAllSmsMessages();
				MmsLog.d("ManageSimMessages", "DeleteAllSmsTask ---");
			}
			return true;
		} catch (SQLiteException e) {
			error = e;
			return false;
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		activity.onDeleteComplete();
		// The observer was unregistered in onPreExecute, so its onChange is called by hand to
		// refresh the list.
		activity.simObserver.onChange(true);
		if (!result) {
            SqliteWrapper.checkSQLiteException(activity.getApplicationContext(), error);
            Toast.makeText(activity.getApplicationContext(), R.string.toast_copy_to_device_fail, Toast.LENGTH_LONG).show();
        }
		
        if (activity.mDialog != null) {
            activity.mDialog.dismiss();
            activity.mDialog = null;
        }

	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activity.mContentResolver != null) {
			activity.mContentResolver.unregisterContentObserver(activity.simObserver);
		}
	}
	
}
