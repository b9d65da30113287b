/*
 * Builds the long-press menu for the attachment editor. Before building it, the code copies the
 * editor's focused page and media type into the activity, so the handler that runs for the chosen
 * item can act on that attachment. All three entries share the activity's
 * mAttachmentMenuClickListener.
 */
package com.android.mms.ui;

import android.view.ContextMenu;
import android.view.View;

class AttachmentEditorContextMenuCreator
    implements android.view.View.OnCreateContextMenuListener
{

    AttachmentEditorContextMenuCreator(ComposeMessageActivity composemessageactivity)
    {
        activity = composemessageactivity;
    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        // These fields are captured before the menu opens, and ContextMenuItemClickListener logs
        // these same two fields when an item is clicked.
        activity.focusSlideIndex = activity.mAttachmentEditor.getFocusedPage();
        activity.selectedMediaType = activity.mAttachmentEditor.getFocusedType();
        activity.mContextMenu = contextmenu;
        contextmenu.setHeaderTitle(com.teltario.message.R.string.message_options);
        // Ids 40 and 41 are the replace and remove cases in ContextMenuItemClickListener; id 39
        // falls to its default case there.
        contextmenu.add(0, 40, 0, com.teltario.message.R.string.replace).setOnMenuItemClickListener(activity.mAttachmentMenuClickListener);
        contextmenu.add(0, 41, 0, com.teltario.message.R.string.remove).setOnMenuItemClickListener(activity.mAttachmentMenuClickListener);
        contextmenu.add(0, 39, 0, com.teltario.message.R.string.view).setOnMenuItemClickListener(activity.mAttachmentMenuClickListener);
    }

    final ComposeMessageActivity activity;
}
