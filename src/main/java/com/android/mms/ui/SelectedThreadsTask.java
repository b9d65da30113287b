/*
 * Copies the freshly loaded conversations into fragment.selectedThreads on a background thread.
 * Back on the UI thread it reapplies the search filter if one is active, because the query handler
 * leaves the adapter's cursor unchanged in that case.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.SearchView;

import com.android.mms.data.Conversation;
import com.teltario.message.R;

class SelectedThreadsTask extends AsyncTask<Conversation, Void, Void> {
		SelectedThreadsTask(ConversationListFragment fragment) {
			this.fragment = fragment;
		}
		/**
		 * Clears and refills under the list's own lock, so other code synchronizing on it never
		 * sees a half-filled list; a null array leaves it empty.
		 */
		protected Void replaceThreads(Conversation... conversations) {
			synchronized (fragment.selectedThreads) {
				fragment.selectedThreads.clear();
				if (conversations != null) {
					for (Conversation conversation : conversations) {
						fragment.selectedThreads.add(conversation);
					}
				}
			}
			return null;
		}
		@Override
		protected Void doInBackground(Conversation... params) {
			return replaceThreads(params);
		}
		/**
		 * A collapsed search view or empty query text leaves the list as the query handler set it.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Get current search state.
			String searchFilterText = null;
			MenuItem searchMenuItem = null;
			if (fragment.optionsMenu != null) {
				searchMenuItem = fragment.optionsMenu
						.findItem(R.id.asus_conversation_list_fragment_options_menu_search);
			}
			if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
				SearchView searchView = (SearchView) searchMenuItem.getActionView()
						.findViewById(R.id.filter_search_action_bar_search_view);
				// Get current search filter string.
				CharSequence currentFilterString = searchView.getQuery();
				if (currentFilterString != null) {
					searchFilterText = currentFilterString.toString();
				}
			}

			if (!TextUtils.isEmpty(searchFilterText)) {
				fragment.filterConversations(searchFilterText);
			}
		}

		final ConversationListFragment fragment;
	}
