/*
 * Rebuilds the owner's threads list from a conversation cursor in the background, then reapplies
 * any search query and closes the cursor on the UI thread. The params must be an Activity followed
 * by a Cursor. The list is rebuilt while its lock is held, so other code that synchronizes on the
 * same list waits until it is done.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;

/**
 * Use this for list update
 *
 */
class FilterSearchTask extends AsyncTask<Object, Void, Cursor> 
{
    final FilterSearchFragment owner;
    
    FilterSearchTask(FilterSearchFragment owner) 
    {
        this.owner = owner;
    }
    
    @Override
    protected Cursor doInBackground(Object... params)
    {
        return queryConversations(params);
    }   

    protected Cursor queryConversations(Object... params)
    {
        synchronized(owner.threads)
        {
            Cursor cur = null;
            try
            {
                // The list is cleared before params is checked, so null params leave it empty.
                owner.threads.clear();
                if (params == null)
                {
                    return null;
                }
                
                Activity activity = (Activity)params[0];
                cur = (Cursor)params[1];
                
                int count = cur.getCount();
                
                for (int i = 0; i < count; i++)
                {
                    // If the cursor is closed partway through, the remaining rows are skipped and
                    // the list keeps the rows already read.
                    if (cur != null && !cur.isClosed())
                    {
                        cur.moveToPosition(i);
                        Conversation con = Conversation.fromCursor(activity, cur, owner.privMode);
                        owner.threads.add(con);
                    }
                }
            }
            catch (Exception e)
            {
            	// On an exception the partial list is kept and the cursor is still returned, so
            	// onPostExecute can close it.
            	MmsLog.error("FilterSearchFragment","Leave filter search but still doInBackground  Exception e= " , e) ;
            }
            return cur;        
        }
    }

    protected void onPostExecute(Cursor cursor)
    {
        super.onPostExecute(cursor);
        
        if (owner.searchView != null)
        {
            // query with search word if necessary
            CharSequence textKey = owner.searchView.getQuery();
            
            // The filter is reapplied only for a non-empty query, so it works on the rebuilt list.
            if (!TextUtils.isEmpty(textKey))
            {
                owner.applyFilter(textKey.toString());
            }
        }
        
        if (cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }   
}
