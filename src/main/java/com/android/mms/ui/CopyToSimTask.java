/*
 * Copies one message item to the SIM card in the background and toasts whether the copy worked.
 * The body is split into SMS-sized parts, and each part is encoded as a PDU and written
 * separately. When multi-SIM is enabled, the write uses a sub id taken from the second argument.
 * The raw AsyncTask calls onPostExecute(Object), which casts the result to Boolean and shows the
 * success or failure toast.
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

class CopyToSimTask extends AsyncTask {
	final ComposeMessageActivity activity;
	CopyToSimTask(ComposeMessageActivity composemessageactivity) {
		super();
		activity = composemessageactivity;
	}
	
	/**
	 * params[0] is the MessageItem; params[1] is an Integer sub id that is read only when
	 * multi-SIM is enabled.
	 */
	protected Boolean copyToSim(Object... params) {
		boolean success = true;
		SmsManager smsmanager = SmsManager.getDefault();
		MessageItem messageItem= (MessageItem)params[0];
		ArrayList<String> parts = SmsMessage.fragmentText(messageItem.mBody);
		//copy to SIM card
		try	{
			// Box type 1 builds deliver PDUs carrying the address and the original date and stores
			// them with status 1. Box type 2, for non-MMS items only, builds submit PDUs stored
			// with status 5.
			if (messageItem.boxType == 1) {
				for (int i = 0; i < parts.size(); ++i) {
					com.android.internal.telephony.gsm.SmsMessage.SubmitPdu submitPdu = ComposeUtils.getDeliverPdu(null, messageItem.mAddress, (String) parts.get(i), false, null, 0, 0, 0, messageItem.mDate);
					// Hex.encodeHex turns the PDU bytes into hex characters for the debug log.
					MmsLog.debug("ComposeMessageActivity", "DeliverPdu: encodedMessage = " + new String(Hex.encodeHex(submitPdu.encodedMessage)));
					// After the first failed write, the remaining parts are still encoded and
					// logged but not written, so the result stays false.
					if(success) {
						if(ComposeUtils.isMultiSimEnabled()) {
							int subId = ((Integer)params[1]).intValue();
							success = ComposeUtils.copyMessageToIcc(submitPdu.encodedScAddress, submitPdu.encodedMessage, 1, subId);
            			} else {
            				success = smsmanager.copyMessageToIcc(submitPdu.encodedScAddress, submitPdu.encodedMessage, 1);
            			}
					}
				}
			} else if (!messageItem.isMms() && messageItem.boxType == 2) {
				for (int j = 0; j < parts.size(); j++) {
                    SmsMessage.SubmitPdu submitPdu = SmsMessage.getSubmitPdu(null, messageItem.mAddress, parts.get(j), false);
                    MmsLog.debug("ComposeMessageActivity", "SubmitPdu: + encodedMessage = " + new String(Hex.encodeHex(submitPdu.encodedMessage)));
                    if(success) {                            	
                    	if(ComposeUtils.isMultiSimEnabled()) {
                    		int subId = ((Integer)params[1]).intValue();
                    		success = ComposeUtils.copyMessageToIcc(submitPdu.encodedScAddress, submitPdu.encodedMessage, 5, subId);				
                    	} else {
                    		success = smsmanager.copyMessageToIcc(submitPdu.encodedScAddress, submitPdu.encodedMessage, 5);
                    	}
                    }
				}
			}
		} catch(Exception e) {
			// Any exception, such as a missing or wrongly typed argument, yields false instead of
			// ending the task with an error.
			success = false;
			MmsLog.error("ComposeMessageActivity", "copyMessagesToIccTask fail", e);
		}
		parts.clear();
		return Boolean.valueOf(success);
	}
	
	@Override
	protected Object doInBackground(Object params[]) {
		return copyToSim(params);
	}
	
	protected void onPostExecute(Boolean bool) {
		super.onPostExecute(bool);
		if (bool.booleanValue())
			Toast.makeText(activity, R.string.toast_copy_to_sim_successful,Toast.LENGTH_LONG).show();
		else
			Toast.makeText(activity, R.string.toast_copy_to_sim_fail,
					Toast.LENGTH_LONG).show();
	}

	/**
	 * This is the overload the raw AsyncTask calls; it forwards to the Boolean overload.
	 */
	@Override
	protected void onPostExecute(Object obj) {
		onPostExecute((Boolean)obj);
	}
}
