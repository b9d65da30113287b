package com.teltario.privatepin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.message.R;

/**
 * Sets the PIN of the private group: the PIN (4 to 12 digits) is typed, Next asks for it again,
 * and a matching second entry saves it (PinNextListener). States (PinTextWatcher): 0 empty, 1 too
 * short, 2 too long, 3 valid, 4 confirmation empty, 5 confirmation typed. Started the first time
 * the private group is entered (PrivatePinDialogActivity) and from "reset PIN".
 */
public class PrivatePinSettingActivity extends Activity {
    int mState = 0;
    EditText pinEditText;
    TextView mHeaderText;
    String firstPin;
    Activity mActivity;
    private Button mNextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.private_pin_setting);
        mHeaderText = (TextView) findViewById(R.id.header_text);
        pinEditText = (EditText) findViewById(R.id.pin_edit_text);
        mNextButton = (Button) findViewById(R.id.next_button);
        pinEditText.addTextChangedListener(new PinTextWatcher(this));
        mNextButton.setOnClickListener(new PinNextListener(this));
        findViewById(R.id.back_button).setOnClickListener(new PinBackListener(this));
        mHeaderText.setText(getHeaderText());
        updateForState(mState);
    }

    // Next takes no second tap until the state that follows enables it again.
    void handleNext() {
        mNextButton.setEnabled(false);
    }

    int getHeaderText() {
        switch (mState) {
            case 1:
                return R.string.private_pin_too_short;
            case 2:
                return R.string.private_pin_too_long;
            case 4:
            case 5:
                return R.string.private_pin_confirm;
            default:
                return R.string.private_pin_choose;
        }
    }

    // Next is enabled for a PIN of valid length and for a typed confirmation, which it saves (OK).
    void updateForState(int state) {
        mNextButton.setEnabled(state == 3 || state == 5);
        mNextButton.setText(state < 4 ? R.string.private_pin_next : android.R.string.ok);
    }
}
