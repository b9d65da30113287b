/*
 * Handles the OK button of the edit-template dialog. It reads the edited text from the dialog
 * layout, writes it over the template at the stored index and notifies the hosting activity.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.teltario.message.R;

class EditTemplateOkListener implements DialogInterface.OnClickListener {
    final TextTemplateDialogFragment fragment;
    final View view;
    /**
     * Index into the store's template list, taken from the fragment's "id" argument.
     */
    final int templateId;

    EditTemplateOkListener(TextTemplateDialogFragment fragment, View view, int templateId) {
        this.fragment = fragment;
        this.view = view;
        this.templateId = templateId;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText text = (EditText) view.findViewById(R.id.add_text_template);
        final TemplateStore store = TemplateStore.getInstance();
        // With no store instance, the edit is discarded and no finish callback is made.
        if (store != null) {
            store.updateTemplate(templateId, text.getText().toString());
            fragment.listener.onDialogFinished(fragment);
        }
    }
}
