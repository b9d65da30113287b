/*
 * Runs a content query asynchronously for the SIM message screen and sends the resulting cursor to
 * the fragment's onCursorLoaded, together with the activity captured at construction. The callback
 * is the same one LoadCursorTask uses, and the token and cookie are ignored.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class CursorQueryHandler extends AsyncQueryHandler {
        private final Activity mParent;

        final ManageSimMessagesFragment mFragment;

        public CursorQueryHandler(ManageSimMessagesFragment fragment, ContentResolver resolver, Activity activity) {
            super(resolver);
            this.mFragment = fragment;
            mParent = activity;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            mFragment.onCursorLoaded(mParent, cursor);
        }
    }
