/*
 * Handler that runs the deferred second-slot load posted by the fragment's startQuery: it shows
 * the empty state if the second SIM is not ready on a multi-SIM device, otherwise makes that slot
 * the default SMS phone and starts the ICC query under ICC_CARD_ID_2 on Lollipop, or runs
 * LoadCursorTask on older releases.
 */
package com.android.mms.ui;

import android.os.Handler;
import android.os.Message;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

class SlotQueryHandler extends Handler {

    final ManageSimMessagesFragment mFragment;

    SlotQueryHandler(ManageSimMessagesFragment fragment) {
        // The no-argument Handler binds to the looper of the thread that creates it.
        super();
        mFragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        // The message's what code is not checked, so any message delivered here starts the
        // second-slot load.
        super.handleMessage(message);

        // Mirrors the first-slot check in startQuery, using the second slot's index.
        if (MessageUtils.isMultiSimEnabled() && !MessageUtils.isSimReady(ManageSimMessagesFragment.SUB2)) {
            MmsLog.info(ManageSimMessagesFragment.TAG, "Slot 2 is not ready");
            mFragment.setState(ManageSimMessagesFragment.STATE_EMPTY);
        } else {
            if (MmsApp.isAndroidLollipop()) {
                MessageUtils.setDefaultSmsPhoneId(mFragment.getActivity(), ManageSimMessagesFragment.SUB2);
                // Cancelling the pending token first keeps only the latest second-slot query
                // running.
                mFragment.mQueryHandler.cancelOperation(ManageSimMessagesFragment.ICC_CARD_ID_2);
                mFragment.mQueryHandler.startQuery(ManageSimMessagesFragment.ICC_CARD_ID_2, null, mFragment.mIccUri, null, null, null, null);
            } else {
                (new LoadCursorTask(mFragment, mFragment.getActivity())).execute();
            }
        }
    }
}
