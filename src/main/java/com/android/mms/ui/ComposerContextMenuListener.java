package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

import com.teltario.message.R;

/**
 * Media menu of the MMS composer with view (39), replace (40) and remove (41). Page and media
 * type are captured when the menu opens, so the click acts on that item.
 */
class ComposerContextMenuListener implements View.OnCreateContextMenuListener {
    final ComposeMessageActivity activity;

    ComposerContextMenuListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        activity.focusSlideIndex = activity.composerLayout.getFocusedPageIndex();
        activity.selectedMediaType = activity.composerLayout.getFocusedMediaType();
        ReplaceContextMenuListener listener = new ReplaceContextMenuListener(activity);
        menu.setHeaderTitle(R.string.message_options);
        menu.add(0, 40, 0, R.string.replace).setOnMenuItemClickListener(listener);
        menu.add(0, 41, 0, R.string.remove).setOnMenuItemClickListener(listener);
        menu.add(0, 39, 0, R.string.view).setOnMenuItemClickListener(listener);
    }
}
