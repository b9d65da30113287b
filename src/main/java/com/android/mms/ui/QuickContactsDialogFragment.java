/*
 * Shows a two-choice dialog that hands a contact's phone number or email address to the contacts
 * app, either to insert a new contact or to insert-or-edit an existing one. The address comes from
 * the Contact given to the constructor and is kept in mContactPhone. That field survives
 * recreation through the saved-instance bundle under "PHONE_NUMBER", and onCreate restores it
 * before the dialog is built. The row tapped in onCreateDialog's click handler picks which intent
 * is sent, and a failed start is only logged.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.widget.ArrayAdapter;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;

public class QuickContactsDialogFragment extends DialogFragment {
    private Contact mContact;
    /**
     * Stays empty until a contact supplies a number. The empty string counts as no address in the
     * save, restore and create-new checks.
     */
    private String mContactPhone = "";

    /**
     * Used when the system recreates the fragment, so the address then comes only from the saved
     * bundle read in onCreate.
     */
    public QuickContactsDialogFragment() {
    }

    public QuickContactsDialogFragment(Contact contact) {
        mContact = contact;
        if (mContact != null) {
            mContactPhone = mContact.getNumber();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null or empty saved value is ignored, so the field keeps whatever the constructor set.
        if (savedInstanceState != null) {
            String phone = savedInstanceState.getString("PHONE_NUMBER");
            if (phone != null && !phone.equalsIgnoreCase("")) {
                mContactPhone = phone;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-empty address is written, which matches the check onCreate makes when reading
        // it back.
        if (mContactPhone != null && !mContactPhone.equalsIgnoreCase("")) {
            outState.putString("PHONE_NUMBER", mContactPhone);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] item = {getString(R.string.create_new_contact_button),
                getString(R.string.add_to_exist_contatcs_button)};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.dropdown_spinner, item);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.add_to_contact));
        // The value of which is the row position in item: 0 is the create-new label and 1 is the
        // add-to-existing label.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startCreateNewContact();
                        break;
                    case 1:
                        startAddExistingContact();
                        break;
                    default:
                        break;
                }
            }
        });

        return builder.create();
    }

    private void startCreateNewContact() {
        if (mContactPhone != null && !mContactPhone.equalsIgnoreCase("")) {
            Intent addIntent = new Intent(Intent.ACTION_INSERT);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            addIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // An address that Telephony.Mms.isEmailAddress accepts goes into the email field.
            // Anything else is filed as a mobile phone number.
            if (Telephony.Mms.isEmailAddress(mContactPhone)) {
                addIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContactPhone);
            } else {
                addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, mContactPhone);
                addIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            }
            try {
                MmsApp.getApplication().startActivity(addIntent);
            } catch (Exception ex) {
                MmsLog.w("TextTemplatesDialogFragment",
                        "MENU_ADD_TO_CONTACTS IllegalState  startActivity(intent)");
            }
        } else {
            MmsLog.e("TextTemplatesDialogFragment", "startCreateNewContact contact is null");
        }
    }

    private void startAddExistingContact() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the single-item type with ACTION_INSERT_OR_EDIT lets the contacts app have the
        // user choose an existing contact to receive the address.
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (Telephony.Mms.isEmailAddress(mContactPhone)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, mContactPhone);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mContactPhone);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        // A string flag is sent under this key together with the contact data, and what it does is
        // up to the activity that handles the intent.
        intent.putExtra("isShowCreateNewContactButton", "doNotShowCreateNewContactButton");
        try {
            MmsApp.getApplication().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.w("TextTemplatesDialogFragment",
                    "MENU_ADD_TO_EXIST_CONTACTS IllegalState  startActivity(intent)");
        }
    }
}
