/*
 * Builds one of several alert dialogs, chosen by an integer "type" stored in the fragment
 * arguments, and reports each button click back to the hosting activity. newInstance writes the
 * type into the argument bundle, and onAttach casts the activity to CommonDialogListener and keeps
 * it in mListener. onCreateDialog reads the type back and builds the matching dialog. Types 1 to 4
 * get OK and Cancel buttons that pass that type to the listener, and type 5 is delegated to
 * createIncomingNotificationDialog. For types 2 to 4, the "slot" argument decides the order of the
 * two numbers placed into the message text.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.R;

public class CommonDialogFragment extends DialogFragment {
    /**
     * Callback the host activity has to implement. Each click passes this fragment and the type it
     * was built with, so one activity can serve every dialog type.
     */
    public interface CommonDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, int type);
        public void onDialogNegativeClick(DialogFragment dialog, int type);
    }
    
    /**
     * Assigned in onAttach and read only inside the click handlers, each of which checks it for
     * null before calling.
     */
    CommonDialogListener mListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            // An activity that does not implement the interface fails here, when the fragment is
            // attached, rather than later on a button click.
            mListener = (CommonDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
        }
    }
    
    /**
     * A null bundle is replaced with an empty one. Otherwise "type" is written into the caller's
     * own bundle, overwriting any "type" key already there, and that bundle becomes the arguments.
     */
    public static CommonDialogFragment newInstance(int type, Bundle args) {
        CommonDialogFragment myDialogFragment = new CommonDialogFragment();
        
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("type", type);
        myDialogFragment.setArguments(args);
        
        return myDialogFragment;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing "type" key reads as 0, which reaches the default branch and yields a null
        // dialog.
        final int type = getArguments().getInt("type");
        // A missing slot reads as -1. Only slot 0 gives strFirst "1" and strSeconed "2"; any other
        // value, including -1 or 1, gives strFirst "2" and strSeconed "1".
        int slot = getArguments().getInt("slot", -1);
        String strFirst = slot == 0 ? "1" : "2";
        String strSeconed = slot == 0 ? "2" : "1";
        AlertDialog dialog;
        
        switch (type) {
        case 1:
            dialog = new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.no_sim_card)
                .setMessage(R.string.no_sim_content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogPositiveClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogNegativeClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .create();
            // Turning off outside-touch cancel means a stray tap beside the dialog cannot close it
            // without one of the two buttons being pressed.
            dialog.setCanceledOnTouchOutside(false);
            break;
        case 2:
            // Three resource strings each have "%s" replaced and are joined by newlines: the first
            // two receive strFirst and the third receives strSeconed. With slot 0, the first two
            // lines show "1" and the third shows "2".
            String msg = TextUtils.replace(getActivity().getResources().getString(R.string.no_service_mms_first),
                    new String[] {"%s"}, new CharSequence[] {strFirst}).toString() + "\n" +
                    TextUtils.replace(getActivity().getResources().getString(R.string.service_close_mms_first),
                            new String[] {"%s"}, new CharSequence[] {strFirst}).toString() + "\n" +
                    TextUtils.replace(getActivity().getResources().getString(R.string.setting_or_off_mms_first),
                            new String[] {"%s"}, new CharSequence[] {strSeconed}).toString();
            dialog = new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.send_failed)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogPositiveClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogNegativeClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        // Types 3 and 4 build the same dialog, so they differ only in the type value sent back to
        // the listener.
        case 3:
        case 4:
            // The format arguments are passed as strSeconed and then strFirst, the reverse of the
            // order used for type 2. With slot 0 this passes "2" and then "1".
            String mmsFirst = getString(R.string.sim_unavailable_mms_notice, strSeconed, strFirst);
            dialog = new AlertDialog.Builder(getActivity())
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.send_failed)
                .setMessage(mmsFirst)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogPositiveClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onDialogNegativeClick(CommonDialogFragment.this, type);
                        }
                    }
                }
                )
                .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        case 5:
            dialog = createIncomingNotificationDialog();
            break;
        // Any type outside 1 to 5 returns a null dialog, which is handed back unchanged.
        default:
            dialog = null;
            break;
        }
        
        return dialog;
    }
    
    /**
     * Fills an inflated notification layout from the arguments "sender_image", "sender_name",
     * "message_content" and "thread_id". Yes reports type 5 and opens the compose screen for that
     * thread, while No only reports type 5.
     */
    private AlertDialog createIncomingNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.sms_notification_dialog, null);
        
        Bundle args = getArguments();
        
        Bitmap bmp = null;
        byte[] bytes = args.getByteArray("sender_image");
        
        if (bytes != null) {
            // BitmapFactory returns null for bytes it cannot decode, and in that case the image
            // view keeps whatever the layout gives it.
            bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        
        String name = args.getString("sender_name");
        CharSequence content = args.getCharSequence("message_content");
        // A missing "thread_id" reads as 0, and that 0 is still passed on to createIntent.
        long threadId = args.getLong("thread_id");
        
        // The intent is built now and held in a final local, so that the Yes handler can reach it
        // later.
        final Intent contentIntent = ComposeMessageActivity.createIntent(getActivity(), threadId, false);
        
        ImageView senderImage = (ImageView) dialog.findViewById(R.id.sender_image);
        TextView senderName = (TextView) dialog.findViewById(R.id.sender_name);
        TextView messageContent = (TextView) dialog.findViewById(R.id.message_content);
        View implicit = dialog.findViewById(R.id.implicit_message);
        
        if (bmp != null) {
            senderImage.setImageBitmap(bmp);
        }
        
        if (name != null) {
            senderName.setText(name);
        }
        
        // The text is set even when previews are turned off. It is only hidden by the visibility
        // step below.
        if (content != null) {
            String s = content.toString();
            messageContent.setText(s);
        }
        
        Log.d("CommonDialogFragment", "CommonDialogFragment bmp: " + bmp + ", hasName: " + (name != null) + ", hasContent: " + (content != null));
        
        // The preference defaults to true when it is unset. When true, the message text is visible
        // and the implicit view is hidden; when false, the reverse applies.
        boolean showPreview = MessagingPreferenceActivity.PrefValue.getBoolean(getActivity(), "pref_key_incoming_preview", true);
        
        messageContent.setVisibility(showPreview ? View.VISIBLE : View.GONE);
        implicit.setVisibility(showPreview ? View.GONE : View.VISIBLE);
        
        builder.setView(dialog)
            /* Handle positive button: if Yes, start Compose Activity with opened thread; else dismiss */
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mListener != null) {
                        // The listener is told first, with type 5 written as a literal, and the
                        // compose activity is started afterwards.
                        mListener.onDialogPositiveClick(CommonDialogFragment.this, 5);
                    }
                    if (contentIntent != null) {
                        // getActivity is called at click time, so the activity the fragment is
                        // attached to at that moment starts the intent.
                        getActivity().startActivity(contentIntent);
                    }
                }
            })
            /* Handle negative button: if No, dismiss dialog */
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (mListener != null) {
                        mListener.onDialogNegativeClick(CommonDialogFragment.this, 5);
                    }
                }
            });
        
        AlertDialog alert = builder.create();
        // As with the other dialogs, a touch outside does not dismiss it.
        alert.setCanceledOnTouchOutside(false);
        
        return alert;
    }
}
