/*
 * Keeps a process-wide list of recent contacts, capped at six by addContact, and persists their
 * phone numbers in SharedPreferences. getInstance lazily creates one manager, while the list
 * itself is a static field shared with the loader and the adapter. init must run first: it opens
 * the preferences, creates the editor that save needs, and starts a background load of stored
 * numbers. The list can therefore still be empty or partial right after init returns. Changes
 * reach storage only through save.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.util.MmsLog;

import java.util.HashSet;
import java.util.Iterator;

public class RecentContactsManager {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static RecentContactsManager instance = null;
    static ContactList recentContacts = new ContactList();

    private RecentContactsManager() {
    }

    public static RecentContactsManager getInstance() {
        if (instance == null) {
            instance = new RecentContactsManager();
        }
        return instance;
    }

    /**
     * Numbers are compared after stripping separators, so "555-1234" matches "5551234". Every
     * matching entry is removed through the iterator, which allows removal while looping.
     */
    public synchronized void removeByNumber(Contact contact) {
        Iterator<Contact> iterator = recentContacts.iterator();
        while (iterator.hasNext()) {
            Contact tmp = iterator.next();
            String numberA = tmp.getNumber();
            String numberB = contact.getNumber();
            if (PhoneNumberUtils.stripSeparators(numberA).equals(
                    PhoneNumberUtils.stripSeparators(numberB))) {
                iterator.remove();
            }
        }
    }

    public synchronized void addContact(Contact contact) {
        if (!MmsConfig.isRecentContactsEnabled(MmsApp.getInstance()
                .getApplicationContext())) {
            return;
        }
        if (contact.isNumberDisplayed()) {
            return;
        }
        // When the list already holds six, the oldest entry at index 0 is dropped before
        // appending. Example: with A to F stored, adding G leaves B to G.
        if (!recentContacts.containsContact(contact)) {
            final int maxBufferCount = 6;
            if (recentContacts.size() >= maxBufferCount) {
                recentContacts.remove(0);
            }
            recentContacts.add(contact);
        }
    }

    public synchronized void clearAll() {
        // Saves only when something was removed, so clearing an empty list leaves storage
        // untouched.
        if (recentContacts.size() > 0) {
            recentContacts.clear();
            save();
        }
    }

    public Contact getContact(int index) {
        return recentContacts.get(index);
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("pref_recent_contacts",
                Context.MODE_PRIVATE);
        editor = prefs.edit();

        HashSet<String> phoneNumberSet = (HashSet<String>) prefs.getStringSet(
                "phone_nums", null);
        if (phoneNumberSet != null && phoneNumberSet.size() > 0) {
            Thread mInitThread = new Thread(new RecentContactsLoader(
                    this, phoneNumberSet));
            mInitThread.start();
        }
    }

    public ContactList getContacts() {
        return recentContacts;
    }

    public boolean hasRecentContacts() {
        return MmsConfig.isRecentContactsEnabled(MmsApp.getInstance()
                .getApplicationContext()) && recentContacts.size() > 0;
    }

    public void save() {
        // Before init there is no editor, so nothing is written.
        if (editor == null) {
            MmsLog.w("RecentContactsManager",
                    "SharedPreferences.Editor is null, save fail");
            return;
        }
        HashSet<String> phoneNumberSet = new HashSet<String>();
        try {
            for (Contact contact : recentContacts) {
                phoneNumberSet.add(PhoneNumberUtils.stripSeparators(contact
                        .getNumber()));
            }
        } catch (Exception e) {
        	// If the for-each pass throws, the set is rebuilt with an indexed loop that skips null
        	// contacts. If that also fails, the method returns and the previously stored numbers
        	// stay.
        	e.printStackTrace();
            MmsLog.d("RecentContactsManager",
                    "use for loop instead of for-each loop");
            try {
                if (phoneNumberSet != null) {
                    phoneNumberSet.clear();
                }
                for (int i = 0; i < recentContacts.size(); i++) {
                    Contact contact = recentContacts.get(i);
                    if (contact != null) {
                        phoneNumberSet.add(PhoneNumberUtils
                                .stripSeparators(contact.getNumber()));
                    }
                }
            } catch (Exception ex) {
            	ex.printStackTrace();
                MmsLog.w("RecentContactsManager",
                        "collect phone numbers fail, keep stored contacts");
                return;
            }
        }
        // The whole preferences file is wiped before the new set is stored. The set holds stripped
        // numbers, so two contacts whose numbers differ only by separators are stored once.
        editor.clear().commit();
        editor.putStringSet("phone_nums", phoneNumberSet).commit();
    }
}
