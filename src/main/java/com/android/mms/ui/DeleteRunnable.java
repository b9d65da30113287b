/*
 * Performs the deletion confirmed through DeleteConfirmListener, reading that listener's context,
 * thread ids, handler and locked flag. A null id collection deletes every conversation; otherwise
 * only the listed threads are deleted asynchronously. When the context is a ConversationListPad2,
 * the list fragment is updated around the deletion.
 */
package com.android.mms.ui;

import android.widget.ListAdapter;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.teltario.message.R;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener owner;

    DeleteRunnable(DeleteConfirmListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Unbinds the affected rows from the list fragment before any delete call starts.
        if((this.owner.mContext instanceof ConversationListPad2)) {
            ConversationListFragment listFragment = (ConversationListFragment)((ConversationListPad2)this.owner
                .mContext).getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
            if(listFragment != null) {
                listFragment.unbindThreadItems(this.owner.threads);
            }
        }

        // Null means delete all; the busy state and the pad's list are refreshed right after that
        // call.
        if(this.owner.threads == null) {
            Conversation.startDeleteAll(this.owner.dataContext, 1801, this.owner.locked, false);
            BusyStateManager.getInstance().refresh();
            if((this.owner.mContext instanceof ConversationListPad2)) {
                ((ConversationListPad2)this.owner.mContext).refreshConversationList();
            }
        }
        else {
            Conversation.deleteThreadsAsync(this.owner.mContext.getContentResolver(),
                this.owner.dataContext, 1801, this.owner.locked, this.owner.threads, false);
            if((this.owner.mContext instanceof ConversationListPad2)) {
                ConversationListPad2 activity = (ConversationListPad2)this.owner.mContext;
                ConversationListFragment listFragment = (ConversationListFragment)activity.getFragmentManager()
                    .findFragmentById(R.id.conversation_list_fragment);
                if((listFragment != null) && (listFragment.isAdded())) {
                    ListAdapter adapter = listFragment.getListAdapter();
                    if((adapter instanceof ConversationListAdapter)) {
                        long selectedId = ((ConversationListAdapter)adapter).getSelectedId();
                        // The compose pane and list are refreshed only when the thread selected in
                        // the adapter is among those deleted: selected id 7 with threads {3, 7}
                        // triggers it, with {3} it does not.
                        if(this.owner.threads.contains(selectedId)) {
                            activity.refreshComposeAndList(listFragment);
                        }
                    }
                }
            }

            // Set only on the per-thread path, not after delete-all.
            ConversationListPad2.sBackgroundDirty = true;
        }

    }
}
