/*
 * Handles the OK button of the add-template dialog. It reads the text typed into the dialog layout
 * and appends it as a new template to the shared store. It then tells the hosting activity,
 * through the fragment's listener, that the dialog finished.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.teltario.message.R;

class AddTemplateOkListener implements DialogInterface.OnClickListener {
    final TextTemplateDialogFragment fragment;
    final View view;
    
    AddTemplateOkListener(TextTemplateDialogFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText text = (EditText) view.findViewById(R.id.add_text_template);
        final TemplateStore store = TemplateStore.getInstance();
        // When no store instance exists, the typed text is dropped and the activity is not
        // notified.
        if (store != null) {
            store.addTemplate(text.getText().toString());
            fragment.listener.onDialogFinished(fragment);
        }
    }
}
