/*
 * Provides the fragment version of the draft list for the two-pane host. It follows the draft
 * activity's flow: context-menu delete of one thread, action-mode delete of the checked threads,
 * and a confirm dialog that calls back onIdsSelected. Unlike the activity, it always offers the
 * context delete, deletes with private mode off, and keeps running when the query fails. After a
 * delete, if the deleted ids include the adapter's selected conversation, it asks a
 * ConversationListPad2 host to refresh its list.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.mms.data.Conversation;
import com.android.mms.util.BusyStateManager;
import com.android.mms.util.IdCollectionCallback;
import com.android.mms.util.MmsDialogs;
import com.teltario.message.R;

import java.util.Collection;
import java.util.HashSet;

public class ConversationDraftListFragment extends ConversationListFragment implements
        IdCollectionCallback {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long presses on rows are routed to onCreateContextMenu below.
        getListView().setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no options items; the delete-drafts action comes from the hosting
        // ConversationDraftListPad, which calls startActionMode2 here.
        setHasOptionsMenu(false);
    }

    @Override
    public boolean onActionItemSelected(ActionMode mode, MenuItem item,
            HashSet<Long> checkedThreadIds) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.delete: {
                int size = checkedThreadIds.size();
                if (size > 0) {
                    String message = getResources().getQuantityString(
                            R.plurals.asus_confirm_delete_multiple_messages, size, size);

                    // A detached fragment has no activity, so no dialog is shown, yet the item
                    // still counts as handled.
                    Activity activity = getActivity();
                    if (activity != null) {
                        MmsDialogs.showConfirmForIds(activity, message, this, checkedThreadIds);
                    }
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
        Activity activity = getActivity();
        // Private mode is passed as false whatever isPrivateMode() returns.
        MessageUtils.deleteThreads(ids, activity, false);

        // refresh the hosting pad when the selected conversation was deleted
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof ConversationListAdapter) {
            ConversationListAdapter selectedAdapter = (ConversationListAdapter) (adapter);
            // Only when the selected conversation was among the deleted ids does the host refresh,
            // and only if the host is a ConversationListPad2.
            if (ids.contains(selectedAdapter.getSelectedId())) {
                if (activity instanceof ConversationListPad2) {
                    ((ConversationListPad2) activity).refreshConversationList();
                }
            }
        }

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    protected void startAsyncQuery() {
        try {
            TextView footerViewGroupTypeView = (TextView) getListView().getEmptyView();
            footerViewGroupTypeView.setText(R.string.loading_conversations);
            String whereFilter = BusyStateManager.getInstance().buildIdFilter("_id", isPrivateMode());
            // An empty filter becomes "0", a false SQL condition that matches no rows.
            if (TextUtils.isEmpty(whereFilter)) {
                whereFilter = "0";
            }
            Conversation.startQuery(queryHandler, 1701, whereFilter,
                    isPrivateMode());
        } catch (SQLiteException e) {
            // Unlike the activity version, the fragment stays open after the exception is
            // reported.
            SqliteWrapper.checkSQLiteException(getActivity(), e);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                Intent intent = item.getIntent();
                // This key differs from the activity's key, so this fragment reads only ids that
                // its own onCreateContextMenu stored.
                Long threadId = intent.getLongExtra(
                        "com.android.mms.ui.ConversationDraftListFragment.DATA_NAME_THREAD_ID",
                        Long.MIN_VALUE);
                if (threadId != Long.MIN_VALUE) {
                    String message = getResources()
                            .getString(R.string.confirm_delete_message);
                    Activity activity = getActivity();
                    if (activity != null) {
                        MmsDialogs.showConfirmForId(activity, message, this, threadId);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof CursorAdapter) {
            Cursor c = ((CursorAdapter) adapter).getCursor();
            if (c != null && c.getPosition() >= 0) {
                Conversation conv = Conversation.fromCursor(getActivity(), c, isPrivateMode());
                menu.setHeaderTitle(conv.getRecipients().formatNames(",", isPrivateMode()));
                // The delete item is added for every row the cursor is on, with no check of
                // private mode.
                MenuItem item = menu.add(0, 0, 0, R.string.asus_menu_delete_draft);
                Intent intent = new Intent();
                intent.putExtra("com.android.mms.ui.ConversationDraftListFragment.DATA_NAME_THREAD_ID",
                        conv.getThreadId());
                item.setIntent(intent);
            }
        }
    }
}
