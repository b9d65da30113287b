/*
 * Handles async results for the filter search. A token 2 query result goes to a FilterSearchTask,
 * which rebuilds the owner's conversation list in the background and closes the cursor. Every
 * other token, and any result that arrives after the fragment is detached, has its cursor closed
 * here. Delete results go straight to the superclass.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;

import com.android.mms.data.ThreadDeleteHandler;

class ConversationQueryHandler2 extends ThreadDeleteHandler
{
    final FilterSearchFragment owner;

    public ConversationQueryHandler2(FilterSearchFragment owner, ContentResolver resolver)
    {
        super(resolver);
        this.owner = owner;
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result)
    {
        super.onDeleteComplete(token, cookie, result);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        super.onQueryComplete(token, cookie, cursor);
        Activity activity = owner.getActivity();
        if (activity == null)
        {
            if (cursor != null)
            {
                cursor.close();
            }
            
            return;
        }
        
        switch (token)
        {
            case 2:

                // The activity and cursor are passed as the task's params in that order. The task
                // now owns the cursor and closes it in onPostExecute.
                new FilterSearchTask(owner).execute(activity, cursor);
                
                break;

            default:
                if (cursor != null)
                {
                    cursor.close();
                }                
                break;
        }
    }
}
