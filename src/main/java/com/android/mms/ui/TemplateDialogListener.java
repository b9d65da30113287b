/*
 * Callback the hosting activity implements to learn that a template dialog has completed.
 */
package com.android.mms.ui;

import android.app.DialogFragment;

public interface TemplateDialogListener {
    void onDialogFinished(DialogFragment dialog);
}
