/*
 * Builds the context menu for a media item in the composer. Before adding items, it records the
 * focused page index and media type in the fragment's contextMenuPage and anchorIndex.
 * MediaMenuItemListener reads those fields to decide what to act on.
 */
package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

import com.teltario.message.R;

class MediaContextMenuCreator implements View.OnCreateContextMenuListener {
    final ComposeMessageFragment composeFragment;

    MediaContextMenuCreator(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        this.composeFragment.contextMenuPage = this.composeFragment.composerLayout.getFocusedPageIndex();
        this.composeFragment.anchorIndex = this.composeFragment.composerLayout.getFocusedMediaType();
        // Item ids 40, 41 and 39 are the replace, remove and view entries. All three go to the
        // fragment's messageMenuClick listener, which tells them apart by id.
        contextMenu.setHeaderTitle(R.string.message_options);
        contextMenu.add(0, 40, 0, R.string.replace).setOnMenuItemClickListener(this.composeFragment.messageMenuClick);
        contextMenu.add(0, 41, 0, R.string.remove).setOnMenuItemClickListener(this.composeFragment.messageMenuClick);
        contextMenu.add(0, 39, 0, R.string.view).setOnMenuItemClickListener(this.composeFragment.messageMenuClick);
    }
}
