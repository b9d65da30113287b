/*
 * Menu handler for a recipient contact on the compose screen. It picks its action from the item
 * id: clear the recipients, view the contact, insert it as a new contact, or add its number as a
 * recipient.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.android.mms.data.Contact;

final class MessageMenuItemListener
  implements MenuItem.OnMenuItemClickListener
{
  final ComposeMessageFragment fragment;
  private final Contact contact;

  MessageMenuItemListener(ComposeMessageFragment fragment, Contact contact)
  {
    this.fragment = fragment;
    this.contact = contact;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    int menuItemIndex = item.getItemId();
    // Handled ids return true; any other id returns false, leaving the click to other handlers.
    switch (menuItemIndex)
    {
    case 50:
      fragment.recipientsEditor.clearRecipients();
      break;
    case 12:
      Uri uri = contact.getUri();
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      intent.setFlags(524288);
      fragment.startActivity(intent);
      break;
    case 13:
      fragment.contactIntent = MessageUtils.createInsertContactIntent(contact.getNumber());
      // The insert intent is stored on the fragment and started from the activity with request
      // code 110, so the result is delivered to the activity.
      fragment.getActivity().startActivityForResult(fragment.contactIntent, 110);
      break;
    case 51:
      MessageUtils.addRecipient(fragment.getActivity(), fragment.recipientsEditor, contact.getNumber());
      break;
    default:
      return false;
    }
    return true;
  }
}
