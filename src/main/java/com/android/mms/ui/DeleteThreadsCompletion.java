/*
 * Performs the confirmed deletion when handleReadReport calls back. A null id collection means
 * delete every thread. Otherwise the listed threads are deleted asynchronously, and on
 * ConversationListPad2 the compose and list views are refreshed when the selected conversation is
 * among them.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.widget.ListAdapter;

import java.util.Collection;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.teltario.message.R;

class DeleteThreadsCompletion implements Runnable {
    final DeleteThreadsCallback outer;
    /**
     * Holds thread ids despite its name; null selects delete-all.
     */
    final Collection recipients;
    final boolean markRead;
    final Activity activity;

    DeleteThreadsCompletion(DeleteThreadsCallback callback, Collection ids, boolean read, Activity activity) {
        this.outer = callback;
        this.recipients = ids;
        this.markRead = read;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (recipients == null) {
            // Token 1801 and the inverted markRead flag are passed to the query handler's
            // delete-all.
            Conversation.startDeleteAll(outer.fragment.queryHandler, 1801, !markRead, false);
            BusyStateManager.getInstance().refresh();
            if (activity instanceof ConversationListPad2) {
                ((ConversationListPad2) activity).refreshConversationList();
            }
        } else {
            Conversation.deleteThreadsWithListenerAsync(activity.getContentResolver(), recipients, markRead, outer.fragment.draftListener, outer.fragment.isPrivateMode());
            if (activity instanceof ConversationListPad2) {
                ConversationListPad2 cl = (ConversationListPad2) activity;
                ConversationListFragment cf = (ConversationListFragment) cl.getFragmentManager().findFragmentById(R.id.conversation_list_fragment);
                if (cf != null && cf.isAdded()) {
                    ListAdapter adapter = cf.getListAdapter();
                    if (adapter instanceof ConversationListAdapter) {
                        long currentId = ((ConversationListAdapter) adapter).getSelectedId();
                        // The selected id is boxed to Long so that contains can match the
                        // collection's elements.
                        if (recipients.contains(Long.valueOf(currentId))) {
                            cl.refreshComposeAndList(cf);
                        }
                    }
                }
            }
            // Set after every per-thread deletion, whether or not the pad refreshed.
            ConversationListPad2.sBackgroundDirty = true;
        }
    }
}
