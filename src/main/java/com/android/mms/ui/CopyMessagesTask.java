/*
 * Background task that walks a snapshot cursor of SIM messages and removes each row's message from
 * the SIM through the fragment's deleteRowFromSim, then reloads the fragment's list on the UI
 * thread. On Lollipop the default SMS phone id is switched to the fragment's slot while the
 * deletes run and written back afterwards, and the cursor is closed once the work ends.
 */
package com.android.mms.ui;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.mms.MmsApp;

class CopyMessagesTask extends AsyncTask<Void, Void, Void> {

    /**
     * Owning fragment; it supplies the slot, performs each delete and reloads its list afterwards.
     */
    final ManageSimMessagesFragment mFragment;
    final Cursor mCursor;

    CopyMessagesTask(ManageSimMessagesFragment fragment, Cursor cursor) {
        mFragment = fragment;
        mCursor = cursor;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // A null or empty cursor skips all work; an empty one is still closed in the else branch.
        if (mCursor != null && mCursor.moveToFirst()) {
            int count = mCursor.getCount();
            // Saved so the original default can be restored after the loop; for example, with
            // default 0 and slot 1 the default becomes 1 during the deletes and 0 again
            // afterwards.
            int defaultSmsPhoneId = MessageUtils.getDefaultSmsPhoneId();
            if (MmsApp.isAndroidLollipop() && (defaultSmsPhoneId != mFragment.mSimSlot)) {
                MessageUtils.setDefaultSmsPhoneId(mFragment.getActivity(), mFragment.mSimSlot);
            }
            try {
                for (int i = 0; i < count; i++) {
                    // deleteRowFromSim passes false to deleteFromSim, so no reload runs per row;
                    // the single reload happens in onPostExecute.
                    mFragment.deleteRowFromSim(mCursor);
                    mCursor.moveToNext();
                }
            } catch (Exception e) {
                // The first failure stops the loop
                e.printStackTrace();
            } finally {
                // Closing here releases the snapshot even when a delete throws partway.
                if (mCursor != null &&! mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            // Runs even when no switch happened, which just writes the same value back; a saved
            // value of -1 is not written back.
            if (MmsApp.isAndroidLollipop() && (defaultSmsPhoneId != -1)) {
                MessageUtils.setDefaultSmsPhoneId(mFragment.getActivity(), defaultSmsPhoneId);
            }
        } else if (mCursor != null) {
            mCursor.close();
        }
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground returns and reloads the list whether or not every
     * delete succeeded.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mFragment.refreshMessageList();
    }
}
