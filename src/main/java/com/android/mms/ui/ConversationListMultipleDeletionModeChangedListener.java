/*
 * Callback for a conversation list action mode, given the clicked menu item and the selected
 * thread ids.
 */
package com.android.mms.ui;

import android.view.ActionMode;
import android.view.MenuItem;

import java.util.HashSet;

public interface ConversationListMultipleDeletionModeChangedListener {
	boolean onActionItemClicked(
		ActionMode mode, MenuItem item, HashSet<Long> deletedThreadIds);
}
