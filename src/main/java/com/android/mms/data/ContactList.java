package com.android.mms.data;

import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of a conversation, built from numbers or from the recipient ids of a thread.
 */
public class ContactList extends ArrayList<Contact> {

    public static ContactList getByNumbers(Iterable<String> numbers, boolean canBlock) {
        ContactList list = new ContactList();
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                list.add(Contact.get(number, canBlock));
            }
        }
        return list;
    }

    /**
     * numbers is separated by ';', e.g. "123;456". The numbers are taken as given whatever
     * replaceNumber says.
     */
    public static ContactList getByNumbers(String numbers, boolean canBlock,
            boolean replaceNumber) {
        ContactList list = new ContactList();
        if (numbers != null) {
            for (String number : numbers.split(";")) {
                number = number.trim();
                if (!TextUtils.isEmpty(number)) {
                    list.add(Contact.get(number, canBlock));
                }
            }
        }
        return list;
    }

    /**
     * ids is a thread's space-separated recipient_ids, resolved through the canonical addresses
     * of the general or the private store.
     */
    public static ContactList getByIds(String ids, boolean canBlock, boolean isPrivate) {
        ContactList list = new ContactList();
        if (ids != null) {
            List<RecipientNumber> numbers = isPrivate ? PrivateRecipientIdCache.getRecipients(ids)
                    : RecipientCache.getRecipients(ids);
            for (RecipientNumber number : numbers) {
                list.add(Contact.get(number.number, canBlock));
            }
        }
        return list;
    }

    public ArrayList<String> getNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        for (Contact c : this) {
            numbers.add(c.getNumber());
        }
        return numbers;
    }

    /**
     * With scrubForMmsAddress, phone numbers lose their separators as MMS addresses need.
     */
    public String[] getNumbers(boolean scrubForMmsAddress) {
        String[] numbers = new String[size()];
        for (int i = 0; i < numbers.length; i++) {
            String number = get(i).getNumber();
            numbers[i] = scrubForMmsAddress && !Mms.isEmailAddress(number)
                    ? PhoneNumberUtils.stripSeparators(number) : number;
        }
        return numbers;
    }

    /**
     * Names joined by separator. Outside private mode a number of the private store is shown
     * instead of its name.
     */
    public String formatNames(String separator, boolean isPrivateMode) {
        String[] names = new String[size()];
        for (int i = 0; i < names.length; i++) {
            Contact c = get(i);
            names[i] = !isPrivateMode && c.isNumberDisplayed() ? c.getNumber() : c.getName();
        }
        return TextUtils.join(separator, names);
    }

    /**
     * The numbers separated by ';', the form getByNumbers reads back.
     */
    public String serialize() {
        return TextUtils.join(";", getNumbers());
    }

    public boolean containsContact(Contact contact) {
        for (Contact c : this) {
            if (c == contact || (!c.isEmail() && !contact.isEmail()
                    && PhoneNumberUtils.compare(c.getNumber(), contact.getNumber()))) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllInDatabase() {
        for (Contact c : this) {
            if (!c.existsInDatabase()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An email recipient can only be reached by MMS.
     */
    public boolean requiresMms() {
        for (Contact c : this) {
            if (c.isEmail()) {
                return true;
            }
        }
        return false;
    }
}
