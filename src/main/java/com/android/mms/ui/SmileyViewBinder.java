package com.android.mms.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * Binds drawable resource ids to ImageViews in the smiley list.
 */
class SmileyViewBinder implements SimpleAdapter.ViewBinder {
    final ComposeMessageActivity activity;

    SmileyViewBinder(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ((ImageView) view).setImageDrawable(activity.getResources().getDrawable(((Integer) data).intValue()));
        return true;
    }
}
