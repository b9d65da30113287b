/*
 * Restores the recent contacts list from stored phone numbers, run on the background thread that
 * RecentContactsManager.init starts. Each number is resolved to a Contact and appended to the
 * manager's static list. Contacts for which isNumberDisplayed() is true, or which are not in the
 * database, are skipped.
 */
package com.android.mms.ui;

import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;

import java.util.HashSet;
import java.util.Iterator;

class RecentContactsLoader implements Runnable {
    final RecentContactsManager manager;
    final HashSet phoneNumbers;

    RecentContactsLoader(RecentContactsManager manager,
            HashSet phoneNumberSet) {
        this.manager = manager;
        this.phoneNumbers = phoneNumberSet;
    }

    @Override
    public void run() {
        MmsLog.d("RecentContactsManager", "+++++ init +++++");

        Iterator it = phoneNumbers.iterator();
        while (it.hasNext()) {
            String number = (String) it.next();
            Contact cc = Contact.get(
                    number, true);
            if (cc.isNumberDisplayed() || !cc.existsInDatabase()) {
                continue;
            }
            // Adding straight to the static list bypasses addContact, so neither the cap of six
            // nor the duplicate check applies here. The resulting order follows HashSet iteration,
            // which is unspecified.
            RecentContactsManager.recentContacts.add(Contact.get(
                    number, true));
        }

        MmsLog.d("RecentContactsManager", "----- init -----");
    }
}
