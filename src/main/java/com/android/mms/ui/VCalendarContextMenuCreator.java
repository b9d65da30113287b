/*
 * Builds the context menu for a vCalendar attachment, with replace (id 40) and remove (id 41)
 * items, both sent to the fragment's attachmentMenuClick listener. Unlike the media menu, it
 * records no page or media type, so those fragment fields keep their earlier values.
 */
package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

import com.teltario.message.R;

class VCalendarContextMenuCreator implements View.OnCreateContextMenuListener {
    final ComposeMessageFragment composeFragment;

    VCalendarContextMenuCreator(ComposeMessageFragment composeMessageFragment) {
        this.composeFragment = composeMessageFragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        contextMenu.setHeaderTitle(R.string.message_options);
        contextMenu.add(0, 40, 0, R.string.replace).setOnMenuItemClickListener(this.composeFragment.attachmentMenuClick);
        contextMenu.add(0, 41, 0, R.string.remove).setOnMenuItemClickListener(this.composeFragment.attachmentMenuClick);
    }
}
