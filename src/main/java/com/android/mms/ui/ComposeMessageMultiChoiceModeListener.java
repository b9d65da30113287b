/*
 * Drives the list's multi-choice action mode. It shows a custom action bar with a count of checked
 * items, puts the list into multiple choice with itself as item-click handler, and shows an
 * all-selection checkable view that checks or unchecks every row. Each checked change updates the
 * label, looks up the row's MessageItem through the adapter's cursor, passes it to
 * updateSelectedItemMap, and syncs the all-selection box. onDestroyActionMode undoes these list
 * changes and restores the saved click listener. The count, enabled-count, selection-mode and
 * item-map hooks are meant for subclasses to override.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.R;

import java.util.HashSet;

class ComposeMessageMultiChoiceModeListener implements
        View.OnClickListener, AbsListView.MultiChoiceModeListener,
        AdapterView.OnItemClickListener {
    protected MessageListAdapter mMessageListAdapter;
    protected ListView mListView;
    protected Activity mActivity;
    protected ActionMode mActionMode;
    protected View mMultipleSelectionActionBarView;
    protected CheckableRelativeLayout mAllSelectionCheckableRelativeLayout;
    protected int mAllSelectionCheckableRelativeLayoutId;
    protected TextView mSelectedConvCount;
    protected ActionModeChangedListener mChangedListener;
    /**
     * Holds the list's earlier click listener from prepare until destroy, when it is put back.
     */
    protected AdapterView.OnItemClickListener mSavedOnItemClickListener;

    /**
     * Callbacks into the screen. The two onActionItemClicked forms serve the forward subclass,
     * which passes one set, and the delete subclass, which passes locked and unlocked sets.
     */
    interface ActionModeChangedListener {
        public void onCreateActionMode(
                ComposeMessageMultiChoiceModeListener listener, Menu menu);

        public void onPrepareActionMode();

        public boolean onActionItemClicked(ActionMode mode, MenuItem item,
                HashSet<MessageItem> selectedMessageItems);

        public boolean onActionItemClicked(ActionMode mode, MenuItem item,
                HashSet<MessageItem> selectedLockMessageItems,
                HashSet<MessageItem> selectedUnlockMessageItems);

        public void onDestroyActionMode();
    }

    public ComposeMessageMultiChoiceModeListener(Activity activity,
            ListView listView, MessageListAdapter messageListAdapter,
            int allSelectionCheckableRelativeLayoutId,
            ActionModeChangedListener actionModeChangedListener) {
        mActivity = activity;
        mListView = listView;
        mMessageListAdapter = messageListAdapter;
        mAllSelectionCheckableRelativeLayoutId = allSelectionCheckableRelativeLayoutId;
        // findViewById may return null, so every later use of this view is guarded by a null
        // check.
        mAllSelectionCheckableRelativeLayout = (CheckableRelativeLayout) activity
                .findViewById(allSelectionCheckableRelativeLayoutId);
        mChangedListener = actionModeChangedListener;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // After the first inflate this returns the cached view, so create and prepare share one
        // action bar view.
        mMultipleSelectionActionBarView = getActionBarView(mode);
        mSelectedConvCount = (TextView) mMultipleSelectionActionBarView
                .findViewById(R.id.selected_conv_count);
        if (MmsConfig.isDarkModeEnabled(mActivity)) {
            mSelectedConvCount.setTextColor(mActivity.getResources().getColor(
                    R.color.dark_dialog_content));
        }
        if (mChangedListener != null) {
            mChangedListener.onCreateActionMode(this, menu);
        }
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        mMultipleSelectionActionBarView = getActionBarView(mode);

        mSelectedConvCount = (TextView) mMultipleSelectionActionBarView
                .findViewById(R.id.selected_conv_count);
        if (MmsConfig.isDarkModeEnabled(mActivity)) {
            mSelectedConvCount.setTextColor(mActivity.getResources().getColor(
                    R.color.dark_dialog_content));
        }
        // The label starts from the current count, which each subclass decides how to compute.
        mSelectedConvCount.setText(Integer.toString(getCheckedItemCount()));

        mActionMode = mode;
        // The existing listener is saved before this object replaces it, which lets destroy
        // restore it.
        mSavedOnItemClickListener = mListView.getOnItemClickListener();
        mListView.setOnItemClickListener(this);
        // Don't allow users to enter the conversation in the selection mode via long-pressing
        mListView.setLongClickable(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setMultipleSelectionMode();

        if (mAllSelectionCheckableRelativeLayout != null) {
            mAllSelectionCheckableRelativeLayout.setChecked(false);
            mAllSelectionCheckableRelativeLayout.setOnClickListener(this);
            // The mode is stored as a tag so that onClick can pass it on to
            // onItemCheckedStateChanged.
            mAllSelectionCheckableRelativeLayout.setTag(mode);
            mAllSelectionCheckableRelativeLayout.setVisibility(View.VISIBLE);
        }
        if (mChangedListener != null) {
            mChangedListener.onPrepareActionMode();
        }

        return true;
    }

    /**
     * Inflates the layout and attaches it to the mode only while no view is cached. Once a view is
     * cached, it is returned without being attached again.
     */
    protected View getActionBarView(ActionMode mode) {
        View actionBarView;
        if (mMultipleSelectionActionBarView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            ViewGroup tmpActionBarView = (ViewGroup) inflater.inflate(
                    R.layout.multiple_selection_actionbar, null);
            mode.setCustomView(tmpActionBarView);
            actionBarView = tmpActionBarView;
        } else {
            actionBarView = mMultipleSelectionActionBarView;
        }
        return actionBarView;
    }

    protected void setMultipleSelectionMode() {
        if (mMessageListAdapter != null) {
            mMessageListAdapter
                    .startMultipleSelectionMode(MessageListAdapter.MULTIPLE_SELECTION_MODE);
            mMessageListAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
    }

    /**
     * In multiple choice mode the list has already toggled the row when this runs, so
     * isItemChecked reports the new state.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        onItemCheckedStateChanged(mActionMode, position, id,
                ((ListView) parent).isItemChecked(position));
    }

    // View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == mAllSelectionCheckableRelativeLayoutId) {
            CheckableRelativeLayout checkableRelativeLayout = (CheckableRelativeLayout) v;
            // The view is toggled before it is read, so checked holds the state the user just
            // asked for.
            checkableRelativeLayout.toggle();
            boolean checked = checkableRelativeLayout.isChecked();
            int listCount = mListView.getCount();

            // Checking selects every row. Unchecking clears rows only when all enabled rows were
            // already checked. For example, with 2 of 4 rows checked, unticking the box changes no
            // rows.
            if (checked || getEnableClickItemCount() == getCheckedItemCount()) {
                for (int i = 0; i < listCount; i++) {
                    // Only rows whose state actually changes produce a callback, which keeps
                    // counters such as the forward subclass's from counting a row twice.
                    if (mListView.isItemChecked(i) != checked) {
                        mListView.setItemChecked(i, checked);
                        ActionMode actionMode = (ActionMode) checkableRelativeLayout.getTag();
                        onItemCheckedStateChanged(actionMode, i,
                                mListView.getItemIdAtPosition(i), checked);
                    }
                }
            }
        }
    }

    // AbsListView.MultiChoiceModeListener
    public void onItemCheckedStateChanged(ActionMode mode, int position,
            long id, boolean checked) {
        // In the base class this count comes from the list, which has already applied the change
        // before this method is called.
        int checkedItemCount = getCheckedItemCount();
        mSelectedConvCount.setText(Integer.toString(checkedItemCount));
        if (mMessageListAdapter != null) {
            Cursor cursor = mMessageListAdapter.getCursor();
            // The position is used directly as the cursor row, before the type and id are read.
            cursor.moveToPosition(position);
            String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
            long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
            Long msgItemKey = MessageItem.getMessageKey(type, msgId);
            MessageItem msgItem = mMessageListAdapter.getCachedMessageItem(
                    type, msgId, cursor);
            updateSelectedItemMap(checked, msgItem, msgItemKey);
        }
        if (mAllSelectionCheckableRelativeLayout != null) {
            // The box is ticked only when the enabled count equals the checked count, for example
            // 6 of 6 rows. Any other count unticks it.
            if (getEnableClickItemCount() == checkedItemCount) {
                mAllSelectionCheckableRelativeLayout.setChecked(true);
            } else {
                mAllSelectionCheckableRelativeLayout.setChecked(false);
            }
        }
    }

    protected int getEnableClickItemCount() {
        return mListView.getCount();
    }

    protected int getCheckedItemCount() {
        return mListView.getCheckedItemCount();
    }

    /**
     * Does nothing in this class. The subclasses record or drop the item here, keyed by its
     * message key.
     */
    protected void updateSelectedItemMap(boolean checked, MessageItem msgItem,
            Long msgItemKey) {

    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    /**
     * Clears the choices before turning multiple choice off, then restores the click listener and
     * long-press. It ends the adapter's selection mode and redraws the list, hides the
     * all-selection view, and notifies the screen last.
     */
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        mListView.clearChoices();
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setOnItemClickListener(mSavedOnItemClickListener);
        mSavedOnItemClickListener = null;
        mListView.setLongClickable(true);
        if (mMessageListAdapter != null) {
            mMessageListAdapter.finishMultipleSelectionMode();
            mMessageListAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
        if (mAllSelectionCheckableRelativeLayout != null) {
            mAllSelectionCheckableRelativeLayout.setOnClickListener(null);
            mAllSelectionCheckableRelativeLayout.setVisibility(View.GONE);
        }

        if (mChangedListener != null) {
            mChangedListener.onDestroyActionMode();
        }
    }
}
