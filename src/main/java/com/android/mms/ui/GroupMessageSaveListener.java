/*
 * Handles OK in the group MMS phone number dialog. It reads the typed number, checks that it is
 * well formed, and compares it with the SIM's own number when that is known. It then stores the
 * number through MmsConfig together with the IMSI, or shows a toast instead. The host's onOk is
 * called in every case.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class GroupMessageSaveListener implements DialogInterface.OnClickListener 
{
    final GroupMessageDialogFragment fragment;
    final View view;
    final Context context;
    
    GroupMessageSaveListener(GroupMessageDialogFragment fragment, View view, Context context)
    {
        this.fragment = fragment;
        this.view = view;
        this.context = context;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        EditText mGroupMessagePhoneNumberEditText = (EditText) view.findViewById(R.id.add_text_template);
        String PhoneNumber = null;
        
        // If the EditText cannot be found, nothing is saved or shown, but onOk is still called.
        if (mGroupMessagePhoneNumberEditText != null) 
        {
            PhoneNumber = mGroupMessagePhoneNumberEditText.getText().toString();
            MmsLog.debug("GroupMessageDialogFragment", "set group Message Phone number="+PhoneNumber);

            // Save the address in settings
            if (!TextUtils.isEmpty(PhoneNumber) && 
                PhoneNumberUtils.isWellFormedSmsAddress(PhoneNumber))
            {
                // When the SIM reports no number, any well-formed entry is saved exactly as typed.
                String myPhoneNumber = MessageUtils.getSimPhoneNumber();
                if (TextUtils.isEmpty(myPhoneNumber))
                {
                    MmsConfig.setGroupMmsPhoneNumber(context, PhoneNumber, MessageUtils.getIMSI());
                }
                else
                {
                    // PhoneNumberUtils.compare matches loosely, so formatting differences still
                    // count as equal. A mismatch shows the toast and leaves the stored number
                    // unchanged.
                    if (!PhoneNumberUtils.compare(myPhoneNumber, PhoneNumber))
                    {
                        // The entered number differs from the line number: notify the user
                        Toast.makeText(fragment.getActivity(), 
                                fragment.getActivity().getString(R.string.group_message_edit_phone_number_toast),
                                Toast.LENGTH_SHORT).show(); 
                    }
                    else 
                    {
                        // On a match the SIM's own number is saved, not the typed one.
                        MmsConfig.setGroupMmsPhoneNumber(context, myPhoneNumber, MessageUtils.getIMSI());
                    }
                }
            } 
            else 
            {
                // Empty or malformed input clears the stored number to "" and shows the same
                // toast.
                MmsConfig.setGroupMmsPhoneNumber(context, "", MessageUtils.getIMSI());
                Toast.makeText(fragment.getActivity(),
                        fragment.getActivity().getString(R.string.group_message_edit_phone_number_toast),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Send the positive button event back to the host activity
        fragment.listener.onOk(fragment);
    }
}
