/*
 * Completes asynchronous contact queries for a message contact badge. The first cursor row of each
 * query becomes a contact lookup URI, which is stored on the badge before the badge is refreshed.
 * Tokens 2 and 3 also act on the result: if a contact was found they open the quick-contact panel,
 * and otherwise they start a show-or-create-contact screen for the email address or phone number
 * passed as the cookie. The cursor is closed before the badge is touched.
 */
package com.android.mms.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

class ContactQuickLookupHandler extends AsyncQueryHandler {
        final MessageQuickContactBadge badge;

        public ContactQuickLookupHandler(MessageQuickContactBadge b, ContentResolver cr) {
            super(cr);
            badge = b;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            // Marks the lookups that open a screen after the query, beyond just updating the
            // badge.
            boolean trigger = false;
            Uri createUri = null;
            Uri newUri = null;
            try {
                switch (token) {
                case 0: {
                    if (c != null && c.moveToFirst()) {
                        // Reads column 0 as the contact id and column 1 as its lookup key, and
                        // uses only the first row.
                        newUri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    }
                    break;
                }
                case 1: {
                    if (c != null && c.moveToFirst()) {
                        newUri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    }
                    break;
                }
                case 2: {
                    // Email lookup that also opens the contact or offers to create it
                    createUri = Uri.fromParts("mailto", (String)cookie, null);
                    // The create URI is set even when the cursor is empty, so a miss falls through
                    // to the show-or-create branch with the address taken from the cookie.
                    trigger = true;
                    if (c != null && c.moveToFirst()) {
                        newUri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    }
                    break;
                }
                case 3: {
                    // Phone lookup that also opens the contact or offers to create it
                    createUri = Uri.fromParts("tel", (String)cookie, null);
                    trigger = true;
                    if (c != null && c.moveToFirst()) {
                        newUri = ContactsContract.Contacts.getLookupUri(c.getLong(0), c.getString(1));
                    }
                    break;
                }
                // An unknown token leaves both URIs null, so the badge is cleared and nothing is
                // launched.
                default:
                    createUri = null;
                }
            } finally {
                // The close sits in finally so the cursor is released even if reading a row
                // throws.
                if (null != c) {
                    c.close();
                }
            }
            // Runs for every token, so a lookup that finds nothing resets the badge to no contact.
            badge.lookupUri = newUri;
            badge.refreshBadge();
            // For example, token 3 with a matching row opens the large quick-contact panel, and
            // token 3 with no row starts SHOW_OR_CREATE_CONTACT for the tel URI. Tokens 0 and 1
            // reach neither branch, because trigger stays false and createUri stays null.
            if (trigger && newUri != null) {
                ContactsContract.QuickContact.showQuickContact(badge.getContext(), badge, newUri, ContactsContract.QuickContact.MODE_LARGE, badge.mExcludeMimes );
            } else if (createUri != null) {
                Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", createUri);
                badge.getContext().startActivity(intent);
            }
        }
    }
