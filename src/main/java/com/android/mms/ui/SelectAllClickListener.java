/*
 * Mirrors the delete screen's select-all checkbox: it checks or unchecks every adapter row, then
 * rebuilds the action mode's selection set to all templates or none.
 */
package com.android.mms.ui;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {
    final TextTemplatesDeleteActivity activity;
    
    SelectAllClickListener(TextTemplatesDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.adapter.setAllChecked(activity.deleteAllCheckBox.isChecked());
        activity.actionModeCallback.updateSelection(activity.deleteAllCheckBox.isChecked());
    }

}
