/*
 * Shows draft conversations in a full-screen activity built on ConversationList. onCreate reads
 * the group type from the launching intent, and isPrivateMode() derives private mode from it, so
 * that field must be set before any code asks for the mode. startAsyncQuery limits the thread
 * query with an id filter from BusyStateManager. A delete can start from a row's context menu (one
 * thread) or from the multi-select action mode (the checked threads). Both paths show a confirm
 * dialog with this activity as the IdCollectionCallback, and onIdsSelected then passes the ids to
 * MessageUtils.deleteThreads and refreshes the list.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.IdCollectionCallback;
import com.android.mms.util.MmsDialogs;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.Collection;
import java.util.HashSet;

public class ConversationDraftList extends ConversationList
        implements IdCollectionCallback {

    @Override
    protected View createCustomActionBarView() {
        // Inflating with the action bar's themed context gives the custom view the action bar's
        // styling; the null root leaves the view unattached, for the caller to place.
        return View.inflate(mActionBar.getThemedContext(),
                R.layout.conversation_list_actionbar, null);
    }

    @Override
    protected boolean isPrivateMode() {
        // Only the private group resource counts as private, so the default group_type_all_L and
        // any other id give false.
        return mGroupTypeResId == R.string.group_type_private;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(R.string.draft_list_activity_title);
        // Long presses on list rows now reach onCreateContextMenu below, which builds the
        // delete-draft item.
        getListView().setOnCreateContextMenuListener(this);

        Intent intent = getIntent();
        // With no extra in the intent, the activity falls back to the "all" group, so
        // isPrivateMode() returns false.
        mGroupTypeResId = intent.getIntExtra("group_id_idx", R.string.group_type_all_L);
        mGroupType.setText(getResources().getString(mGroupTypeResId));
        ConversationListAdapter listAdapter = (ConversationListAdapter) getListAdapter();
        // This must run after mGroupTypeResId is set, because isPrivateMode() reads it.
        listAdapter.setSelectMode(isPrivateMode());
        MmsLog.debug("ConversationList", "mGroupTypeResId = " + mGroupTypeResId);
        // The notification row inherited from the conversation list layout is hidden here.
        findViewById(R.id.conversation_list_notification_item_root).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void openConversation(long thread_id) {
        // Passing isPrivateMode() opens the compose screen in the same mode as this list;
        // launch_source records this list as the caller.
        startActivity(ComposeMessageActivity.createIntent(this, thread_id, isPrivateMode()).putExtra("launch_source", "ConversationDraftList"));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item id 0 is the delete-draft item that onCreateContextMenu adds.
            case 0: {
                Intent intent = item.getIntent();
                // Long.MIN_VALUE is the sentinel for "no thread id in the intent", and that case
                // shows no dialog but still counts as handled.
                Long threadId = intent.getLongExtra(
                        "com.android.mms.ui.ConversationDraftList.DATA_NAME_THREAD_ID", Long.MIN_VALUE);
                if (threadId != Long.MIN_VALUE) {
                    MmsDialogs.showConfirmForId(this,
                            getResources().getString(R.string.confirm_delete_message), this,
                            threadId);
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conversation_draft_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete_drafts: {
                startMultiSelect();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onActionItemSelected(ActionMode mode, MenuItem item,
            HashSet<Long> checkedThreadIds) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.delete: {
                // When nothing is checked, no dialog appears, but the item still counts as
                // handled.
                int size = checkedThreadIds.size();
                if (size > 0) {
                    // size is both the plural quantity and the format argument, so with 3 checked
                    // threads the plural form for 3 is chosen and "3" is filled in.
                    String message = getResources().getQuantityString(
                            R.plurals.asus_confirm_delete_multiple_messages, size, size);
                    MmsDialogs.showConfirmForIds(this, message, this, checkedThreadIds);
                }
                break;
            }
            default:
                result = super.onActionItemSelected(mode, item, checkedThreadIds);
                break;

        }
        return result;
    }

    @Override
    public void onIdsSelected(Collection<Long> ids) {
        // The threads are deleted in the list's current mode; onContentChanged then refreshes the
        // adapter, and any open multi-select action mode is closed.
        MessageUtils.deleteThreads(ids, this, isPrivateMode());
        mListAdapter.onContentChanged();
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    protected void startAsyncQuery() {
        try {
            // The list's empty view shows a loading message until the query returns.
            TextView footerViewGroupTypeView = (TextView) getListView().getEmptyView();
            footerViewGroupTypeView.setText(R.string.loading_conversations);
            String whereFilter = BusyStateManager.getInstance().buildIdFilter("_id", isPrivateMode());
            // An empty filter is replaced by the literal condition "0", which is false in SQL, so
            // the query matches no thread instead of running with no filter.
            if (TextUtils.isEmpty(whereFilter)) {
                whereFilter = "0";
            }
            Conversation.startQuery(mQueryHandler, 1701, whereFilter,
                    isPrivateMode());
        } catch (SQLiteException e) {
            // If the query cannot be started, the error goes to SqliteWrapper and the activity
            // closes.
            SqliteWrapper.checkSQLiteException(this, e);
            finish();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof CursorAdapter) {
            Cursor c = ((CursorAdapter) adapter).getCursor();
            // A position of -1 means the cursor is not on a row, so no header or item is added;
            // otherwise the current row is read.
            if (c != null && c.getPosition() >= 0) {
                Conversation conv = Conversation.fromCursor(this, c, isPrivateMode());
                menu.setHeaderTitle(conv.getRecipients().formatNames(",", isPrivateMode()));
                // The delete item, and the thread id it carries, are added only while
                // mPrivateModeActive is set.
                if (mPrivateModeActive) {
                    MenuItem item = menu.add(0, 0, 0, R.string.asus_menu_delete_draft);
                    Intent intent = new Intent();
                    // The thread id travels in the item's intent, under the same key that
                    // onContextItemSelected reads back.
                    intent.putExtra("com.android.mms.ui.ConversationDraftList.DATA_NAME_THREAD_ID",
                            conv.getThreadId());
                    item.setIntent(intent);
                }
            }
        }
    }
}
