/*
 * Wraps the Contact a context menu was opened on, so menu handlers can read it back.
 */
package com.android.mms.ui;

import android.view.ContextMenu;

import com.android.mms.data.Contact;

class ContactContextMenuInfo implements ContextMenu.ContextMenuInfo {
    final Contact contact;

    ContactContextMenuInfo(Contact contact) {
        this.contact = contact;
    }
}
