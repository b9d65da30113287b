/*
 * Builds a shorter menu with only the replace (40) and remove (41) entries, handled by
 * mAttachmentMenuClickListener. Unlike AttachmentEditorContextMenuCreator, it adds no view entry
 * and records no focused page, media type or menu on the activity.
 */
package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

class MessageContextMenuCreator
    implements android.view.View.OnCreateContextMenuListener
{

    MessageContextMenuCreator(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        contextmenu.setHeaderTitle(com.teltario.message.R.string.message_options);
        contextmenu.add(0, 40, 0, com.teltario.message.R.string.replace).setOnMenuItemClickListener(activity.mAttachmentMenuClickListener);
        contextmenu.add(0, 41, 0, com.teltario.message.R.string.remove).setOnMenuItemClickListener(activity.mAttachmentMenuClickListener);
    }

    final ComposeMessageActivity activity;
}
