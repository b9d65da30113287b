/*
 * Copies one message to the SIM card in the background and reports the outcome with a long toast.
 * The body is split into SMS-sized fragments, and each fragment is encoded as a PDU and written to
 * the card. The write goes through ComposeUtils with the subscription index from params[1] when
 * multi-SIM is enabled, or through the default SmsManager otherwise.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;

class CopyToSimTask2 extends AsyncTask {
    final ComposeMessageFragment fragment;

    CopyToSimTask2(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    protected Boolean copyToSim(Object... params) {
        // Starts as true, so a message that matches neither branch copies nothing and still
        // reports success.
        Boolean ret = Boolean.valueOf(true);
        SmsManager smsman = SmsManager.getDefault();
        MessageItem item = (MessageItem) params[0];
        ArrayList<String> messages = SmsMessage.fragmentText(item.mBody);
        try {
            int i;
            // Box type 1 is written as a deliver PDU with the item's address and date and ICC
            // status 1 (read). Box type 2, when not still sending, is written as a submit PDU with
            // status 5 (sent).
            if (item.boxType == 1) {
                for (i = 0; i < messages.size(); i++) {
                    com.android.internal.telephony.gsm.SmsMessage.SubmitPdu pdu = ComposeUtils.getDeliverPdu(null, item.mAddress, (String) messages.get(i), false, null, 0, 0, 0, item.mDate);
                    MmsLog.debug("ComposeMessageFragment", "DeliverPdu: encodedMessage = " + new String(Hex.encodeHex(pdu.encodedMessage)));
                    // Once a fragment fails, later fragments are still encoded and logged but no
                    // longer written, and the result stays false; for example, a failure on
                    // fragment 2 of 3 skips writing fragment 3.
                    if (ret.booleanValue()) {
                        if (ComposeUtils.isMultiSimEnabled()) {
                            ret = Boolean.valueOf(ComposeUtils.copyMessageToIcc(pdu.encodedScAddress, pdu.encodedMessage, 1, ((Integer) params[1]).intValue()));
                        } else {
                            ret = Boolean.valueOf(smsman.copyMessageToIcc(pdu.encodedScAddress, pdu.encodedMessage, 1));
                        }
                    }
                }
            } else if (!item.isSending() && item.boxType == 2) {
                for (i = 0; i < messages.size(); i++) {
                    SmsMessage.SubmitPdu pdu2 = SmsMessage.getSubmitPdu(null, item.mAddress, (String) messages.get(i), false);
                    MmsLog.debug("ComposeMessageFragment", "SubmitPdu: + encodedMessage = " + new String(Hex.encodeHex(pdu2.encodedMessage)));
                    if (ret.booleanValue()) {
                        if (ComposeUtils.isMultiSimEnabled()) {
                            ret = Boolean.valueOf(ComposeUtils.copyMessageToIcc(pdu2.encodedScAddress, pdu2.encodedMessage, 5, ((Integer) params[1]).intValue()));
                        } else {
                            ret = Boolean.valueOf(smsman.copyMessageToIcc(pdu2.encodedScAddress, pdu2.encodedMessage, 5));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during encoding or copying turns the whole result into a failure.
            ret = Boolean.valueOf(false);
            MmsLog.error("ComposeMessageFragment", "copyMessagesToIccTask fail", e);
        }
        messages.clear();
        return ret;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return copyToSim(params);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // No toast is shown once the fragment is no longer attached to an activity.
        if (result.booleanValue() && this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), R.string.toast_copy_to_sim_successful, 1).show();
        } else if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), R.string.toast_copy_to_sim_fail, 1).show();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((Boolean) result);
    }
}
