/*
 * Turns finished background queries and deletes into updates of the conversation list fragment.
 * Query results are dispatched by token. For 1701, the thread list is optionally narrowed to VIP
 * threads, turned into Conversation objects for SelectedThreadsTask and, when no search text is
 * active, swapped into the adapter, which may auto-open a thread. For 1802 the locked-messages
 * result drives the delete dialog, and for 1702 the unread cursor is handed to a worker thread.
 * Each branch either closes the cursor or hands it to the adapter or a runnable.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadDeleteHandler;
import com.android.mms.util.DeleteThreadDialog;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.Collection;

/* package */ final class ConversationListQueryHandler extends ThreadDeleteHandler {
		/**
		 * Same log tag as the other list helpers here, so their output shows up under one tag.
		 */
		private static final String TAG = "ConversationListFragment";

		/**
		 * Every callback reads and writes fields of this fragment directly, so it must stay the
		 * one that issued the queries.
		 */
		public ConversationListQueryHandler(ConversationListFragment fragment, ContentResolver cr) {
			super(cr);
			this.fragment = fragment;
		}
		/**
		 * Each completion starts its own thread, so two completions are not ordered against each
		 * other; token-specific UI work comes later through DeleteCompleteRunnable2 and
		 * DeleteTokenRunnable2.
		 */
		@Override
        protected void onDeleteComplete(final int token, final Object cookie,
                final int result) {
            // Run the base completion off the UI thread, then report back on the fragment's handler.
            new Thread(new DeleteCompleteRunnable2(ConversationListQueryHandler.this, token, cookie, result)).start();
        }

		/**
		 * Lets DeleteCompleteRunnable2 reach the base-class completion; calling the overridden
		 * onDeleteComplete from there would only start yet another thread.
		 */
		void superOnDeleteComplete(int token, Object cookie, int result) {
			super.onDeleteComplete(token, cookie, result);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Results that arrive after the fragment has left its activity are dropped.
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			switch (token) {
				case 1701:
					MmsLog.debug(TAG, "THREAD_LIST_QUERY_TOKEN");
					if (cursor == null) {
						MmsLog.error(TAG, "ThreadListQueryHandler onQueryComplete cursor is null, return");
						return;
					}
					// Set when any row's thread id is selected in the adapter; later it decides
					// whether the first thread is auto-opened.
					boolean hasLockedThread = false;
					String[] columnNames = cursor.getColumnNames();
					int recipientIdIdx = cursor.getColumnIndex(Threads.RECIPIENT_IDS);
					// In the VIP group the result is rebuilt as an in-memory cursor with the same
					// columns, keeping only threads where at least one recipient is VIP; for
					// example, rows with recipients {A} and {B, C} where only C is VIP leave just
					// the second row.
					if (fragment.groupType == R.string.group_type_vip_L) {
						MatrixCursor mc = new MatrixCursor(columnNames);
						if (cursor.moveToFirst()) {
							do {
								ContactList members = ContactList.getByIds(cursor.getString(recipientIdIdx), false, fragment.isPrivateMode());
								boolean validThread = false;
								int count = members.size();
								// The scan stops at the first VIP member, since one is enough to
								// keep the thread.
								if (count > 0) {
									for (int i = 0; i < count; i++) {
										Contact contact = members.get(i);
										validThread |= contact.isVip();
										if (validThread) {
											break;
										}
									}
								}
								if (validThread) {
									// Every column is copied as a string in the original order, so
									// reads by index later on, such as column 0, still line up.
									Object[] rows = new Object[columnNames.length];
									for (int i = 0; i < columnNames.length; i++) {
										rows[i] = cursor.getString(i);
									}
									mc.addRow(rows);
								}
							} while (cursor.moveToNext());
						}
						// close cursor here, what we are going to use is the MatrixCursor, not the original cursor;
						cursor.close();
						cursor = mc;
					}
					Conversation[] conversationLists = null;
					if (cursor == null) {
						conversationLists = new Conversation[0];
					} else {
						int count = cursor.getCount();
						conversationLists = new Conversation[count];
						// The position is restored after the scan, so the cursor reaches the
						// adapter where it was before.
						int pos = cursor.getPosition();
						for (int i = 0; i < count; i++) {
							cursor.moveToPosition(i);
							conversationLists[i] = Conversation.fromCursor(activity, cursor, fragment.isPrivateMode());
							// cacheThread returns the row's thread id, which is checked against
							// the adapter's selection.
							long id = Conversation.cacheThread(activity, cursor);
							if (fragment.listAdapter.isSelectedId(id)) {
								hasLockedThread = true;
							}
						}
						cursor.moveToPosition(pos);
					}
					// SelectedThreadsTask replaces fragment.selectedThreads off the UI thread and
					// reapplies any search filter when it finishes.
					new SelectedThreadsTask(fragment).execute(conversationLists);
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

					// With no search text the new cursor replaces the adapter's; with search text
					// it is closed, and the list is left to the filter that SelectedThreadsTask
					// reapplies.
					if (TextUtils.isEmpty(searchFilterText)) {
						fragment.listAdapter.changeCursor(cursor);
						int count = (cursor != null ? cursor.getCount() : 0);
						// Show or hide delete option.
						if (fragment.optionsMenu != null) {
							MenuItem deleteMultipleThreadsItem = fragment.optionsMenu
									.findItem(R.id.asus_conversation_list_fragment_options_menu_delete_multiple_threads);
							if (deleteMultipleThreadsItem != null) {
								if (count > 0) {
									deleteMultipleThreadsItem.setVisible(true);
									deleteMultipleThreadsItem.setEnabled(true);
								} else {
									deleteMultipleThreadsItem.setVisible(false);
									deleteMultipleThreadsItem.setEnabled(false);
								}

								fragment.getActivity().invalidateOptionsMenu();
							}
						}

						// An empty list gets the no-conversations text, and the compose panel is
						// hidden so it shows no stale thread.
						if (fragment.listAdapter.getCount() == 0) {
							TextView emptyView = (TextView)fragment.getListView().getEmptyView();
							emptyView.setText(R.string.no_conversations);
							View panel = fragment.getActivity().findViewById(R.id.compose_message_fragment_main);
							if (panel != null) {
								panel.setVisibility(View.GONE);
							}
						}
						// The first thread is auto-opened when the list is non-empty and any of
						// these holds: no active thread with a reload pending, the
						// background-dirty flag is set, or, outside the draft list, no selected
						// thread was among the rows.
						boolean isDraftList = (fragment instanceof ConversationDraftListFragment);
						if (count > 0
								&& ((fragment.activeThreadId == 0 && fragment.needsReload) || ConversationListPad2.sBackgroundDirty || (!isDraftList && !hasLockedThread))) {
							cursor.moveToFirst();
							
							// Column 0 is read as the thread id; for the VIP MatrixCursor the
							// stored string is parsed back to a long.
							long defaultThreadId = cursor.getLong(0);
							
							MmsApp.setSelectedThreadId(defaultThreadId);
							MmsApp.setDraftThreadId(defaultThreadId);
							
							// While the background is dirty, the open is delayed 1000 ms on the
							// fragment's handler; the flag is cleared right after, so only one
							// result schedules it.
							if (ConversationListPad2.sBackgroundDirty) {
								fragment.mHandler.postDelayed(new OpenThreadRunnable(ConversationListQueryHandler.this, defaultThreadId), 1000);
							} else {
								fragment.openThread(defaultThreadId, (Intent) null);
							}
							ConversationListPad2.sBackgroundDirty = false;
						}
						// needsReload is consumed once: it posts the refresh and marks every
						// conversation as seen.
						if (fragment.needsReload) {
							fragment.needsReload = false;
							fragment.mHandler.post(fragment.refreshRunnable);
	                        Conversation.markAllConversationsAsSeen(
	                                MmsApp.getInstance().getApplicationContext(),
	                                fragment.isPrivateMode());
						}
						// A saved scroll position, with selectedPosition2 as its top offset, is
						// restored once and then invalidated.
						if (fragment.selectedPosition != ListView.INVALID_POSITION) {
							fragment.getListView().setSelectionFromTop(fragment.selectedPosition,
									fragment.selectedPosition2);
							fragment.selectedPosition = ListView.INVALID_POSITION;
						}
						fragment.listAdapter.clearFilterText();
						
						ComposeMessageFragment composeMessageFragment = (ComposeMessageFragment) fragment
								.getFragmentManager().findFragmentById(R.id.compose_message_fragment);
						if (composeMessageFragment != null) {
							composeMessageFragment.setSubject(null);
						}
					} else {
						cursor.close();
					}
					break;
				case 1802:
					// A finishing activity gets no dialog, but the cursor is still closed.
					if (fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
						MmsLog.warn(TAG, "ConversationListPadBase is finished, do nothing ");
						if (cursor != null) {
							cursor.close();
						}
						return;
					}
					MmsLog.debug(TAG, "HAVE_LOCKED_MESSAGES_TOKEN");
					@SuppressWarnings("unchecked")
					Collection<Long> threadIds = (Collection<Long>)cookie;
					boolean haveLockedMessages = (cursor != null && cursor.getCount() > 0);
					DeleteThreadDialog.show(fragment.dataListener, threadIds, haveLockedMessages, activity);
					if (cursor != null) {
						cursor.close();
					}
					break;
				case 1702:
					MmsLog.debug(TAG, "UNREAD_THREADS_QUERY_TOKEN");
					// The count is only logged here.
					int count = 0;
					if (cursor != null) {
						count = cursor.getCount();
						MmsLog.debug(TAG, "onQueryComplete(): UNREAD_THREADS_QUERY_TOKEN, count=" + count);
						Resources rs = fragment.getResources();
						// When the reminder is on and no unread worker has been started, the
						// cursor goes to a new thread named queryUnreadMessagesCount. Otherwise it
						// is closed. This handler only sets reloadThread; while it stays non-null,
						// later unread cursors are closed unused.
						boolean isTalkBackEnabled = rs.getBoolean(R.bool.unread_messages_reminder);
						if (isTalkBackEnabled) {
							if (fragment.reloadThread == null) {
								fragment.reloadThread = new Thread(new UnreadCountRunnable2(ConversationListQueryHandler.this, cursor), "queryUnreadMessagesCount");
								fragment.reloadThread.start();
							} else {
								cursor.close();
							}
						} else {
							cursor.close();
						}
					}
					MmsLog.verbose(TAG, "onQueryComplete,case=UNREAD_THREADS_QUERY_TOKEN,mUnreadConvCount="+ count);
					break;
				// Unknown tokens are logged and their cursor is left untouched.
				default:
					MmsLog.error(TAG, "onQueryComplete called with unknown token " + token);
					break;
				}
			}
		final ConversationListFragment fragment;
	}
