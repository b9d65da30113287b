/*
 * Handles the two buttons of the SIM screen's copy-all confirmation dialog. Both buttons clear the
 * fragment's skip-refresh flag and dismiss the dialog, but only the positive button copies every
 * message to the device and refreshes the list first. Any other button value does nothing.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

class ManageSimDialogListener implements DialogInterface.OnClickListener {
        final ManageSimMessagesFragment mFragment;

        ManageSimDialogListener(ManageSimMessagesFragment fragment) {
            this.mFragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // -2 is DialogInterface.BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. The copy
                // happens before the refresh so the list shows the new state.
                case -2:
                    mFragment.mSkipRefresh = false;
                    dialog.dismiss();
                    break;
                case -1:
                    mFragment.copyAllToDevice();
                    mFragment.refreshMessageList();
                    mFragment.mSkipRefresh = false;
                    dialog.dismiss();
                    break;
            }
        }
    }
