/*
 * newInstance stores a type and, for editing, a list position in the fragment arguments, and
 * onCreateDialog reads them back to build an AlertDialog around the text_templates_dialog layout.
 * The add form starts empty. The edit form is filled with the template at that position, with the
 * cursor placed after its text. The OK handlers call the host through mListener, so onAttach must
 * have run by then; onCreateView asks for the soft keyboard to show with the dialog.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.mms.R;
import com.android.mms.util.MmsLog;

/**
 * Dialog for adding (type 0) or editing (type 1) a text template. The OK button writes through the
 * shared TemplateStore and then tells the host activity, which is expected
 * to refresh its list.
 */
public class TextTemplatesDialogFragment extends DialogFragment {
    /**
     * Host activity, set in onAttach; it gets the OK callback after the store has been changed.
     */
    NoticeActivityListener mListener;

    // The activity that creates an instance of this dialog fragment must
    // implement this interface in order to receive event callbacks.
    // Each method passes the DialogFragment in case the host needs to query it.
    public interface NoticeActivityListener {
        public void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Suited to type 0, which reads no id argument.
     */
    public static TextTemplatesDialogFragment newInstance(int type) {
        TextTemplatesDialogFragment frag = new TextTemplatesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);

        return frag;
    }

    /**
     * For type 1, id is the index into TemplateStore's list, which updateTemplate also uses as the
     * sortedId.
     */
    public static TextTemplatesDialogFragment newInstance(int type, int id) {
        TextTemplatesDialogFragment frag = new TextTemplatesDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("id", id);
        frag.setArguments(args);

        return frag;
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity) {
        MmsLog.d("TextTemplatesDialogFragment", "onAttach");
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeActivityListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MmsLog.d("TextTemplatesDialogFragment", "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Shows the soft keyboard as soon as the dialog appears, so the text field can be typed
        // into at once.
        getDialog().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MmsLog.d("TextTemplatesDialogFragment", "onCreateDialog");
        Dialog retDialog = null;
        // A missing type argument reads as 0, which selects the add form.
        int type = getArguments().getInt("type");

        final View newCustomAccountDialog = LayoutInflater.from(getActivity()).inflate(
                R.layout.text_templates_dialog, null);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        final EditText addTextTexmplate = ((EditText) newCustomAccountDialog
                .findViewById(R.id.add_text_template_text));

        switch (type) {
        case 0: {
            addTextTexmplate.setText("");
            dialogBuilder.setView(newCustomAccountDialog);
            dialogBuilder.setTitle(getActivity().getString(R.string.text_templates_item_add));
            dialogBuilder.setPositiveButton(getActivity().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Looks up the field again from the inflated view when OK is clicked,
                            // to read what the user typed.
                            EditText addTextTemplate = (EditText) newCustomAccountDialog
                                    .findViewById(R.id.add_text_template_text);
                            // Without an initialised store, nothing is saved and the host is not
                            // notified, but the dialog still closes.
                            if (TemplateStore.getInstance() != null) {
                                TemplateStore.getInstance()
                                        .addTemplate(addTextTemplate.getText().toString());
                                // The host is notified even when addTemplate skipped empty
                                // text, so it must cope with an unchanged list.
                                mListener.onDialogPositiveClick(TextTemplatesDialogFragment.this);
                            }
                        }
                    });
            dialogBuilder.setNegativeButton(getActivity().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            retDialog = dialogBuilder.create();
            break;
        }
        case 1: {
            // Position in the store's list; if the argument is absent, it reads as 0.
            final int sortedId = getArguments().getInt("id");
            // Without a store, the field stays empty and the edit form still opens.
            if (TemplateStore.getInstance() != null
                    && TemplateStore.getInstance()
                            .getTemplates() != null) {
                TextTemplate textTemplate = TemplateStore
                        .getInstance().getTemplates().get(sortedId);
                addTextTexmplate.setText(textTemplate.getText());
                int length = addTextTexmplate.getText().length();
                // Puts the cursor after the existing text so typing continues from its end.
                addTextTexmplate.setSelection(length);
            }

            dialogBuilder.setView(newCustomAccountDialog);
            dialogBuilder.setTitle(getActivity().getString(R.string.text_templates_item_edit));
            dialogBuilder.setPositiveButton(getActivity().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            EditText addTextTemplate = (EditText) newCustomAccountDialog
                                    .findViewById(R.id.add_text_template_text);
                            // updateTemplate ignores empty or unchanged text, yet the host is
                            // still notified below.
                            if (TemplateStore.getInstance() != null) {
                                TemplateStore.getInstance()
                                        .updateTemplate(sortedId,
                                                addTextTemplate.getText().toString());
                                mListener.onDialogPositiveClick(TextTemplatesDialogFragment.this);
                            }
                        }
                    });
            dialogBuilder.setNegativeButton(getActivity().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

            retDialog = dialogBuilder.create();
            break;
        }

        default:
            // Any other type gets the base DialogFragment dialog, with none of these fields or
            // buttons.
            retDialog = super.onCreateDialog(savedInstanceState);
        }
        return retDialog;
    }
}
