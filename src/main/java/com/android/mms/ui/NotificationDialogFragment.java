/*
 * Builds the dialog for a numbered alert type read from the fragment's arguments. Types 1 to 4 are
 * mobile data and SIM prompts, and type 5 is the incoming message card filled from the sender and
 * message extras. newInstance stores the type in the argument Bundle, onAttach requires the host
 * to implement NoticeDialogListener, and onCreateDialog switches on the type. Button presses go to
 * NoticeButtonListener, except the card's view button, which goes to a DialogClickListener holding
 * an intent that opens the conversation.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class NotificationDialogFragment extends DialogFragment {
    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */

    NoticeDialogListener listener;


    /**
     * A null Bundle is replaced with a new one. Otherwise the caller's Bundle gains the type key
     * in place, so the sender extras and the type travel together.
     */
    public static NotificationDialogFragment newInstance(int type,Bundle arguments){
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        if(arguments == null){
            arguments = new Bundle();
        }
        arguments.putInt("type",type);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reads sender_image, sender_name, message_content and thread_id from the arguments; a missing
     * image or text leaves that view as the layout defines it.
     */
    private AlertDialog createIncomingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(
                R.layout.incoming_noti_view, null);
        Bundle data = this.getArguments();
        byte[] bmpData = data.getByteArray("sender_image");
        Bitmap bmpImg =null;
        if(bmpData != null){
            // decodeByteArray returns null for bytes it cannot decode, and in that case no image
            // is set.
            bmpImg = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
        }
        final String senderName = data.getString("sender_name");
        final CharSequence messageContent = data.getCharSequence("message_content");
        // thread_id reads as 0 when absent, and the open-conversation intent is built from it
        // either way.
        long threadId = data.getLong("thread_id");
        final Intent openConversationIntent = ComposeMessageActivity.createIntent(getActivity(),threadId,false);
        final ImageView senderImage = (ImageView ) dialogView.findViewById(R.id.sender_image);
        final TextView senderNameText = (TextView ) dialogView.findViewById(R.id.sender_name);
        final TextView messageText = (TextView ) dialogView.findViewById(R.id.message_content);
        final View implicitMessageText = dialogView.findViewById(R.id.implicit_text);
        if(bmpImg != null){
            senderImage.setImageBitmap(bmpImg);
        }
        if(senderName != null){
            senderNameText.setText(senderName);
        }
        if(messageContent != null){
            messageText.setText(messageContent.toString());
        }

        MmsLog.debug("CommonDialogFragment", "CommonDialogFragment bmp: " + bmpImg + ", name: " + senderName + ", content: " + messageContent);

        // The preview preference defaults to on; when it is off, the message body is hidden and
        // the implicit text view is shown in its place.
        boolean mShowPrevew = PreferenceUtils.getBoolean(getActivity(), "pref_key_incoming_preview", true);

        messageText.setVisibility(mShowPrevew?View.VISIBLE:View.GONE);
        implicitMessageText.setVisibility(mShowPrevew?View.GONE:View.VISIBLE);

        // The negative button reports type 5 to NoticeButtonListener.
        builder.setView(dialogView)
                .setPositiveButton(R.string.sim_view, new DialogClickListener(this,openConversationIntent))
                .setNegativeButton(R.string.close, new NoticeButtonListener(this, 5));
        AlertDialog alertDialog = builder.create();
        // Touching outside the card does not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
    // Override the Fragment.onAttach() method to instantiate the NoticeDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = (NoticeDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // slot defaults to -1, which, like any value other than 0, makes SIM 2 current and SIM 1
        // the other; slot 0 makes SIM 1 current and SIM 2 the other.
        int type = getArguments().getInt("type");
        int subId = getArguments().getInt("slot",-1);
        String currentSubNum = subId == 0?"1":"2";
		String otherSubNum = subId == 0?"2":"1";
        AlertDialog dialog = null;
        // Types 1 to 4 use the alert icon and send both buttons to NoticeButtonListener with their
        // type; type 5 is built by createIncomingDialog.
        switch (type){
            case 1:
                dialog = new AlertDialog.Builder(getActivity())
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.dsds_mobile_data_disabled)
                        .setMessage(R.string.dsds_turn_on_mobile_data)
                        .setPositiveButton(android.R.string.ok, new NoticeButtonListener(this,type))
                        .setNegativeButton(android.R.string.cancel, new NoticeButtonListener(this, type)).create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 2:
                // The %s in the first two message parts becomes the current SIM number and the %s
                // in the third becomes the other, with the parts joined by newlines.
                dialog = new AlertDialog.Builder(getActivity())
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(R.string.no_data_connection_title)
                        .setMessage((TextUtils.replace(getActivity().getResources().getString(R.string.no_data_connection_message_1), new String[] { "%s" }, new CharSequence[] { currentSubNum }).toString() 
                                    + "\n" + TextUtils.replace(getActivity().getResources().getString(R.string.no_data_connection_message_2), new String[] { "%s" }, new CharSequence[] { currentSubNum }).toString() 
                                    + "\n" + TextUtils.replace(getActivity().getResources().getString(R.string.no_data_connection_message_3), new String[] { "%s" }, new CharSequence[] { otherSubNum }).toString()))
                        .setPositiveButton(android.R.string.ok, new NoticeButtonListener(this,type))
                        .setNegativeButton(android.R.string.cancel, new NoticeButtonListener(this, type)).create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 3:
            case 4:
                // Types 3 and 4 share one dialog, whose format arguments pass the other SIM first
                // and the current SIM second.
                dialog = new AlertDialog.Builder(getActivity())
						.setIconAttribute(android.R.attr.alertDialogIcon)
						.setTitle(R.string.no_data_connection_title)
						.setMessage(getString(R.string.dialog_switch_sim_to_send_message, otherSubNum, currentSubNum))
				        .setPositiveButton(android.R.string.ok, new NoticeButtonListener(this,type))
				        .setNegativeButton(android.R.string.cancel, new NoticeButtonListener(this, type)).create();
				dialog.setCanceledOnTouchOutside(false);
                break;
            case 5:
                dialog = createIncomingDialog();
                break;
        }
        return dialog;
    }
}
