/*
 * Builds the long-press context menu for a conversation row unless a swipe is in progress. It
 * reads the conversation at the adapter cursor's current position and titles the menu with the
 * recipients' names. It then adds items according to default-SMS-app status, recipient count and
 * contact state, device features, private mode and any pending draft. Each item carries its own
 * numeric id.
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
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.util.BlockListUtils;
import com.android.mms.util.MmsLog;
import com.teltario.doitlater.DoItLater;
import com.teltario.message.R;

class ConversationContextMenuListener implements View.OnCreateContextMenuListener {
    final ConversationListFragment fragment;

    ConversationContextMenuListener(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
        // A swipe and a context menu exclude each other; the flag set here tells the touch
        // listener that this touch became a long click.
        if (!fragment.touchListener.isSwiping) {
            fragment.touchListener.isLongClick = true;
            Cursor cursor = fragment.listAdapter.getCursor();
            // With no cursor, or a position of -1, there is no current row, so the menu gets no
            // title and no items.
            if (cursor != null && cursor.getPosition() >= 0) {
                Conversation conv = Conversation.fromCursor(fragment.getActivity(), cursor, fragment.isPrivateMode());
                ContactList recipients = conv.getRecipients();
                // With no recipients the title falls back to the draft string; otherwise the names
                // are joined with commas.
                if (recipients.size() == 0) {
                    menu.setHeaderTitle(R.string.has_draft);
                } else {
                    menu.setHeaderTitle(recipients.formatNames(",", false));
                }

                AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) info;
                // Delete is offered only while this app is the default SMS app.
                if (MmsConfig.isDefaultSmsApp(MmsApp.getInstance().getApplicationContext())) {
                    menu.add(0, 0, 0, R.string.menu_delete);
                }
                // Contact items appear only for a single recipient: view if the contact is stored,
                // otherwise add, naming the contacts app when its label can be found.
                if (recipients.size() == 1) {
                    if (recipients.get(0).existsInDatabase()) {
                        menu.add(0, 2, 0, R.string.menu_view_contact);
                    } else {
                        String pkgName = ComposeUtils.getContactsAppLabel(MmsApp.getInstance().getApplicationContext());
                        if (pkgName != null) {
                            menu.add(0, 3, 0, fragment.getString(R.string.menu_add_to_contacts_from_package, pkgName));
                        } else {
                            menu.add(0, 3, 0, R.string.menu_add_to_contacts);
                        }
                    }
                }

                if (MessageFeatures.isDeviceCompatible()) {
                    menu.add(0, 9, 0, fragment.isPrivateMode() ? R.string.menu_move_msgs_to_general :
                            R.string.menu_move_msgs_to_private);
                }

                Context ctx = v.getContext();
                // The email item is offered only for a one-recipient conversation that is not MMS.
                boolean isMms = conv.isConversationTypeMms(ctx, conv.getThreadId());
                MmsLog.debug("ConversationListFragment", "enable send out => " + !isMms);
                if (recipients.size() == 1 && !isMms) {
                    menu.add(0, 6, 0, R.string.menu_email_conversation);
                }

                // Blocking needs block support, general mode, a voice-capable phone, exactly one
                // recipient and the primary user; the item is added but disabled when the number
                // is already blocked.
                if (MessageFeatures.isBlockSupported() && !fragment.isPrivateMode() && MmsApp.getInstance().getTelephonyManager().isVoiceCapable()
                        && recipients.size() == 1 && MmsConfig.isPrimaryUser(MmsApp.getInstance().getBaseContext())) {
                    menu.add(0, 4, 0, R.string.menu_add_to_block_list);
                    boolean isMessageBlocked = BlockListUtils.isMessageBlockedByTag(MmsApp.getInstance().getApplicationContext(), recipients.get(0).getNumber());
                    if (recipients.get(0).isBlocked() || (menu.findItem(4) != null && isMessageBlocked)) {
                        menu.findItem(4).setEnabled(false);
                    }
                }

                // When DoItLater is supported, a conversation with a draft gets edit-later and any
                // other gets reply-later.
                if (DoItLater.isSupported(ctx)) {
                    if (conv.hasDraft()) {
                        menu.add(0, 8, 0, R.string.edit_later);
                    } else {
                        menu.add(0, 7, 0, R.string.reply_later);
                    }
                }

            }
        }
    }
}
