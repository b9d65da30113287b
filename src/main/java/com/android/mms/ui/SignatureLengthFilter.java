/*
 * Caps the signature length and shows a short warning toast whenever input has to be shortened or
 * rejected.
 */
package com.android.mms.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

class SignatureLengthFilter extends InputFilter.LengthFilter
{

    SignatureLengthFilter(ComposeMessageActivity composemessageactivity, int i)
    {
        super(i);
        activity = composemessageactivity;
    }

    public CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l)
    {
        charsequence = super.filter(charsequence, i, j, spanned, k, l);
        // LengthFilter returns null to accept input unchanged. With a limit of 10, 9 characters
        // present and "ab" typed, it returns "a" and the warning shows.
        if(charsequence != null)
            Toast.makeText(activity, com.teltario.message.R.string.signature_maximum_warning, 0).show();
        return charsequence;
    }

    final ComposeMessageActivity activity;
}
