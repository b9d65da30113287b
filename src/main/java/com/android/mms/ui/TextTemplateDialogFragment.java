/*
 * Shows an add or edit dialog for a message template. The factory methods store a type in the
 * arguments (0 for add, 1 for edit) and, for edit, a list index. onCreateDialog reads them back,
 * fills the text field and wires the matching OK and cancel listeners. The OK listeners write to
 * the template store and report back through the listener captured in onAttach, so the hosting
 * activity must implement TemplateDialogListener.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class TextTemplateDialogFragment extends DialogFragment {

    /**
     * Set in onAttach from the host activity; the OK listeners call it after saving.
     */
    TemplateDialogListener listener;

    /**
     * The position is stored under "id" and later used as an index into the store's template list.
     */
    public static TextTemplateDialogFragment newEditInstance(int type, int position) {
        TextTemplateDialogFragment fragment = new TextTemplateDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("id", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No "id" argument is set; if a type of 1 were passed, Bundle.getInt would read index 0 by
     * default.
     */
    public static TextTemplateDialogFragment newAddInstance(int type) {
        TextTemplateDialogFragment fragment = new TextTemplateDialogFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        MmsLog.debug("TextTemplatesDialogFragment", "onAttach");
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException.
            listener = (TemplateDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MmsLog.debug("TextTemplatesDialogFragment", "onCreateDialog");
        int type;
        type = this.getArguments().getInt("type");
        final View layout = (View) LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_for_text_template, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        EditText text = (EditText) layout.findViewById(R.id.add_text_template);

        switch (type) {
            case 0:
                // Add mode starts with an empty field.
                text.setText("");

                builder.setView(layout);
                builder.setTitle(getActivity().getString(R.string.add_template));
                builder.setPositiveButton(getActivity().getString(android.R.string.ok),
                        new AddTemplateOkListener(this, layout));
                builder.setNegativeButton(getActivity().getString(android.R.string.cancel),
                        new AddTemplateCancelListener(this));
                return builder.create();

            case 1:
                int id;
                id = this.getArguments().getInt("id");
                // Prefills only when the store and its list exist; otherwise the field stays as
                // inflated, while OK still targets the same index.
                if (TemplateStore.getInstance() != null
                        && TemplateStore.getInstance().getTemplates() != null) {
                    TextTemplate template = TemplateStore.getInstance().getTemplates().get(id);
                    text.setText(template.getText());
                    // Puts the cursor after the existing text, for example at offset 5 for
                    // "Hello".
                    text.setSelection(text.getText().length());
                }

                builder.setView(layout);
                builder.setTitle(getActivity().getString(R.string.edit_template));
                builder.setPositiveButton(getActivity().getString(android.R.string.ok),
                        new EditTemplateOkListener(this, layout, id));
                builder.setNegativeButton(getActivity().getString(android.R.string.cancel),
                        new EditTemplateCancelListener(this));
                return builder.create();
            default:
                // Any other type falls back to the base DialogFragment dialog, which has no
                // template field or listeners.
                return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MmsLog.debug("TextTemplatesDialogFragment", "onCreateView");
        View view;
        view = super.onCreateView(inflater, container, savedInstanceState);
        // Asks for the soft keyboard to show with the dialog window; getDialog() is already set
        // here because DialogFragment creates the dialog before onCreateView.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

}
