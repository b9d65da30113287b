/*
 * Shows a non-cancelable alert dialog that asks for a pin and hands the typed text to the host
 * activity, which must implement PinClickListener. The OK button, the rebound positive-button
 * click and the keyboard's unspecified, done and next actions all lead to submitPin. Cancel and a
 * released Back key both go through cancel, which closes the dialog and finishes the activity.
 * mMode and the typed text are kept across recreation through the saved-instance bundle, and mMode
 * is applied each time the dialog is shown.
 */
package com.teltario.privatepin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.message.R;

public class PinInputDialog extends DialogFragment implements TextView.OnEditorActionListener
{
  static final String TAG = PinInputDialog.class.getSimpleName();
  private static final String KEY_DIALOG_MODE = "key_dialog_mode";
  private static final String KEY_INPUT_PIN = "key_input_pin";
  private TextView messageView;
  private EditText inputView;
  /**
   * Read by PinShowListener on show, so a value restored in onCreateDialog takes effect only once
   * the dialog is displayed.
   */
  int mMode = 0;

  /**
   * Besides closing the dialog, this finishes the host activity and passes 0, 0 so that no exit
   * animation plays.
   */
  final void cancel()
  {
    getDialog().cancel();
    getActivity().finish();
    getActivity().overridePendingTransition(0, 0);
  }

  public static PinInputDialog newInstance()
  {
    PinInputDialog localPinInputDialog = new PinInputDialog();
    // Stops the framework from dismissing the dialog on Back or an outside touch; Back is handled
    // by PinKeyListener instead.
    localPinInputDialog.setCancelable(false);
    return localPinInputDialog;
  }

  @Override
  public void onActivityCreated(Bundle paramBundle)
  {
    super.onActivityCreated(paramBundle);
    if ((getDialog() == null) || (getDialog().getWindow() == null))
      return;
    // Skipped when no dialog or window exists yet; mode 4 is the platform's
    // SOFT_INPUT_STATE_VISIBLE, so the keyboard opens with the dialog.
    getDialog().getWindow().setSoftInputMode(4);
  }

  @Override
  public void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    // Failing at attach time means the cast in submitPin cannot throw later.
    if (!(paramActivity instanceof PinClickListener))
      throw new ClassCastException(paramActivity.toString() + " must implement PinClickListener");
  }

  @Override
  public Dialog onCreateDialog(Bundle paramBundle)
  {
    View view = getActivity().getLayoutInflater().inflate(R.layout.private_pin_dialog, null);
    messageView = ((TextView)view.findViewById(R.id.message));
    inputView = ((EditText)view.findViewById(R.id.edit_text));

    // A non-null bundle means recreation, so the mode and the partly typed pin saved by
    // onSaveInstanceState are restored here.
    if (paramBundle != null)
    {
      mMode = paramBundle.getInt(KEY_DIALOG_MODE, 0);
      String str = paramBundle.getString(KEY_INPUT_PIN);
      if (str != null)
        inputView.setText(str);
    }

    AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
    localBuilder.setTitle(R.string.private_input_pin);
    localBuilder.setView(view);
    localBuilder.setPositiveButton(getResources().getString(android.R.string.ok), new PinOkListener(this));
    localBuilder.setNegativeButton(getResources().getString(android.R.string.cancel), new PinCancelListener(this));
    localBuilder.setOnKeyListener(new PinKeyListener(this));

    // Keyboard actions from the field are routed to onEditorAction below.
    inputView.setOnEditorActionListener(this);

    AlertDialog localDialog = localBuilder.create();
    // Rebinding OK and applying mMode must wait until show, when the buttons and views exist.
    localDialog.setOnShowListener(new PinShowListener(this));
    return localDialog;
  }

  @Override
  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    boolean bool;
    // 0, 6 and 5 are the unspecified, done and next editor actions; returning true consumes them,
    // and every other action gets default handling.
    if ((paramInt == 0) || (paramInt == 6) || (paramInt == 5))
    {
      submitPin();
      bool = true;
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    if (paramBundle != null)
    {
      paramBundle.putInt(KEY_DIALOG_MODE, mMode);
      // inputView is still null if the dialog view was never built.
      if (inputView != null)
        paramBundle.putString(KEY_INPUT_PIN, inputView.getText().toString());
    }
  }

  // Mode 0 asks for the pin; any other mode reports a wrong pin and clears the input.
  public void updateForMode(int mode)
  {
    mMode = mode;
    int titleResid;
    int messageResid;
    if (mMode == 0)
    {
      messageResid = R.string.private_pin;
      titleResid = R.string.private_input_pin;
    }
    else
    {
      messageResid = R.string.private_try_again;
      inputView.setText("");
      titleResid = R.string.private_wrong_pin;
    }

    if (getDialog() != null)
      getDialog().setTitle(titleResid);
    // messageView is assigned only in onCreateDialog, so this method must run after it, as
    // PinShowListener does.
    messageView.setText(messageResid);
  }

  protected void submitPin()
  {
    // Stays null when no input view exists, so onPinEntered can receive null.
    String pin = null;
    if (inputView != null)
      pin = inputView.getText().toString();
    ((PinClickListener)getActivity()).onPinEntered(pin);
  }
}
