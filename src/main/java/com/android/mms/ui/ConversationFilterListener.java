/*
 * Reacts to the end of a conversation-list filter pass. When no rows match, it clears the selected
 * and draft thread ids in MmsApp and hides the compose pane. When rows match, it checks whether
 * the selected thread is still among them and opens the first row if it is not. It then passes the
 * search box text to the adapter and to the compose fragment's subject. It returns early until the
 * fragment has an activity and an options menu.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.android.mms.MmsApp;
import com.android.mms.data.Conversation;
import com.teltario.message.R;

class ConversationFilterListener implements Filter.FilterListener
{
    final ConversationListFragment fragment;

    ConversationFilterListener(ConversationListFragment fragment)
    {
        this.fragment = fragment;
    }

	@Override
	public void onFilterComplete(int count) 
	{
        // Cancels any queued message 101 on the fragment's handler before the early-return checks,
        // so a cancelled message stays cancelled even when nothing else runs.
        fragment.mHandler.removeMessages(101);
        Activity activity = fragment.getActivity();

        // The search query is read from a view inside the options menu further down, so nothing is
        // done before that menu exists.
        if (activity == null || fragment.optionsMenu == null)
        {
            return;
        }
        
		// The list view's count reflects the rows left after filtering, not the full conversation
		// set.
		if (fragment.getListView().getCount() == 0) // no matched item
		{
		    fragment.setEmptyText(R.string.no_conversations);
		    // All three thread markers are reset to 0, so nothing stays selected while the list is
		    // empty.
		    MmsApp.setSelectedThreadId(0);
		    MmsApp.setDraftThreadId(0);
		    fragment.setActiveThread(0);
		    // The compose pane may not be in the current layout, so the lookup can return null.
		    View v = activity.findViewById(R.id.compose_message_fragment_main);

		    if (v != null)
		    {
		        v.setVisibility(View.GONE);
		    }
		} 
		else // has matched
		{
			ListAdapter adapter = fragment.getListAdapter();

			if (adapter instanceof ConversationListAdapter)
			{
			    ConversationListAdapter cla = (ConversationListAdapter) adapter;
			    Cursor cursor = cla.getCursor();
	
		        if (cursor != null)
		        {
		            // Scanning moves the adapter's shared cursor, so its position is saved here
		            // and restored after the scan.
		            int cursorPosition = cursor.getPosition();
		            // Position -1 makes the first moveToNext land on row 0, so every row is
		            // tested.
		            cursor.moveToPosition(-1);
		            boolean found = false ;
		            while (cursor.moveToNext())
		            {
		                // cacheThread yields the thread id for the current row, which is compared
		                // against the adapter's selection.
		                long id = Conversation.cacheThread(activity, cursor);
		                if (cla.isSelectedId(id))
		                {
		                    found = true;
		                    break;
		                }
		            }
	
		            // If the selected thread was filtered out, row 0 takes over. For example, if
		            // the filter leaves threads 7 and 9 with 7 first and thread 4 selected, thread
		            // 7 becomes the selected and draft thread and is opened.
		            if (!found)
		            {
		                cursor.moveToPosition(0);
		                long id = Conversation.cacheThread(activity, cursor);
		                MmsApp.setSelectedThreadId(id);
		                MmsApp.setDraftThreadId(id);
		                Intent intent = activity.getIntent();
		                Bundle extra = new Bundle();
		                // replaceExtras changes the activity's own intent, so openThread receives
		                // it with every extra removed.
		                intent.replaceExtras(extra); // clear the extras
		                fragment.openThread(id, intent); // auto open the first conversation
		            }
	
		            cursor.moveToPosition(cursorPosition);

		            MenuItem menuItem = fragment.optionsMenu.findItem(R.id.asus_conversation_list_fragment_options_menu_search);
		            String filterText = null;

		            // The query counts only while the search action view is expanded and
		            // non-empty; otherwise filterText stays null.
		            if ((menuItem != null) && menuItem.isActionViewExpanded()) 
		            {
		                SearchView searchView = (SearchView) menuItem.getActionView().findViewById(R.id.filter_search_action_bar_search_view);
		                CharSequence textKey = searchView.getQuery();

		                if (!TextUtils.isEmpty(textKey)) 
		                {
		                    filterText = textKey.toString();
		                }
		            }            

		            // set filter text to adapter 
		            cla.setFilterText(filterText);

		            // refresh subject text
		            FragmentManager fragmentManager = fragment.getFragmentManager();
		            // The compose fragment's subject gets the same value as the adapter, which is
		            // null when there is no active query.
		            ComposeMessageFragment frag = (ComposeMessageFragment) fragmentManager.findFragmentById(R.id.compose_message_fragment);

		            if (frag != null)
		            {
		                frag.setSubject(filterText);
		            }
		        }
			}
		}
	}
}
