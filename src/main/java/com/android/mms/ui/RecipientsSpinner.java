package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The action-bar title of a conversation with several recipients: its closed view shows how many
 * they are, its dropdown lists them (RecipientSpinnerAdapter).
 */
public class RecipientsSpinner extends Spinner {
    public RecipientsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
