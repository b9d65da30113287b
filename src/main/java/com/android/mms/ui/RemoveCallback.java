package com.android.mms.ui;

/**
 * Told that a row of a TextTemplatesTouchListView was dragged sideways off the list.
 */
interface RemoveCallback {
    void remove(int which);
}
