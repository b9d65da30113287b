/*
 * Runs the multi-choice action mode used for deletion. Every checked message is sorted into a
 * locked or an unlocked map according to its isLocked value, and an action item click hands both
 * groups to the ActionModeChangedListener as separate sets. Both maps exist only from
 * onPrepareActionMode until onDestroyActionMode, and the null checks make updates outside that
 * window do nothing. Counting, the action bar and list handling are inherited from the base
 * listener.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;

public class ComposeMessageMultiChoiceModeDeleteListener extends
        ComposeMessageMultiChoiceModeListener {
    /**
     * Keyed by MessageItem.getMessageKey, so checking the same message twice replaces its entry
     * instead of adding a second one.
     */
    private HashMap<Long, MessageItem> mSelectedLockMessageItemMap;
    private HashMap<Long, MessageItem> mSelectedUnlockMessageItemMap;

    public ComposeMessageMultiChoiceModeDeleteListener(Activity activity,
            ListView listView, MessageListAdapter messageListAdapter,
            int allSelectionCheckableRelativeLayoutId,
            ActionModeChangedListener actionModeChangedListener) {
        super(activity, listView, messageListAdapter,
                allSelectionCheckableRelativeLayoutId,
                actionModeChangedListener);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        // Every prepare starts both maps empty, replacing whatever was collected before.
        mSelectedLockMessageItemMap = new HashMap<Long, MessageItem>();
        mSelectedUnlockMessageItemMap = new HashMap<Long, MessageItem>();
        return true;
    }

    @Override
    protected void updateSelectedItemMap(boolean checked, MessageItem msgItem, Long msgItemKey) {
        //if checked then put MessageItem to the Map, else remove it from the Map
        if (checked) {
            // The item's locked state at call time picks the map, and unchecking removes from the
            // map chosen by that same current state.
            if (msgItem.isLocked()) {
                if (mSelectedLockMessageItemMap != null) {
                    mSelectedLockMessageItemMap.put(msgItemKey, msgItem);
                }
            } else {
                if (mSelectedUnlockMessageItemMap != null) {
                    mSelectedUnlockMessageItemMap.put(msgItemKey, msgItem);
                }
            }
        } else {
            if (msgItem.isLocked()) {
                if (mSelectedLockMessageItemMap != null) {
                    mSelectedLockMessageItemMap.remove(msgItemKey);
                }
            } else {
                if (mSelectedUnlockMessageItemMap != null) {
                    mSelectedUnlockMessageItemMap.remove(msgItemKey);
                }
            }
        }
    }

    /**
     * Returns a new set built from the map values, or an empty set when the map is null, so
     * callers never receive null.
     */
    HashSet<MessageItem> getSelectedLockMessageItems() {
        return mSelectedLockMessageItemMap == null ? new HashSet<MessageItem>()
                : new HashSet<MessageItem>(mSelectedLockMessageItemMap
                        .values());
    }

    HashSet<MessageItem> getSelectedUnlockMessageItems() {
        return mSelectedUnlockMessageItemMap == null ? new HashSet<MessageItem>()
                : new HashSet<MessageItem>(mSelectedUnlockMessageItemMap
                        .values());
    }

    /**
     * Gathers both sets and returns the listener's verdict. Without a listener it returns false
     * and does nothing.
     */
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean actionItemClickResult = false;
        if (mChangedListener != null) {
            HashSet<MessageItem> selectedLockMessageItems = getSelectedLockMessageItems();
            HashSet<MessageItem> selectedUnlockMessageItems = getSelectedUnlockMessageItems();
            actionItemClickResult = mChangedListener.onActionItemClicked(mode, item, selectedLockMessageItems, selectedUnlockMessageItems);
        }
        return actionItemClickResult;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Dropping the maps before the base teardown runs means any later update is ignored and
        // both getters return empty sets.
        mSelectedLockMessageItemMap = null;
        mSelectedUnlockMessageItemMap = null;
        super.onDestroyActionMode(mode);
    }

}
