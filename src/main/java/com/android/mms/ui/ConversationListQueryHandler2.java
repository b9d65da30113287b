/*
 * Handles async query and delete results for FilterSearchFragment. It reports back by posting
 * numbered messages to the owner's mHandler and by changing the owner's fields. After a delete it
 * clears cached contacts and conversations, refreshes notifications and widgets, and asks the
 * owner to reload. Each query result is then dealt with in one of four ways. Its cursor is either
 * closed here, given to the list adapter, given to a background loader thread, or passed to the
 * delete confirm dialog and then closed.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.data.ThreadDeleteHandler;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.widget.WidgetUpdater;
import com.teltario.message.R;

import java.util.Collection;

class ConversationListQueryHandler2 extends ThreadDeleteHandler
{
    final FilterSearchFragment owner;

    public ConversationListQueryHandler2(FilterSearchFragment owner, ContentResolver resolver)
    {
        super(resolver);
        this.owner = owner;
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result)
    {
        // The superclass runs first, so its own delete bookkeeping is done before the caches are
        // touched here.
        super.onDeleteComplete(token, cookie, result);

        Activity activity = owner.getActivity();
        // A detached fragment has no context for cache or notification work, so the whole refresh
        // is skipped.
        if (activity == null)
        {
            return;
        }
        
        switch (token) 
        {
            case 1:
                // A single Long cookie evicts only that conversation's recipients from the contact
                // cache. Any other cookie, such as a batch of ids, reinitialises the whole contact
                // cache.
                if (cookie instanceof Long)
                {
                    long threadId = ((Long)cookie).longValue();
                    Conversation con = Conversation.getByThreadId(activity, threadId, false, owner.privMode);
                    
                    if (con != null)
                    {
                        for (Contact c : con.getRecipients())
                        {
                            c.removeFromCache();
                        }
                    }
                }
                else
                {
                    Contact.init(activity);
                }
                
                // The conversation cache is reinitialised in both branches, after the contacts.
                Conversation.init(activity);
                owner.mHandler.sendEmptyMessage(1);
                TransactionHelper.nonBlockingUpdateNewMessageIndicator(activity, -2L, false, false);
                TransactionHelper.nonBlockingUpdateSendFailedNotification(activity);
                // Removing before sending leaves only one message 6 queued, even after several
                // quick deletes.
                owner.mHandler.removeMessages(6);
                owner.mHandler.sendEmptyMessage(6);
                WidgetUpdater.update(activity.getApplicationContext());
                break;                
                
            case 2:
                owner.mHandler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        super.onQueryComplete(token, cookie, cursor);
        // The owner's mCursor is set to every result, before any branch runs.
        owner.mCursor = cursor;
        
        Activity activity = owner.getActivity();
        // With no activity, nothing can use the cursor, so it is closed at once.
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
            case 1:
                // Token 1 needs a Collection of thread ids as its cookie; any other cookie only
                // closes the cursor.
                if (!(cookie instanceof Collection<?>))
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    
                    break;
                }
                
                @SuppressWarnings("unchecked")
                Collection<Long> threadIds = (Collection<Long>)cookie;
                // The listener is given this handler, so the delete it starts reports back to
                // onDeleteComplete above.
                DeleteConfirmDialogListener listener = new DeleteConfirmDialogListener(this.owner, threadIds, this, activity, owner.privMode);
                
                // Show a confirm dialog for deleting conversion
                if (cursor != null)
                {
                    // Only the row count is used: a cursor with 2 rows passes true and an empty
                    // one passes false. The cursor is then closed right away.
                    ConversationList.showDeleteThreadDialog(listener, threadIds, cursor.getCount() > 0, activity);
                    cursor.close();
                }
                else
                {
                    // A null cursor is treated the same as a query with no rows.
                    ConversationList.showDeleteThreadDialog(listener, threadIds, false, activity);
                }
                
                break;

            case 2:
                owner.mHandler.removeMessages(3);
                owner.mHandler.removeMessages(4);

                // autoRefresh acts as an ownership flag. It stays true unless the adapter takes
                // the cursor, and the check at the end closes the cursor only while it is still
                // true.
                owner.autoRefresh = true;
                
                if (owner.searchView != null)
                {
                    CharSequence textKey = owner.searchView.getQuery();
                    // The unfiltered result reaches the adapter only while the search box is
                    // empty. With a query typed, or with no search view, the cursor is closed
                    // instead.
                    if (TextUtils.isEmpty(textKey))
                    {
                        // A null or empty result posts message 4 but still goes on to swap the
                        // adapter's cursor.
                        if (cursor == null || cursor.getCount() == 0)
                        {
                            owner.mHandler.sendEmptyMessage(4);
                        }
                        ListAdapter ca = owner.getListAdapter();

                        if (ca instanceof ConversationListAdapter)
                        {
                            ConversationListAdapter cla = (ConversationListAdapter)ca;
                            // The filter text is cleared before the cursor is changed, so rows are
                            // not drawn against the old query.
                            cla.clearFilterText();
                            cla.changeCursor(cursor);
                            owner.autoRefresh = false;
                        }
                    }
                }
                
                if (owner.autoRefresh && cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                
                break;

            case 3:
                
                Resources res = owner.getResources();
                // A resource boolean turns the unread reminder loading on or off.
                boolean remainder = res.getBoolean(R.bool.unread_messages_reminder);
                
                if (remainder)
                {
                    // At most one loader thread is started, because loadThread is never reset
                    // here. While it exists, later results are closed, and the first cursor passes
                    // to the runnable, not closed here.
                    if (owner.loadThread == null)
                    {
                        owner.loadThread = new Thread(new UnreadReminderRunnable(this, cursor));
                        owner.loadThread.start();
                    }
                    else if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                else if (cursor != null)
                {
                    cursor.close();
                }
                
                break;
                
            default:
                // Every other token closes its cursor unused.
                if (cursor != null)
                {
                    cursor.close();
                }                
                break;
        }
    }
}
