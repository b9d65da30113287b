/*
 * Dialog click handler that deletes one SIM message by its ICC index string, temporarily making
 * the fragment's slot the default SMS phone on Lollipop so the default SmsManager targets that
 * SIM, then restoring the previous default and dismissing the dialog.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import com.android.mms.MmsApp;

class DeleteClickListener implements DialogInterface.OnClickListener {

    final ManageSimMessagesFragment mFragment;
    final String mMessageIndex;

    DeleteClickListener(ManageSimMessagesFragment fragment, String messageIndex) {
        mFragment = fragment;
        mMessageIndex = messageIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows the progress state before the blocking delete; deleteFromSim with true then starts
        // a reload for any parsable index.
        mFragment.setState(ManageSimMessagesFragment.STATE_LOADING);

        // Saved before switching so the same value can be written back once the delete returns.
        int defaultSmsPhoneId = MessageUtils.getDefaultSmsPhoneId();
        if (MmsApp.isAndroidLollipop() && (defaultSmsPhoneId != mFragment.mSimSlot)) {
            MessageUtils.setDefaultSmsPhoneId(mFragment.getActivity(), mFragment.mSimSlot);
        }
        // Runs on the UI thread, so the click waits until the SIM call returns.
        mFragment.deleteFromSim(mMessageIndex, true);
        if (MmsApp.isAndroidLollipop() && (defaultSmsPhoneId != -1)) {
            MessageUtils.setDefaultSmsPhoneId(mFragment.getActivity(), defaultSmsPhoneId);
        }
        dialog.dismiss();
    }
}
