package com.android.mms.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.internal.telephony.gsm.SmsMessage;
import com.teltario.message.R;

/**
 * The compose screens' share of the helpers; everything they have in common with the other
 * screens comes from MessageUtils.
 */
public class ComposeUtils extends MessageUtils {
    // Work the compose screen put off until its draft is settled.
    static Runnable deferredTask;

    private ComposeUtils() {
    }

    public static void runDeferredTask() {
        Runnable task = deferredTask;
        deferredTask = null;
        if (task != null) {
            task.run();
        }
    }

    public static void showMmsConvertNotice(Activity activity) {
        Toast.makeText(activity, R.string.converting_to_picture_message, Toast.LENGTH_SHORT).show();
    }

    /** Text shared with an e-mail address or subject keeps them. */
    public static boolean isJoinEmailAddressWithSubject(Activity activity) {
        Intent intent = activity.getIntent();
        return intent != null && (intent.hasExtra(Intent.EXTRA_EMAIL) || intent.hasExtra(Intent.EXTRA_SUBJECT));
    }

    public static String getEmailAddressWithSubject(Activity activity) {
        Intent intent = activity.getIntent();
        String[] addresses = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        return "\n" + (addresses == null ? "" : TextUtils.join(", ", addresses) + " ")
                + (subject == null ? "" : subject);
    }

    /** A received message as the SIM stores it, with its original date. */
    public static SmsMessage.SubmitPdu getDeliverPdu(String scAddress, String address, String text,
            boolean statusReport, byte[] header, int encoding, int languageTable, int languageShiftTable, long date) {
        return SmsMessage.getDeliverPdu(scAddress, address, text, date);
    }
}
