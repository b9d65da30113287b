package com.android.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.mms.transaction.SmsReceiverService;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * What several tests do with the phone: store an SMS, read a box, run the SMS sends, hand over a
 * picture, put two SIM cards in, let the screens run, read a screen's texts.
 */
public final class TestPhone {
    private TestPhone() {
    }

    /** An SMS in the phone's store, in box (inbox, sent, draft, failed …). */
    public static Uri sms(String box, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/" + box), v);
    }

    /** A sent MMS with a subject and one text part, as the phone stores it. */
    public static void sentMms(String to, String subject, long date, String textBody) throws Exception {
        SendReq req = new SendReq();
        req.setTo(new EncodedStringValue[] { new EncodedStringValue(to) });
        req.setTransactionId(("T" + date).getBytes());
        req.setSubject(new EncodedStringValue(subject));
        req.setDate(date);
        PduBody body = new PduBody();
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setContentLocation("text_0.txt".getBytes());
        text.setCharset(106);
        text.setData(textBody.getBytes());
        body.addPart(text);
        req.setBody(body);
        PduPersister.getPduPersister(RuntimeEnvironment.getApplication()).persist(req, Telephony.Mms.Sent.CONTENT_URI,
                true, false, null);
    }

    /** A picture as the gallery would hand it over: a JPEG file. */
    public static Uri picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(f);
    }

    /** Taps the cancel button that a picture of the composer draws in its top right corner. */
    public static void tapCancel(View image) {
        image.draw(new Canvas(Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = image.getWidth() - image.getPaddingRight() - 1, y = image.getPaddingTop() + 1;
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The SMS of a box as column:body|, oldest first. */
    public static String messages(String box, String column) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://sms/" + box), new String[] { column, "body" }, null, null, "_id");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(':').append(c.getString(1)).append('|');
        }
        c.close();
        return b.toString();
    }

    /**
     * Runs the SMS services that were started, in turn, as the phone would; SmsManager reports each
     * message with result. Returns what SmsManager was given, as address:text|.
     */
    public static String runSmsSends(int result) throws Exception {
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        StringBuilder sent = new StringBuilder();
        Method handle = SmsReceiverService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!SmsReceiverService.class.getName().equals(i.getComponent().getClassName())) {
                continue;
            }
            handle.invoke(Robolectric.buildService(SmsReceiverService.class, i).create().get(), i);
            ShadowSmsManager.TextSmsParams p = manager.getLastSentTextMessageParams();
            if (p != null) {
                sent.append(p.getDestinationAddress()).append(':').append(p.getText()).append('|');
                manager.clearLastSentTextMessageParams();
                p.getSentIntent().send(RuntimeEnvironment.getApplication(), result, null);
            }
            idle();
        }
        return sent.toString();
    }

    /** Two SIM cards (SIM A, SIM B: subscriptions 1 and 2) in the phone's slots. */
    public static void twoSimCards() {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(phone).setPhoneCount(2);
        shadowOf(phone).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("SIM A").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("SIM B").buildSubscriptionInfo());
    }

    /** Two seconds of the main thread, giving the pool threads time. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** The texts a view shows, each followed by |. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
