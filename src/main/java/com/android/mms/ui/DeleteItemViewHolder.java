/*
 * Caches one delete-list row's checkbox and text view, kept on the row's tag for reuse.
 */
package com.android.mms.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class DeleteItemViewHolder {
    CheckBox checkBox;

    TextView text;
}
