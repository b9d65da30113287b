/*
 * Dialog fragment whose content is set by the "type" argument. Type 0 is a warning with OK and
 * Cancel, type 1 edits the group MMS phone number with OK and Cancel, and type 2 is a
 * not-supported notice with only OK. Any other type gets DialogFragment's default dialog. Every
 * button goes through a small listener class that calls onOk or onCancel on the host activity,
 * which onAttach stores in listener. Instances should come from newInstance so that the arguments
 * bundle exists.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 *
 * The implementation of adding group message
 */
public class GroupMessageDialogFragment extends DialogFragment 
{
    
    // Use this instance of the interface to deliver action events
    GroupMessageDialogCallback listener;

    /**
     * The type goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static GroupMessageDialogFragment newInstance(int type)
    {
        GroupMessageDialogFragment f = new GroupMessageDialogFragment();
        
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        
        return f;
    }

    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity)
    {
        MmsLog.debug("GroupMessageDialogFragment", "onAttach");
        // listener is set only here, so every button handler depends on onAttach having run. A
        // host that does not implement GroupMessageDialogCallback fails with ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try 
        {
            // Instantiate the NoticeDialogListener so we can send events to
            // the host
            listener = (GroupMessageDialogCallback) activity;
        } 
        catch (ClassCastException e) 
        {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        int type;
        Dialog dialog = null;
        MmsLog.debug("GroupMessageDialogFragment", "onCreateDialog");
        // The application context is handed to the save listener for writing the number.
        Context context = getActivity().getApplicationContext();

        // Use the Builder class for convenient dialog construction
        type = getArguments().getInt("type");
        // getArguments() is null unless the fragment was given arguments, as newInstance does.
        switch (type)
        {
            case 0: //warning dialog
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.group_message_warning_dialog_title));
                builder.setMessage(getActivity().getString(R.string.group_message_warning_dialog_text));
                builder.setPositiveButton(getActivity().getString(android.R.string.ok), new GroupMessageOkListener(this));
                builder.setNegativeButton(getActivity().getString(android.R.string.cancel), new GroupMessageNegativeListener(this));
                // Create the AlertDialog object and return it
                dialog = builder.create();
            }
            break; 
            
            case 1: // edit phone number dialog 
            {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(R.layout.dialog_for_group_message, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                EditText et = (EditText) v.findViewById(R.id.add_text_template);
                // The field is filled with the stored number, or is empty when none is saved.
                String PhoneNumber = PreferenceManager.getDefaultSharedPreferences(MmsApp.getInstance()).
                            getString("pref_key_mms_group_mms_phone_number", "");
                MmsLog.debug("GroupMessageDialogFragment", "get group Message Phone number=" + PhoneNumber);
                et.setText(PhoneNumber);
                // The cursor is placed after the prefilled text, so typing adds to its end.
                et.setSelection(et.getText().length());
                builder.setView(v);                
                builder.setTitle(getActivity().getString(R.string.group_message_warning_dialog_title));
                // The save listener keeps the inflated view and reads the EditText from it only
                // when OK is clicked.
                builder.setPositiveButton(getActivity().getString(android.R.string.ok), new GroupMessageSaveListener(this, v, context));
                // Create the AlertDialog object and return it
                builder.setNegativeButton(getActivity().getString(android.R.string.cancel), new GroupMessageCancelListener(this));
                dialog = builder.create();
             }
            break; 
            
            case 2: // group message not supported warning dialog
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getString(R.string.group_message_warning_dialog_title));
                builder.setMessage(getActivity().getString(R.string.group_message_not_support_warning_dialog_text));
                // The only button of type 2 goes to GroupMessageNotSupportedListener, which
                // reports onCancel.
                builder.setPositiveButton(getActivity().getString(android.R.string.ok), new GroupMessageNotSupportedListener(this));
                dialog = builder.create();
            }
            break;

            default:
                // Unknown types get the base dialog, with no title or buttons from this class.
                dialog = super.onCreateDialog(savedInstanceState);
                break;
        }

        return dialog;        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        MmsLog.debug("GroupMessageDialogFragment", "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Asks for the soft keyboard to be visible for every dialog type, not only the one with an
        // EditText.
        getDialog().getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }
 }
