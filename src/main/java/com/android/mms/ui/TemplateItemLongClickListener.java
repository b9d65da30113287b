/*
 * A long press on a template editor row hands the row position and item id to the activity's
 * delete-screen launcher. The press is consumed, so no click follows.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.AdapterView;

class TemplateItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final TextTemplatesEditorActivity activity;
    
    TemplateItemLongClickListener(TextTemplatesEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        activity.startDeleteActivity(position, id);
        return true;
    }
}
