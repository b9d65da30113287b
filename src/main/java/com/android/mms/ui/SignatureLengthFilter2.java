/*
 * Limits signature length like LengthFilter and shows a warning toast whenever the parent filter
 * changes or rejects the input.
 */
package com.android.mms.ui;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.teltario.message.R;

class SignatureLengthFilter2 extends InputFilter.LengthFilter {
    final ComposeMessageFragment fragment;

    SignatureLengthFilter2(ComposeMessageFragment host, int maxLength) {
        super(maxLength);
        fragment = host;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // LengthFilter returns null to accept the input as is. Otherwise it returns the cut or
        // empty replacement; for example, typing 3 characters with 1 slot left keeps only the
        // first.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered != null) {
            Toast.makeText(fragment.getActivity(), R.string.signature_maximum_warning, Toast.LENGTH_SHORT).show();
        }
        return filtered;
    }
}
