/*
 * Callback for action-mode menu items that receives the ids currently checked in a
 * multi-selection.
 */
package com.android.mms.ui;

import android.view.ActionMode;
import android.view.MenuItem;

import java.util.HashSet;

public interface MultiSelectListener {
    public boolean onActionItemSelected(ActionMode mode, MenuItem item, HashSet<Long> checkedSet);
}
