/*
 * Declares the two callbacks an action-mode owner implements: preparing a mode's menu and tearing
 * the mode down.
 */
package com.android.mms.ui;

import android.view.ActionMode;
import android.view.Menu;

public interface ActionModeCallback {
    void destroyActionMode(ActionMode mode);

    void prepareActionMode(ActionMode mode, Menu menu);
}
