package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.android.mms.transaction.mmsservice.MmsFileProvider;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.ReadRecInd;
import com.google.android.mms.pdu.RetrieveConf;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** A received MMS whose sender asked for a read report: opening its thread offers to send one. */
@RunWith(RobolectricTestRunner.class)
public class MmsReadReportTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** An unread MMS from a sender with message id MID1 whose read-report header is readReport. */
    private void receiveMms(String from, int readReport) throws Exception {
        RetrieveConf conf = new RetrieveConf();
        conf.setFrom(new EncodedStringValue(from));
        conf.setMessageId("MID1".getBytes());
        conf.setDate(System.currentTimeMillis() / 1000);
        conf.setReadReport(readReport);
        PduBody body = new PduBody();
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setCharset(106);
        text.setContentLocation("text.txt".getBytes());
        text.setData("read me".getBytes());
        body.addPart(text);
        conf.setBody(body);
        PduPersister.getPduPersister(app).persist(conf, Telephony.Mms.Inbox.CONTENT_URI, true, false, null);
    }

    private int unread() {
        Cursor c = app.getContentResolver().query(Uri.parse("content://mms/inbox"), null, "read = 0", null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Checks that the dialog offers the read report, answers yes; returns the report SmsManager sent. */
    private ReadRecInd acceptTheOffer(AlertDialog offer) throws Exception {
        assertEquals(app.getString(com.teltario.message.R.string.message_send_read_report),
                shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.SendMultimediaMessageParams p =
                shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        assertNotNull(p);
        return (ReadRecInd) new PduParser(Files.readAllBytes(
                MmsFileProvider.getFile(p.getContentUri()).toPath()), true).parse();
    }

    /** Opens the only thread from the phone's list; returns the offer, or null once it is read unoffered. */
    private AlertDialog openOnThePhone() throws Exception {
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idleUntil(() -> list.getListView().getCount() == 1);
        ListView lv = list.getListView();
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog || unread() == 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onThePhoneYesSendsTheReadReport() throws Exception {
        receiveMms("5554040", PduHeaders.VALUE_YES);
        assertEquals("5554040", acceptTheOffer(openOnThePhone()).getTo()[0].getString());
        idleUntil(() -> unread() == 0);
        assertEquals(0, unread());
    }

    @Test
    public void onThePhoneNoSendsNone() throws Exception {
        receiveMms("5554040", PduHeaders.VALUE_YES);
        openOnThePhone().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> unread() == 0);
        assertEquals(0, unread());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
    }

    @Test
    public void onThePhoneAThreadAskingNoReportOffersNone() throws Exception {
        receiveMms("5554040", PduHeaders.VALUE_NO);
        assertNull(openOnThePhone());
        assertEquals(0, unread());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void openingTheThreadOffersTheReadReportAndSendsIt() throws Exception {
        receiveMms("5551234", PduHeaders.VALUE_YES);
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        Robolectric.buildActivity(ConversationListPad.class, shadowOf(list).getNextStartedActivity()).setup();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ReadRecInd report = acceptTheOffer((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("5551234", report.getTo()[0].getString());
        assertEquals("MID1", new String(report.getMessageId()));
        assertEquals(PduHeaders.READ_STATUS_READ, report.getReadStatus());
        idleUntil(() -> unread() == 0);
        assertEquals(0, unread());
    }
}
