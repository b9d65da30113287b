/*
 * Dialog click listener that maps list position 0 to adding the fragment's contact and position 1
 * to calling it; other positions do nothing.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class QuickContactsClickListener implements DialogInterface.OnClickListener {
    final EzModeQuickContactsDialog dialogFragment;

    QuickContactsClickListener(EzModeQuickContactsDialog ezmodequickcontactsdialog) {
        dialogFragment = ezmodequickcontactsdialog;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (paramInt) {
            case 0:
                // The contact is read at tap time, so it is null if the fragment was re-created
                // through its no-argument constructor.
                dialogFragment.addToContacts(dialogFragment.contact);
                break;
            case 1:
                dialogFragment.callContact(dialogFragment.contact);
                break;
        }
    }
}
