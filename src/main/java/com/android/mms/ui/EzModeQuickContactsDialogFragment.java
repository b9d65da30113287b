/*
 * Shows a two-entry list dialog for one contact: the first entry adds the contact's number to the
 * contacts app, and the second starts a call to it. The contact comes in through the constructor
 * and is kept in a field that the click handler reads. With the no-argument constructor that field
 * stays null, so both actions just log an error and return. Adding a contact first tries an insert
 * intent and falls back to an add intent when no activity accepts it.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;

public class EzModeQuickContactsDialogFragment extends DialogFragment {
    private Contact mContact;
    public EzModeQuickContactsDialogFragment(){
    }

    public EzModeQuickContactsDialogFragment(Contact contact) {
        mContact = contact;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array positions are the which values in the click switch below, so their order must
        // match cases 0 and 1.
        String[] items = new String[2];
        items[0] = getString(R.string.menu_add_address_to_contacts);
        items[1] = getString(R.string.reply_by_call_menu);

        String string = MessageUtils.getContactsAppLabel(getActivity());
        // When a contacts app label is found, the first entry is reworded to name that app;
        // otherwise the generic text stays.
        if (string != null) {
            items[0] = getString(R.string.add_to_contact_list,string);
        }

        ArrayAdapter<String> contextMenuAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.list_item_context_menu, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(contextMenuAdapter, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startCreateNewContact(mContact);
                        break;
                    case 1:
                        startReplyByCall(mContact);
                        break;
                }
            }
        });
        return builder.create();
    }

    private void startCreateNewContact(Contact contact){
        if (contact == null) {
            MmsLog.e("EzModeQuickContactsDialogFragment","startCreateNewContact contact is null");
            return;
        }

        String number = contact.getNumber();
        if (!TextUtils.isEmpty(number)) {
            Intent intent = null;
            try {
                intent = MessageUtils.createInsertContactIntent(number);
                // The activity is started from the application context rather than the activity,
                // which is why FLAG_ACTIVITY_NEW_TASK is added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MmsApp.getApplication().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent = MessageUtils.createAddContactIntent(number);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MmsApp.getApplication().startActivity(intent);
            }
        } else {
            // An empty or null number starts nothing and only logs.
            MmsLog.e("EzModeQuickContactsDialogFragment","launchContactBadgeDialog EzMode ");
        }
    }

    private void startReplyByCall(Contact contact){
        if (contact == null) {
            MmsLog.e("EzModeQuickContactsDialogFragment","startCreateNewContact contact is null");
            return;
        }
        String number = contact.getNumber();
        if (!TextUtils.isEmpty(number)) {
            String toCall = number;
            Intent dialIntent = MessageUtils.createCallIntent(toCall);
            // Unlike the add-contact path, this starts the call through the fragment itself, and
            // an empty number does nothing at all.
            startActivity(dialIntent);
        }
    }

}
