/*
 * Builds the long-press menu for one conversation row. It reads the row's cursor into a
 * Conversation, uses the recipients as the title, and adds items by id according to private mode,
 * recipient count and device features. The email item (6) and the block item (4) come from
 * background tasks, which add their item disabled and enable it after a check.
 */
package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsConfig;
import com.android.mms.data.CallerIdHelper;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;

class ConversationListContextMenu implements View.OnCreateContextMenuListener {
    final ConversationList conversationList;

    ConversationListContextMenu(final ConversationList conversationList) {
        this.conversationList = conversationList;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu while touches are locked
        if (!conversationList.mListTouchListener.isSwiping) {
            // Records on the touch listener that this press became a long click. While a swipe is
            // in progress the method returns and adds no items.
            conversationList.mListTouchListener.mIsLongClick = true;
        } else {
            return;
        }

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final Cursor cursor = (Cursor) conversationList.mListAdapter
                .getItem(info.position);
        // A null cursor, or one placed before the first row, has no row data, so the menu stays
        // empty.
        if ((cursor == null) || (cursor.getPosition() < 0)) {
            return;
        }
        final Context context = v.getContext();
        final Conversation conv = Conversation.fromCursor(
                conversationList.getActivity(), cursor,
                conversationList.isPrivateMode());
        ContactList recipients = conv.getRecipients();

        // A thread with no recipients gets the draft title. Otherwise the names are joined with
        // commas and formatted for private mode when it is on.
        if (recipients.size() == 0) {
            menu.setHeaderTitle(R.string.has_draft);
        } else {
            menu.setHeaderTitle(recipients.formatNames(",",
                    conversationList.isPrivateMode()));
        }

        if (conversationList.mPrivateModeActive) {
            menu.add(0, 0 /* MENU_DELETE_THREAD */, 0, R.string.menu_delete);
        }

        // Contact items need exactly one recipient. A saved non-email contact gets View contact;
        // an unsaved one gets Add to contacts, which names the contacts app when a label is found.
        // A saved email recipient gets neither.
        if (recipients.size() == 1) {
            if (recipients.get(0).existsInDatabase()) {
                if (!recipients.get(0).isEmail()) {
                    menu.add(0, 2 /* MENU_VIEW_CONTACT */, 0,
                            R.string.menu_view_contact);
                }
            } else {
                String addContactPackage = ComposeUtils
                        .getContactsAppLabel(conversationList.getActivity());
                if (addContactPackage != null) {
                    menu.add(0, 3 /* MENU_ADD_TO_CONTACTS */, 0,
                            conversationList.getString(
                                    R.string.menu_add_to_contacts_from_package,
                                    addContactPackage));
                } else {
                    menu.add(0, 3 /* MENU_ADD_TO_CONTACTS */, 0,
                            R.string.menu_add_to_contacts);
                }
            }
        }
        // Item 9 moves the thread to the other mode: to general when the list is in private mode,
        // to private otherwise.
        if (MessageFeatures.isDeviceCompatible()) {
            menu.add(0, 9, 0,
                    (conversationList.isPrivateMode()) ? R.string.menu_move_msgs_to_general
                            : R.string.menu_move_msgs_to_private);
        }
        // Item 12 needs all five conditions, including the CN SKU and the all-messages group.
        // mToggleFlag chooses between moving out of notifications and moving into them.
        if (MessageFeatures.isDeviceCompatible()
                && MmsConfig.getSku().equals("CN")
                && CallerIdHelper.isSmsBlockNotificationOn(conversationList)
                && !ComposeUtils.isSendingDisabled(conversationList)
                && conversationList.mGroupTypeResId == R.string.group_type_all_L) {
            menu.add(0, 12,
                    0,
                    (conversationList.mToggleFlag) ? R.string.menu_move_msgs_out_notification
                            : R.string.menu_move_msgs_to_notification);
        }
        if (recipients.size() == 1) {
            new EmailConversationMenuTask(this, conv, context, menu).execute();
        }
        // Blocking is offered only outside private mode, on a voice-capable device, for the
        // primary user and for a single recipient. BlockNumberMenuTask relies on that single
        // recipient when it reads get(0).
        if (MessageFeatures.isBlockSupported()
                && !conversationList.isPrivateMode()
                && MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                && (MmsConfig.isPrimaryUser(MmsApp.getInstance()
                        .getBaseContext()))
                && (recipients.size() == 1)) {
            new BlockNumberMenuTask(this, recipients, menu).execute();
        }
        // With do-it-later support and outside private mode, a thread holding a draft gets Edit
        // later (8). Any other thread gets Reply later (7).
        if (DoItLater.isSupported(context)
                && !conversationList.isPrivateMode()) {
            if (conv.hasDraft()) {
                menu.add(0, 8, 0, R.string.edit_later);
            } else {
                menu.add(0, 7, 0, R.string.reply_later);
            }
        }
    }
}
