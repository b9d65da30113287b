package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.transaction.mmsservice.MmsFileProvider;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.SelectMmsSubscription;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.teltario.message.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** An MMS announced by a WAP push: downloaded on the button, or at once where auto-retrieve is on. */
@RunWith(RobolectricTestRunner.class)
public class MmsDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSmsManager manager = shadowOf(SmsManager.getDefault());

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** An m-notification-ind from 5551234 for the message at http://mmsc/1. */
    private static byte[] notificationInd() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] { (byte) 0x8C, (byte) 0x82, (byte) 0x98, 'T', '1', 0, (byte) 0x8D, (byte) 0x90,
                (byte) 0x89, 19, (byte) 0x80 });
        b.write("5551234/TYPE=PLMN".getBytes());
        b.write(new byte[] { 0, (byte) 0x8A, (byte) 0x80, (byte) 0x8E, 2, 0x10, 0,
                (byte) 0x88, 5, (byte) 0x81, 3, 1, 0x51, (byte) 0x80, (byte) 0x83 });
        b.write("http://mmsc/1".getBytes());
        b.write(0);
        return b.toByteArray();
    }

    /** The m-retrieve-conf the MMSC answers with: a picture and "hello". */
    private byte[] retrieveConf() throws Exception {
        SendReq req = new SendReq();
        req.setFrom(new EncodedStringValue("5551234"));
        req.setDate(System.currentTimeMillis() / 1000);
        PduBody body = new PduBody();
        PduPart picture = new PduPart();
        picture.setContentType("image/png".getBytes());
        picture.setContentLocation("dot.png".getBytes());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture.setData(png.toByteArray());
        body.addPart(picture);
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setCharset(106);
        text.setContentLocation("text.txt".getBytes());
        text.setData("hello".getBytes());
        body.addPart(text);
        req.setBody(body);
        byte[] pdu = new PduComposer(app, req).make();
        pdu[1] = (byte) 0x84; // m-send-req becomes m-retrieve-conf
        return pdu;
    }

    /** The push comes in through PushReceiver; the service it starts runs. */
    private void receivePush() throws Exception {
        new PushReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message").putExtra("data", notificationInd()));
        runTransactionService();
    }

    /** Runs the services started so far, as the phone would (SelectMmsSubscription's first). */
    private void runTransactionService() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (SelectMmsSubscription.class.getName().equals(i.getComponent().getClassName())) {
                Method handle = SelectMmsSubscription.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(SelectMmsSubscription.class, i).create().get(), i);
            } else if (TransactionService.class.getName().equals(i.getComponent().getClassName())) {
                ServiceController<TransactionService> service =
                        Robolectric.buildService(TransactionService.class, i).create();
                service.get().onHandleIntent(i);
                service.destroy();
            }
        }
    }

    /** The MMS service answers the download it was given with the retrieved PDU. */
    private void answerDownload(ShadowSmsManager manager) throws Exception {
        ShadowSmsManager.DownloadMultimediaMessageParams p = manager.getLastDownloadedMultimediaMessageParams();
        assertEquals("http://mmsc/1", p.getLocationUrl());
        try (FileOutputStream out = new FileOutputStream(MmsFileProvider.getFile(p.getContentUri()))) {
            out.write(retrieveConf());
        }
        p.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        runTransactionService();
    }

    private String inbox() {
        Cursor c = app.getContentResolver().query(Uri.parse("content://mms/inbox"),
                new String[] { "m_type" }, null, null, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getInt(0)).append('|');
        }
        c.close();
        return b.toString();
    }

    @Test
    public void downloadButtonFetchesTheMessageOverItsSimAndTheThreadShowsIt() throws Exception {
        // Two SIMs; the message came in on the first (subscription 1).
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        ShadowSmsManager sim1 = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_mms_auto_retrieval", false).commit();
        receivePush();
        assertNull(manager.getLastDownloadedMultimediaMessageParams());
        assertEquals("130|", inbox());

        long threadId = Telephony.Threads.getOrCreateThreadId(app, "5551234");
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(app, threadId)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.history);
        idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.btn_download_msg) != null
                && list.getChildAt(0).findViewById(R.id.btn_download_msg).isShown());
        list.getChildAt(0).findViewById(R.id.btn_download_msg).performClick();
        runTransactionService();
        answerDownload(sim1);
        assertEquals("132|", inbox());

        idleUntil(() -> list.getChildCount() == 1 && "hello".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.text_view)).getText().toString()));
        View row = list.getChildAt(0);
        assertEquals("hello", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void withAutoRetrieveTheMessageIsFetchedAtOnce() throws Exception {
        receivePush();
        assertNotNull(manager.getLastDownloadedMultimediaMessageParams());
        answerDownload(manager);
        assertEquals("132|", inbox());
    }
}
