/*
 * Offers two ways to save a recipient's address to contacts and launches the contacts insert or
 * insert-or-edit screen with the address prefilled. The address is taken from the Contact at
 * construction and kept across recreation through the saved-state bundle. It is read by the two
 * add methods, which ContactAddChoiceListener calls from the dialog's list. Addresses that look
 * like email go into the email field; anything else becomes a mobile phone number.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.widget.ArrayAdapter;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class ContactAddDialogFragment extends DialogFragment {
    /**
     * Starts empty rather than null, so the empty checks also cover a fragment built with no
     * recipient.
     */
    private String phoneNumber = "";
    private Contact recipient;

    public ContactAddDialogFragment() {
    }

    /**
     * A null recipient leaves the number empty, and addToNewContact then only logs.
     */
    public ContactAddDialogFragment(Contact recipient) {
        this.recipient = recipient;
        if (recipient != null) {
            phoneNumber = recipient.getNumber();
        }
    }

    final void addToNewContact() {
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            final Intent intent = new Intent(Intent.ACTION_INSERT);
            // The intent is started from the application instance, which has no activity task of
            // its own, so NEW_TASK is required.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            if (Telephony.Mms.isEmailAddress(phoneNumber)) {
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, phoneNumber);
            } else {

                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
            // Failures to start the contacts screen, such as no matching activity, are caught and
            // logged instead of propagating.
            try {
                MmsApp.getInstance().startActivity(intent);
            } catch (Exception e) {
                MmsLog.w("TextTemplatesDialogFragment", "MENU_ADD_TO_CONTACTS IllegalState  startActivity(intent)");
            }
        } else {
            MmsLog.e("TextTemplatesDialogFragment", "startCreateNewContact contact is null");
        }
    }

    final void addToExistingContact() {
        final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_INSERT_OR_EDIT with CONTENT_ITEM_TYPE lets the user pick an existing contact to
        // extend with the address.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (Telephony.Mms.isEmailAddress(phoneNumber)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, phoneNumber);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        //For not showing CreateNewContactButton from the Contact Activity after selecting Existing Contact
        intent.putExtra("isShowCreateNewContactButton", "doNotShowCreateNewContactButton");
        try {
            MmsApp.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.w("TextTemplatesDialogFragment", "MENU_ADD_TO_EXIST_CONTACTS IllegalState  " +
                    "startActivity(intent)");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After recreation the no-argument constructor has run, so the number has to come back
        // from the bundle; a missing or empty value keeps the current one.
        if (savedInstanceState != null) {
            String phoneNum = savedInstanceState.getString("PHONE_NUMBER");
            if (phoneNum != null && !phoneNum.equalsIgnoreCase("")) {
                phoneNumber = phoneNum;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {
                getString(R.string.pickerNewContactText),
                getString(R.string.add_to_exist_contact)
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.add_contact_dialog, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.activity_title_confirm_add_detail));
        // The item order must match ContactAddChoiceListener's positions 0 and 1.
        builder.setAdapter(adapter, new ContactAddChoiceListener(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved for an empty number, which matches the check on restore.
        if (phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
            outState.putString("PHONE_NUMBER", phoneNumber);
        }
        super.onSaveInstanceState(outState);
    }
}
