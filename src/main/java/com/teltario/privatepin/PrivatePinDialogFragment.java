/*
 * Runs a PIN entry dialog that hands the typed text to the host activity through its
 * onClickListener interface, which onAttach checks. The OK button and the keyboard's done, next or
 * enter actions all end in onDoneClick. Cancel and back finish the activity without animation.
 * updateMode switches between two wordings: mode 0 uses the initialize texts, and any other value
 * uses the input texts and also clears the field. The mode and the typed text are saved across
 * recreation, and the mode is reapplied each time the dialog shows.
 */
package com.teltario.privatepin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class PrivatePinDialogFragment extends DialogFragment implements
        TextView.OnEditorActionListener {

    private static final String TAG = PrivatePinDialogFragment.class.getSimpleName();

    private TextView mMsgBody;
    private EditText mEditText;
    /**
     * 0 selects the initialize texts; any other value selects the input texts.
     */
    private int mMode = 0;

    public static PrivatePinDialogFragment newInstance() {
        PrivatePinDialogFragment dialog = new PrivatePinDialogFragment();
        dialog.setCancelable(false);
        return dialog;
    }

    public interface onClickListener {
        void onClick(String pinCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here keeps the cast in onDoneClick from failing later.
        if (!(activity instanceof onClickListener)) {
            throw new ClassCastException(activity.toString()
                    + " must implement PinClickListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        LayoutInflater layoutInflator = getActivity().getLayoutInflater();
        View rootView = layoutInflator.inflate(R.layout.private_pin_dialog_content_layout, null);
        mMsgBody = (TextView) rootView.findViewById(R.id.message);
        mEditText = (EditText) rootView.findViewById(R.id.edittext);

        // The text is restored into the new EditText here, but the mode is applied only later, in
        // onShow through updateMode.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("key_dialog_mode", 0);
            String inpuText = savedInstanceState.getString("key_input_pin");
            if (inpuText != null) {
                mEditText.setText(inpuText);
            }
        }

        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.private_pin_verification_dialog_title);
        builder.setView(rootView);
        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onDoneClick();
                    }
                });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancel();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean res = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            cancel();
                        break;
                    default:
                        res = false;
                }
                return res;
            }
        });
        mEditText.setOnEditorActionListener(PrivatePinDialogFragment.this);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                MmsLog.d(TAG, "onShow");
                if (getDialog() != null) {
                    Button btnPositive = ((AlertDialog) getDialog()).getButton(
                            AlertDialog.BUTTON_POSITIVE);
                    // A listener set on the button after show replaces the default handler, so a
                    // click calls onDoneClick without closing the dialog, and closing is left to
                    // the host. The builder's positive listener is then no longer reached.
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            onDoneClick();
                        }
                    });
                }

                // Runs on every show. When mMode is non-zero it also clears the field, including
                // any text restored from saved state.
                updateMode(mMode);
            }
        });

        return dialog;
    }

    /**
     * Finishes the host activity instead of notifying it. overridePendingTransition(0, 0)
     * suppresses the exit animation.
     */
    private void cancel() {
        getDialog().cancel();
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putInt("key_dialog_mode", mMode);
            if (mEditText != null) {
                savedInstanceState.putString("key_input_pin",
                        mEditText.getText().toString());
            }
        }
    }

    /**
     * Passes the raw text, which may be empty; checking it is left to the host. pinCode stays null
     * only if the EditText was never created.
     */
    protected void onDoneClick() {
        String pinCode = null;
        if (mEditText != null) {
            pinCode = mEditText.getText().toString();
        }
        ((onClickListener) getActivity()).onClick(pinCode);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean ret = false;
        // With IME_NULL the enter key sends both a down and an up event. Returning true for the
        // non-down event consumes it, so only the down event reaches onDoneClick and one press
        // submits once.
        if (actionId == EditorInfo.IME_NULL && keyEvent != null
                && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (actionId == EditorInfo.IME_NULL ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
            onDoneClick();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Request focus and show soft keyboard automatically
        if (getDialog() != null && getDialog().getWindow() != null) {
            // SOFT_INPUT_STATE_VISIBLE makes the keyboard appear when the dialog window gains
            // focus.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void updateMode(int mode) {
        mMode = mode;
        int titleRes = 0;
        int bodyRes = 0;

        if (mMode == 0) {
            titleRes = R.string.private_pin_verification_dialog_title;
            bodyRes = R.string.private_pin_verification_initialize_dialog_msg_body;
        } else {
            titleRes = R.string.private_pin_verification_input_dialog_title;
            bodyRes = R.string.private_pin_verification_input_dialog_msg_body;
            // Switching to input mode clears any typed text.
            mEditText.setText("");
        }

        // getDialog can be null before the dialog is created. The body text is set in either case,
        // so mMsgBody must already be inflated.
        if (getDialog() != null) {
            getDialog().setTitle(titleRes);
        }
        mMsgBody.setText(bodyRes);
    }
}
