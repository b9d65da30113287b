/*
 * Dialog offering two actions on a contact: add its number to contacts or call it. onCreateDialog
 * builds a two-item list whose order (add at 0, call at 1) must match the positions
 * QuickContactsClickListener switches on; that listener forwards taps to addToContacts or
 * callContact with the stored contact. Both actions check the contact and its number first, and
 * show a toast when no app can handle the intent.
 */
package com.android.mms.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class EzModeQuickContactsDialog extends DialogFragment {
    Contact contact;

    /**
     * Used when the framework re-creates the fragment; contact then stays null, which both action
     * methods check for.
     */
    public EzModeQuickContactsDialog() {
    }

    public EzModeQuickContactsDialog(Contact contact) {
        this.contact = contact;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String items[] = {getString(R.string.menu_add_to_contacts),
                getString(R.string.reply_by_call)};
        String packageName = MessageUtils.getContactsAppLabel(getActivity());
        // When a contacts app label is found, the first item names it; otherwise the generic
        // add-to-contacts text stays.
        if (packageName != null) {
            items[0] = getString(R.string.menu_add_to_contacts_from_package, packageName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.add_contact_dialog, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new QuickContactsClickListener(this));
        return builder.create();
    }

    final void addToContacts(Contact contact) {
        if (contact == null) {
            MmsLog.error("EzModeQuickContactsDialogFragment", "startCreateNewContact contact is null");   
        } else {
            if (!TextUtils.isEmpty(contact.getNumber())) {
                try {
                    Intent intent = MessageUtils
                            .createInsertContactIntent(contact.getNumber());
                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MmsApp.getInstance().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = MessageUtils.createAddContactIntent(contact.getNumber());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        MmsApp.getInstance().startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        MmsLog.error("EzModeQuickContactsDialogFragment",
                                "ActivityNotFoundException for contact");
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.later_action_no_apps),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                // An empty or null number only logs; no intent is sent and the user sees nothing.
                MmsLog.error("EzModeQuickContactsDialogFragment", "launchContactBadgeDialog EzMode ");               
            }
        }
    }

    final void callContact(Contact contact) {
        if (contact == null) {
            MmsLog.error("EzModeQuickContactsDialogFragment", "startCreateNewContact contact is null");   
        } else {
            if (!TextUtils.isEmpty(contact.getNumber())) {
                Intent intent = MessageUtils
                        .createCallIntent(contact.getNumber());
                try {
                    // Started through the fragment, so no NEW_TASK flag is needed; an empty number
                    // falls through silently.
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MmsLog.error("EzModeQuickContactsDialogFragment",
                            "ActivityNotFoundException for AsusDialer");
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.later_action_no_apps),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

}
