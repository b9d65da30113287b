/*
 * Plain mutable holder for one contact's id, name, number, tag and title, tied to its compose
 * activity.
 */
package com.android.mms.ui;

class ContactInfo {
    final ComposeMessageActivity activity;
    int contactId;
    String name;
    String number;
    String tag;
    String title;

    ContactInfo(ComposeMessageActivity owner) {
        activity = owner;
    }

}
