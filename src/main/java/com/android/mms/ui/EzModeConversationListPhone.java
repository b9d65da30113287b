/*
 * Shows the conversation list in EZ mode on a phone, with its own layout and adapter and with no
 * action bar setup or options menu. The new-message button resets the shared MmsApp draft and
 * selected-thread ids to 0 before composing. Long-pressing a row builds a context menu from that
 * row's conversation: a title from its recipients, a contact item when there is exactly one
 * recipient, and a delete item when SMS is enabled.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.R;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;

public class EzModeConversationListPhone extends ConversationListPhone {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null if the current content view has no create_new_message view,
        // and the listener call below would then throw.
        View newMessageButton = findViewById(R.id.create_new_message);

        newMessageButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Reset the draft and selected thread before composing a new message.
			MmsApp.mDraftThreadId = 0L;
			MmsApp.mSelectedThreadId = 0L;
			createNewMessage();
		}
	});
    }

    @Override
    protected Activity getActivityMySelf() {
        return this;
    }

	@Override
	protected void initContentView() {
		setContentView(R.layout.ez_mode_conversation_list_screen);
	}

    @Override
    protected void newListAdapter(){
        // The adapter starts with a null cursor, so the list shows no rows until a cursor is
        // supplied.
        mListAdapter = new EzModeConversationListAdapter(this, null);
    }

    @Override
    protected void setListOnCreateContextMenuListener(ListView listView) {
        listView.setOnCreateContextMenuListener(mEzModeConvListOnCreateContextMenuListener);
    }

	@Override
	protected void setupActionBar() {
		// don't need to setup Action bar
		// 'cause there is no menu in EZ mode
	}
	/**
	 * Returning false keeps the options menu from being shown at all.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// no menu to show up
		// so directly return false, won't show up menu
		return false;
	}

    private final View.OnCreateContextMenuListener mEzModeConvListOnCreateContextMenuListener
            = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            Cursor cursor = mListAdapter.getCursor();
            // A null cursor, or a position below 0 (not on any row), means there is no
            // conversation to describe, so no menu items are added.
            if (cursor == null || cursor.getPosition() < 0) {
                return;
            }
            // The conversation is read from whatever row the adapter's cursor currently points at.
            Conversation conv = Conversation.from(getActivityMySelf(), cursor);
            ContactList recipients = conv.getRecipients();

            if (recipients.size() == 0) {
                menu.setHeaderTitle(R.string.no_recipients);
            } else {
                menu.setHeaderTitle(recipients.formatNames(","));
            }

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Contact actions are offered only for a single recipient: item id 2 views an existing
            // contact, and id 3 adds an unknown one.
            if (recipients.size() == 1) {
                if (recipients.get(0).existsInDatabase()) {
                    // view contact
                    menu.add(0, 2, 0, R.string.menu_view_contact);
                } else {
                    // When a contacts app name is available, the add label includes it; otherwise
                    // the plain label is used.
                    String contactsName = MessageUtils.getContactsString(getActivityMySelf());
                    if (contactsName != null) {
                        // add contact
                        menu.add(0, 3, 0,
                                getString(R.string.menu_add_contact_description,
                                        contactsName));
                    } else {
                        menu.add(0, 3, 0, R.string.menu_add_contact);
                    }
                }
            }

            // Delete (item id 0) is offered only while SMS is enabled for this app.
            if (MmsConfig.isSmsEnabled(getActivityMySelf())) {
                // delete conversation
                menu.add(0, 0, 0, R.string.cab_delete);
            }
        }
    };
}
