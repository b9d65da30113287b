/*
 * Loads the SIM messages cursor off the UI thread by calling the fragment's getSimMessagesCursor.
 * It then passes the cursor, with the activity captured at construction, to onCursorLoaded on the
 * UI thread. The Object-typed overrides exist because the raw AsyncTask type is used, and they
 * only delegate.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

class LoadCursorTask extends AsyncTask {
        private final Activity mParent;

        final ManageSimMessagesFragment mFragment;

        public LoadCursorTask(ManageSimMessagesFragment fragment, Activity activity) {
            super();

            this.mFragment = fragment;
            mParent = activity;
        }

        @Override
        protected void onPreExecute() {
        }

        protected Cursor loadCursor(Void... params) {
            return mFragment.getSimMessagesCursor();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Passed arguments are ignored, and the fragment supplies the cursor.
            return loadCursor();
        }

        protected void onPostExecute(Cursor result) {
            mFragment.onCursorLoaded(mParent, result);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((Cursor) result);
        }
    }
