/*
 * Menu handler for actions on one contact. Depending on the item id, it views the contact, opens
 * an insert-contact screen for its number, clears the recipients editor or adds the number as a
 * recipient.
 */
package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.mms.data.Contact;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

final class ComposeMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final ComposeMessageActivity activity;
    private final Contact item;

    ComposeMenuClickListener(ComposeMessageActivity composemessageactivity, Contact contact) {
        activity = composemessageactivity;
        item = contact;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuitem) {
        // Starts as true, and only the default branch clears it, so unknown item ids return false
        // and stay unhandled by this listener.
        boolean handled = true;
        switch (menuitem.getItemId()) {
            case 12: {
                Uri uri1 = item.getUri();
                Intent intent = new Intent("android.intent.action.VIEW", uri1);
                intent.setFlags(0x80000);
                activity.startActivity(intent);
                break;
            }
            case 13: {
                String number = item.getNumber();
                // The intent is kept in activity.contactIntent before launch and is launched for
                // result with request code 110.
                activity.contactIntent = ComposeUtils.createInsertContactIntent(number);
                try {
                    activity.startActivityForResult(activity.contactIntent, 110);
                } catch (ActivityNotFoundException activitynotfoundexception) {
                    MmsLog.error("ComposeMessageActivity", "ActivityNotFoundException for contact");
                    Toast.makeText(activity, activity.getResources().getString(R.string.later_action_no_apps), 1).show();
                }
                break;
            }
            case 50:
                activity.recipientsEditor.clearRecipients();
                break;
            case 51: {
                String number = item.getNumber();
                // Adds the contact's number to the recipients editor through ComposeUtils.
                ComposeUtils.addRecipient(activity, activity.recipientsEditor, number);
                break;
            }
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
