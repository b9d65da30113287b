/*
 * Runs the multi-choice action mode used for forwarding, in which MMS rows do not count. It keeps
 * its own counter of checked non-MMS items and counts MMS rows by scanning the type column of the
 * adapter's cursor. "All selected" means the counter equals the list row count minus that MMS
 * count. Checked non-MMS items are kept in a map from prepare until destroy and passed to the
 * listener as one set. The adapter is switched into its forward selection mode.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;

public class ComposeMessageMultiChoiceModeForwardListener extends
        ComposeMessageMultiChoiceModeListener {
    /**
     * Keyed by the message key, so it holds at most one entry per message. It stays null outside
     * the action mode.
     */
    private HashMap<Long, MessageItem> mSelectedMessageItemMap;
    /**
     * Recomputed from the adapter's cursor whenever the selectable count is needed.
     */
    private int mMmsNumber = 0;
    // Own count of checked items, since MMS items are not selectable here
    private int mCheckedItemCount = 0;

    public ComposeMessageMultiChoiceModeForwardListener(Activity activity,
            ListView listView, MessageListAdapter messageListAdapter,
            int allSelectionCheckableRelativeLayoutId,
            ActionModeChangedListener actionModeChangedListener) {
        super(activity, listView, messageListAdapter,
                allSelectionCheckableRelativeLayoutId,
                actionModeChangedListener);
        mCheckedItemCount = 0;
        // This count is only a starting value: getEnableClickItemCount rescans the cursor and
        // overwrites it every time it is called.
        mMmsNumber = getMmsCount();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        mSelectedMessageItemMap = new HashMap<Long, MessageItem>();
        return true;
    }

    @Override
    protected void setMultipleSelectionMode() {
        // Uses the forward mode constant in place of the base class's mode. The adapter is
        // notified and the list invalidated so that rows redraw in that mode.
        if (mMessageListAdapter != null) {
            mMessageListAdapter.startMultipleSelectionMode(MessageListAdapter.MULTIPLE_SELECTION_FORWARD_MODE);
            mMessageListAdapter.notifyDataSetChanged();
            mListView.invalidate();
        }
    }

    @Override
    protected void updateSelectedItemMap(boolean checked, MessageItem msgItem, Long msgItemKey) {
        //if checked then put MessageItem to the Map, else remove it from the Map
        if (checked) {
            if (mSelectedMessageItemMap != null) {
                mSelectedMessageItemMap.put(msgItemKey, msgItem);
            }
        } else {
            if (mSelectedMessageItemMap != null) {
                mSelectedMessageItemMap.remove(msgItemKey);
            }
        }
    }

    HashSet<MessageItem> getSelectedMessageItems() {
        return mSelectedMessageItemMap == null ? new HashSet<MessageItem>()
                : new HashSet<MessageItem>(mSelectedMessageItemMap.values());
    }

    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        Long msgItemKey = null;
        MessageItem msgItem = null;
        if (mMessageListAdapter != null) {
            Cursor cursor = mMessageListAdapter.getCursor();
            // The list position is used directly as the cursor row, before the type and id are
            // read.
            cursor.moveToPosition(position);
            String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
            long msgId = cursor.getLong(MessageListAdapter.COLUMN_ID);
            msgItemKey = MessageItem.getMessageKey(type, msgId);
            msgItem = mMessageListAdapter.getCachedMessageItem(type, msgId, cursor);
        }

        // MMS items are not counted in forward mode
        if (msgItem == null || msgItem.isMms()) {
            return;
        }

        // The counter follows check and uncheck events one by one. For example, checking two SMS
        // rows and then unchecking one leaves it at 1.
        if (checked) {
            mCheckedItemCount++;
        } else {
            mCheckedItemCount--;
        }
        int checkedCount = getCheckedItemCount();
        mSelectedConvCount.setText(Integer.toString(checkedCount));
        if (mMessageListAdapter != null) {
            updateSelectedItemMap(checked, msgItem, msgItemKey);
        }
        
        if (mAllSelectionCheckableRelativeLayout != null) {
            // For example, 5 rows of which 2 are MMS give an enabled count of 3, so the box ticks
            // once 3 non-MMS rows are checked.
            if (getEnableClickItemCount() == checkedCount) {
                mAllSelectionCheckableRelativeLayout.setChecked(true);
            } else {
                mAllSelectionCheckableRelativeLayout.setChecked(false);
            }
        }
    }

    @Override
    protected int getEnableClickItemCount() {
       // Rescans the whole cursor on every call, and this runs on every non-MMS checked change.
       mMmsNumber = getMmsCount();
       return mListView.getCount() - mMmsNumber;
    }

    @Override
    protected int getCheckedItemCount() {
        return mCheckedItemCount;
    }

    /**
     * Walks the adapter's shared cursor from first to last row and counts types equal to "mms",
     * ignoring case. A missing adapter, a null cursor or an empty cursor gives 0. The cursor is
     * left moved, so callers reposition it before reading.
     */
    public int getMmsCount() {
        int mmsCount = 0;
        if (mMessageListAdapter != null) {
            Cursor cursor = mMessageListAdapter.getCursor();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String type = cursor.getString(MessageListAdapter.COLUMN_MSG_TYPE);
                        if (type.equalsIgnoreCase("mms")) {
                            mmsCount += 1;
                        }
                    } while (cursor.moveToNext());
                }
            }
        }
        return mmsCount;
    }

    /**
     * The selected set goes to the one-set form of the listener callback, and the method returns
     * false when no listener is set.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean actionItemClickResult = false;
        if (mChangedListener != null) {
            HashSet<MessageItem> selectedMessageItems = getSelectedMessageItems();
            actionItemClickResult = mChangedListener.onActionItemClicked(mode,
                    item, selectedMessageItems);
        }
        return actionItemClickResult;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Nulling the map before the base teardown makes later updates no-ops and makes
        // getSelectedMessageItems return an empty set.
        mSelectedMessageItemMap = null;
        super.onDestroyActionMode(mode);
    }
}
