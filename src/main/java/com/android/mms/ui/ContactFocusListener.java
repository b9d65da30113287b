/*
 * When the watched view loses focus, refreshes the fragment's text counter and title from the
 * current recipient chips; gaining focus does nothing.
 */
package com.android.mms.ui;

import android.view.View;

import com.android.mms.data.ContactList;

class ContactFocusListener implements View.OnFocusChangeListener {
    final ComposeMessageFragment fragment;

    ContactFocusListener(ComposeMessageFragment host){
        fragment = host;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            ContactList contacts = fragment.chipsLayout.getContactList();
            fragment.scheduleTextCounterUpdate();
            fragment.updateTitle(contacts);
        }
    }
}
