/*
 * Callback contract for a dialog fragment's two buttons, each reporting the fragment and an
 * integer code.
 */
package com.android.mms.ui;

import android.app.DialogFragment;

public interface NoticeDialogListener {
    public void onDialogNegativeClick(DialogFragment dialogFragment, int i);

    public void onDialogPositiveClick(DialogFragment dialogFragment, int i);
}
