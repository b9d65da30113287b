/*
 * Copies one SIM message into the device's message store on a background thread, then shows a
 * success or failure toast on the UI thread. The caller must pass execute four arguments in a
 * fixed order: address String, body String, date Long and status Integer. The status decides
 * whether the copy goes into the inbox or the sent box. Because the task uses the raw AsyncTask
 * type, the Object-typed overrides only cast and delegate to the typed methods. An SQLiteException
 * is stored in a field so the UI-thread step can report it.
 */
package com.android.mms.ui;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.ReflectionUtils;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class CopyToPhoneMemoryTask extends AsyncTask {
        /**
         * Set on the background thread and read in onPostExecute. It is non-null only after a
         * failed copy.
         */
        SQLiteException mException;
        final ManageSimMessagesFragment mFragment;

        CopyToPhoneMemoryTask(ManageSimMessagesFragment fragment) {
            super();
            this.mException = null;

            this.mFragment = fragment;
        }

        protected Boolean copyToPhoneMemory(Object... params) {
            String address = (String) params[0];
            String body = (String) params[1];
            Long date = (Long) params[2];
            Integer messageStatus = (Integer) params[3];
            MmsLog.debug("ManageSimMessagesFragment", (new StringBuilder()).append("CopyToPhoneMemoryTask address = ").append(address).append(", body = ").append(body).append(", date = ").append(date).append(", messageStatus = ").append(messageStatus).append(", mSimSlot = ").append(mFragment.mSimSlot).toString());
            try {
                // The SIM slot is mapped to a subscription id so the copied message is tied to the
                // right SIM.
                int subId = ComposeUtils.getSubIdForSlot(mFragment.mSimSlot);
                // Inbox copies keep the message's own date. Sent copies get the current time
                // instead, and the passed date is ignored.
                if (mFragment.isInboxMessage(messageStatus)) {
                    ReflectionUtils.addInboxMessage(subId, mFragment.mContentResolver, address, body, null, date, true);
                } else {
                    ReflectionUtils.addSentMessage(subId, mFragment.mContentResolver, address, body, null, Long.valueOf(System.currentTimeMillis()));
                }
            } catch (SQLiteException sqliteexception) {
                mException = sqliteexception;
                return false;
            }
            return true;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return copyToPhoneMemory(params);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            int toastTextId = -1;
            if (result) {
                toastTextId = R.string.toast_copy_to_device_successful;
            } else {
                toastTextId = R.string.toast_copy_to_device_fail;
                // On failure the stored exception goes to SqliteWrapper.checkSQLiteException
                // together with the hosting activity.
                SqliteWrapper.checkSQLiteException(mFragment.getActivity(), mException);
            }
            if (toastTextId != -1) {
                // The application context is used so the toast can still show if the fragment's
                // activity has gone away. The duration 1 is Toast.LENGTH_LONG.
                Toast toast = Toast.makeText(MmsApp.getInstance(), toastTextId, 1);
                toast.show();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            onPostExecute((Boolean) o);
        }
    }
