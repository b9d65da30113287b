/*
 * Takes phone numbers and a type from an Intent and, for a type MessageUtils supports, syncs the
 * numbers, collects the matching contacts and inserts them on a background thread. The insert
 * result, or -1, is then handed to showMoveResult on the main thread.
 */
package com.android.mms.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.android.mms.ui.MessageUtils;

import java.util.ArrayList;

class ContactsSyncTask extends AsyncTask<Intent, Void, Integer> {
    private int mType;
    final PrivateContactsService service;

    ContactsSyncTask(PrivateContactsService service) {
        this.service = service;
    }

    @Override
    protected Integer doInBackground(Intent ...intent) { return runInBackground(intent); }

    protected Integer runInBackground(Intent ...intent) {
        Intent i = intent[0];
        ArrayList<String> phoneNumbers = i.getStringArrayListExtra("phone_numbers");
        // The type is kept in a field because onPostExecute needs it later; a missing extra gives
        // -1.
        mType = i.getIntExtra("type", -1);
        // Stays -1 when the type is not supported, and nothing is synced or inserted.
        Integer result = -1;

        if (MessageUtils.isSupportedType(mType)) {
            MessageUtils.syncNumbers(service, mType, phoneNumbers);
            result = MessageUtils.insertContacts(service, mType,
                    MessageUtils.collectContacts(service, mType, phoneNumbers));
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The last argument is true only when the type was 1.
        MessageUtils.showMoveResult(service, result, mType == 1);
    }
}
