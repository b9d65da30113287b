/*
 * Collects the message items checked during a multi-choice action mode and passes them to a change
 * listener when a menu action is clicked. The selection map exists only between
 * onPrepareActionMode, which creates it, and onDestroyActionMode, which drops it.
 * updateSelectedItemMap adds or removes entries keyed by msgItemKey. getSelectedMessageItems turns
 * the map's values into a new set for the listener.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.HashMap;
import java.util.HashSet;

public class ComposeMessageMultiChoiceModePrivateListener extends ComposeMessageMultiChoiceModeDeleteListener {
	
	private HashMap<Long, MessageItem> mSelectedMessageItemMap;
	
	public ComposeMessageMultiChoiceModePrivateListener(
			Activity activity, 
			ListView lv, 
			MessageListAdapter adapter, 
			int allSelectionCheckableRelativeLayoutId,
			ComposeMessageMultiChoiceModeListener.ActionModeChangedListener actionModeChangedListener) {
		
		super(
			activity, 
			lv, 
			adapter, 
			allSelectionCheckableRelativeLayoutId,
			actionModeChangedListener);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		if (mChangedListener != null) {			
			// The listener receives a separate set, so changing it leaves the selection map
			// untouched.
			HashSet<MessageItem> selected = getSelectedMessageItems();
			handled = mChangedListener.onActionItemClicked(
					mode, item, selected);
		}
		
		// Stays false when no listener is set, so the click is reported as unhandled.
		return handled;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);
		// Each prepare call replaces the map, discarding anything selected before it.
		mSelectedMessageItemMap = new HashMap<Long, MessageItem>();
		return true; 
	}

	@Override
	protected void updateSelectedItemMap(boolean checked, MessageItem msgItem, Long msgItemKey) {
		// While the map is null, before prepare or after destroy, check changes are silently
		// ignored.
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
	
	/**
	 * Returns an empty set rather than null when no action mode is active.
	 */
	HashSet<MessageItem> getSelectedMessageItems() {
		return mSelectedMessageItemMap == null ? new HashSet<MessageItem>() :
			new HashSet<MessageItem>(mSelectedMessageItemMap.values());
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mSelectedMessageItemMap = null;
		super.onDestroyActionMode(mode);
	}
}
