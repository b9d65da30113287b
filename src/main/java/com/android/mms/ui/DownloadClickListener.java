/*
 * Decides what a tap on a message's download button does, based on the phone id of the message's
 * SIM. When that SIM can send and a network is available, it downloads at once if the SIM is the
 * default data phone; otherwise it shows a swap dialog or a no-data-connection dialog whose yes
 * button downloads through PreferNetworkConfirmListener2. With no network it shows a toast. When
 * the SIM cannot send, it picks among the no-swap-in-calling, manual-swap and auto-swap dialogs.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;
import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class DownloadClickListener implements View.OnClickListener {
    final MessageListItem listItem;

    DownloadClickListener(MessageListItem item) {
        listItem=item;
    }

    @Override
    public void onClick(View v) {
        final int defSimId = MessageUtils.getDefaultDataPhoneId();
        MmsLog.warn("MessageListItem", "click download button mMessageItem.mPhoneId= " + listItem.mMessageItem.mPhoneId + ", defaultDataPhoneId= " + defSimId);
        if (MessageUtils.canSendOnSim(listItem.mMessageItem.mPhoneId, true)) {
            if (MessageUtils.isNetworkAvailable(listItem.getContext())) {
                if (MessageUtils.isDefaultDataPhone(listItem.mMessageItem.mPhoneId)) {
                    listItem.onDownloadClick();
                } else if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
                    // Every dialog branch casts the item's context to Activity, so the item must
                    // live in an Activity or the cast throws ClassCastException.
                    MessageUtils.showManualSwapDialog((Activity) listItem.getContext());
                } else if (MessageUtils.isAutoSwapEnabled() && listItem.mMessageItem.mPhoneId == MessageUtils.sSwapPhoneId) {
                    MessageUtils.showAutoSwapDialog((Activity) listItem.getContext());
                } else {
                    MmsLog.debug("MessageListItem", "show NoDataConnectionDialog mMessageItem.mPhoneId=" + listItem.mMessageItem.mPhoneId);
                    // The yes button gets a PreferNetworkConfirmListener2 holding this listener,
                    // which calls back into listItem.onDownloadClick.
                    MessageUtils.createNoDataConnectionDialog((Activity) listItem.getContext(), listItem.mMessageItem.mPhoneId, false).setPositiveButton(R.string.yes, new PreferNetworkConfirmListener2(this)).show();
                }
            } else {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(listItem.getContext(), R.string.toast_no_network, 0).show();
            }
        } else if (MessageUtils.isDefaultDataPhone(listItem.mMessageItem.mPhoneId)) {
            MmsLog.debug("MessageListItem", "show No swap in calling dialog");
            MessageUtils.showNoSwapInCallingDialog((Activity) listItem.getContext());
        } else if (MmsConfig.isGbSku() && MmsConfig.isSim2Operator51502()) {
            MessageUtils.showManualSwapDialog((Activity) listItem.getContext());
        } else if (MessageUtils.isAutoSwapEnabled()) {
            MessageUtils.showAutoSwapDialog((Activity) listItem.getContext());
        } else {
            MmsLog.debug("MessageListItem", "show No swap in calling dialog");
            MessageUtils.showNoSwapInCallingDialog((Activity) listItem.getContext());
        }
    }
}
