/*
 * Handles a drag-and-drop reorder in the template editor. It moves the template in the store from
 * one list position to the other, then refreshes the list adapter so the rows redraw.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class TemplateDropListener implements DropCallback {
    final TextTemplatesEditorActivity activity;
    
    TemplateDropListener(TextTemplatesEditorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void drop(int fromPosition, int toPosition) {
        MmsLog.debug("TextTemplatesEditorActivity", "drop from=" + fromPosition +
                " to=" + toPosition);
        // With no store, the drop is only logged.
        if (activity.templateStore != null) {
            activity.templateStore.moveTemplate(fromPosition, toPosition);
            TextTemplatesListAdapter adapter = (TextTemplatesListAdapter)activity.getListView().getAdapter();
            adapter.notifyDataSetChanged();
        }
    }
}
