/*
 * Prepares the signature edit box when its preference is tapped. It detaches and reattaches the
 * activity's change listeners, then moves the cursor to the end of the saved signature. If no
 * signature is saved, it first fills in the default signature text.
 */
package com.android.mms.ui;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.android.mms.MmsApp;
import com.teltario.message.R;

class SignatureClickListener implements Preference.OnPreferenceClickListener {
    final MessagingPreferenceActivity activity;

    SignatureClickListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference arg0) {
        activity.detachChangeListeners();
        activity.attachChangeListeners();
        SharedPreferences mSharedPreferences = PreferenceManager.
                getDefaultSharedPreferences(MmsApp.getInstance());
        String signatureEdittxt = mSharedPreferences.getString("pref_key_signature_edit_text", null);
        // A null saved signature and an empty one both lead to the default text.
        if ((signatureEdittxt != null) && (signatureEdittxt.length() != 0)) {
            activity.signatureEditTextPref.getEditText().setSelection(signatureEdittxt.length());
        } else {
            String defaultSignature = activity.getResources().
                    getString(R.string.signature_edittext_default_value);
            activity.signatureEditTextPref.getEditText().setText(defaultSignature);
            activity.signatureEditTextPref.getEditText().setSelection(defaultSignature.length());
        }
        // Returning false lets the framework continue its usual click handling.
        return false;
    }
}
