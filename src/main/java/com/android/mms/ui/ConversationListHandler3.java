/*
 * Drives the conversation list on the main thread through six integer message codes that the
 * filter search fragment and its helpers post to this handler. The codes cover starting a cleanup
 * of obsolete threads, detecting missing threads, setting the empty-list text to "loading" or "no
 * conversations", redrawing the adapter and reloading the full conversation list. Every case reads
 * the fragment it was built with, so messages should only be posted while that fragment is alive.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.teltario.message.R;

class ConversationListHandler3 extends Handler {
        final FilterSearchFragment mFragment;

        ConversationListHandler3(FilterSearchFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // While the busy-state manager reports busy, the same message is posted again
                    // one second later. This keeps polling until it is not busy, and only then
                    // starts the obsolete-thread delete with token 2 on the fragment's query
                    // handler.
                    if (BusyStateManager.getInstance().isBusy()) {
                        sendEmptyMessageDelayed(1, 1000);
                    } else {
                        Conversation.startDeleteObsoleteThreads(mFragment.queryHandler, 2);
                    }
                    break;
                case 2:
                    Conversation.detectMissingThreadsAsync();
                    break;
                // The fragment's view is checked first because getListView fails before the view
                // exists. The list's empty view is cast to TextView, so the layout must use a
                // TextView for it.
                case 3:
                    if (mFragment.getView() != null) {
                        ListView listView = mFragment.getListView();
                        if (listView != null) {
                            TextView emptyView = (TextView) listView.getEmptyView();
                            if (emptyView != null) {
                                emptyView.setText(R.string.loading_conversations);
                            }
                        }
                    }
                    break;
                case 4:
                    if (mFragment.getView() != null) {
                        ListView listView = mFragment.getListView();
                        if (listView != null) {
                            TextView emptyView = (TextView) listView.getEmptyView();
                            if (emptyView != null) {
                                emptyView.setText(R.string.no_conversations);
                            }
                        }
                    }
                    break;
                // Only a BaseAdapter exposes notifyDataSetChanged, so any other ListAdapter is
                // left as it is.
                case 5:
                    ListAdapter listAdapter = mFragment.getListAdapter();
                    if (listAdapter instanceof BaseAdapter) {
                        ((BaseAdapter) listAdapter).notifyDataSetChanged();
                    }
                    break;
                // Reloads the unfiltered list. The search listeners post this code when the query
                // becomes empty.
                case 6:
                    mFragment.refreshConversations();
                    break;
                default:
                    break;
            }
        }
    }
