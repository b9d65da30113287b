package com.android.mms.ui;

/**
 * Told that a row of a TextTemplatesTouchListView was dragged from one position to another.
 */
interface DropCallback {
    void drop(int from, int to);
}
