/*
 * Routes a tap on the add-contact dialog's list: row 0 adds the address to a new contact, row 1
 * adds it to an existing one, and any other position does nothing.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ContactAddChoiceListener implements DialogInterface.OnClickListener {
    final ContactAddDialogFragment dialog;

    ContactAddChoiceListener(ContactAddDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.dialog.addToNewContact();
                break;
            case 1:
                this.dialog.addToExistingContact();
                break;
        }
    }
}
