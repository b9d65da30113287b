package com.android.mms.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.mms.data.ContactList;

import java.util.ArrayList;

/**
 * Resolves the picked phone data uris to contacts off the UI thread and adds them to the
 * recipients; the delayed progress is cancelled or closed once that is done.
 */
class ProcessPickResultRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final ArrayList<Uri> uris;

    ProcessPickResultRunnable(ComposeMessageActivity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        this.uris = uris;
    }

    @Override
    public void run() {
        ContactList list = ContactList.getByNumbers(numbersOf(activity.getContentResolver(), uris), true);
        activity.mHandler.removeCallbacks(activity.pickResultTimeout);
        activity.getAddingRecipientsDialog().dismiss();
        activity.refreshRecipients(list, true, "processPickResult");
    }

    /** The numbers of the picked phone data uris. */
    static ArrayList<String> numbersOf(ContentResolver resolver, ArrayList<Uri> uris) {
        ArrayList<String> numbers = new ArrayList<String>();
        for (Uri uri : uris) {
            Cursor cursor = resolver.query(uri, new String[] {Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        numbers.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return numbers;
    }
}
