/*
 * Binds SimpleAdapter values that are drawable resource ids onto ImageViews, loading each drawable
 * from the fragment's resources.
 */
package com.android.mms.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

class DrawableViewBinder implements SimpleAdapter.ViewBinder {
    final ComposeMessageFragment fragment;

    DrawableViewBinder(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        // Returning false leaves non-image views, such as text, to SimpleAdapter's default
        // binding; data for an image must be an Integer id.
        if (!(view instanceof ImageView)) {
            return false;
        }
        ((ImageView) view).setImageDrawable(this.fragment.getResources().getDrawable(((Integer) data).intValue()));
        return true;
    }
}
