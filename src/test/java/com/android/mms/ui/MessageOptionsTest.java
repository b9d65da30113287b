package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.sms;
import static com.android.mms.TestPhone.texts;
import static com.android.mms.TestPhone.twoSimCards;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;

import com.android.mms.MmsConfig;
import com.android.mms.model.SlideModel;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.teltario.message.R;
import com.teltario.providers.telephony.SimCard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The options of one message, from a long press on it in the thread. */
@RunWith(RobolectricTestRunner.class)
public class MessageOptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ComposeMessageActivity thread(String address) throws Exception {
        long threadId = Telephony.Threads.getOrCreateThreadId(app, address);
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(app, threadId)).setup().get();
        idle();
        return a;
    }

    /** Long-presses the row showing body and picks the option labelled label. */
    private static void option(ComposeMessageActivity a, String body, String label) throws Exception {
        ListView list = (ListView) a.findViewById(R.id.history);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(body)) {
                list.getChildAt(i).performLongClick();
            }
        }
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().startsWith(label)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private String column(Uri uri, String column) {
        Cursor c = app.getContentResolver().query(uri, new String[] { column }, null, null, "_id");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append('|');
        }
        c.close();
        return b.toString();
    }

    private static void positive() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deletedMessageIsGoneFromTheStoreAndTheScreen() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        sms("sent", "5551234", 2000, "second");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.asus_menu_delete_message));
        positive();
        assertEquals("second|", column(Uri.parse("content://sms"), "body"));
        ListView list = (ListView) a.findViewById(R.id.history);
        assertEquals(1, list.getCount());
        assertFalse(texts(list).contains("first"));
    }

    @Test
    public void lockedMessageIsMarkedAndOffersUnlock() throws Exception {
        Uri first = sms("inbox", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.menu_lock));
        assertEquals("1|", column(first, "locked"));
        option(a, "first", a.getString(R.string.menu_unlock));
        assertEquals("0|", column(first, "locked"));
    }

    @Test
    public void forwardOpensComposeWithTheText() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.menu_forward));
        Intent forward = shadowOf(a).getNextStartedActivity();
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, forward).setup().get();
        idle();
        assertEquals("first", ((TextView) compose.findViewById(R.id.embedded_sms_text_editor)).getText().toString());
    }

    @Test
    public void copyTextPutsTheTextOnTheClipboard() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.copy_message_text));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void detailsShowNumberDateAndType() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.view_message_details));
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        idle();
        String shown = texts(details.getListView());
        assertTrue(shown, shown.contains(a.getString(R.string.text_message)));
        assertTrue(shown, shown.contains("5551234"));
        assertTrue(shown, shown.contains(MessageUtils.formatTimeStamp(app, 1000, true)));
    }

    @Test
    public void deliveryReportShowsTheRecipientsStatus() throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", "5551234");
        v.put("body", "second");
        v.put("status", Telephony.Sms.STATUS_COMPLETE);
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), v);
        ComposeMessageActivity a = thread("5551234");
        option(a, "second", a.getString(R.string.view_delivery_report));
        DeliveryReportActivity report = Robolectric.buildActivity(DeliveryReportActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        String shown = texts(report.getListView());
        assertTrue(shown, shown.contains("5551234"));
        assertTrue(shown, shown.contains(a.getString(R.string.status_received)));
    }

    private void insertSimCard() {
        ShadowServiceManager.addBinderService("isms", ISms.class, new SimCard().service());
        // The phone's telephony service says a card is present.
        Binder binder = new Binder();
        ITelephony phone = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
                new Class<?>[] { ITelephony.class }, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? binder
                        : method.getName().equals("hasIccCardUsingSlotIndex") ? Boolean.TRUE : null);
        binder.attachInterface(phone, ITelephony.class.getName());
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, phone);
    }

    @Test
    public void copyToSimStoresTheMessageOnTheCard() throws Exception {
        insertSimCard();
        sms("inbox", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.menu_copy_to_sim));
        assertEquals("5551234:first|", simMessages());
    }

    private String simMessages() {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/icc"), null, null, null, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(c.getColumnIndex("address"))).append(':')
                    .append(c.getString(c.getColumnIndex("body"))).append('|');
        }
        c.close();
        return b.toString();
    }

    @Test
    public void editPutsAFailedMessageBackInTheEditor() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        sms("failed", "5551234", 2000, "second");
        ComposeMessageActivity a = thread("5551234");
        option(a, "second", a.getString(R.string.menu_edit));
        assertEquals("second", ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).getText().toString());
        assertEquals("first|", column(Uri.parse("content://sms"), "body"));
    }

    /** A picture with a line of text from 5551234 to this phone (5550000) and 5556789; its thread. */
    private long groupMms() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550000");
        RetrieveConf conf = new RetrieveConf();
        conf.setFrom(new EncodedStringValue("5551234"));
        conf.addCc(new EncodedStringValue("5550000"));
        conf.addCc(new EncodedStringValue("5556789"));
        conf.setMessageId("M1".getBytes());
        conf.setDate(1700000000L);
        PduBody body = new PduBody();
        PduPart text = new PduPart();
        text.setContentType("text/plain".getBytes());
        text.setContentLocation("text_0.txt".getBytes());
        text.setCharset(106);
        text.setData("see the photo".getBytes());
        body.addPart(text);
        PduPart image = new PduPart();
        image.setContentType("image/png".getBytes());
        image.setContentLocation("photo.png".getBytes());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        image.setData(png.toByteArray());
        body.addPart(image);
        conf.setBody(body);
        Uri uri = PduPersister.getPduPersister(app).persist(conf, Telephony.Mms.Inbox.CONTENT_URI, true, true, null);
        return Long.parseLong(column(uri, "thread_id").replace("|", ""));
    }

    private ComposeMessageActivity thread(long threadId) throws Exception {
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(app, threadId)).setup().get();
        idle();
        return a;
    }

    @Test
    public void replyToOneOfAGroupOpensAMessageToThatOne() throws Exception {
        ComposeMessageActivity a = thread(groupMms());
        option(a, "see the photo", a.getString(R.string.menu_reply_to));
        ListView people = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, people.getCount());
        int i = people.getItemAtPosition(0).toString().contains("5556789") ? 0 : 1;
        people.performItemClick(null, i, i);
        assertEquals("5556789", shadowOf(app).getNextStartedActivity().getStringExtra("address"));
    }

    @Test
    public void replyAllOpensAMessageToTheSenderAndTheOthers() throws Exception {
        ComposeMessageActivity a = thread(groupMms());
        option(a, "see the photo", a.getString(R.string.menu_reply_all));
        ComposeMessageActivity reply = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("[5551234, 5556789]", reply.getRecipients().getNumbers().toString());
    }

    @Test
    public void forwardOfAPictureOpensComposeWithIt() throws Exception {
        ComposeMessageActivity a = thread(groupMms());
        option(a, "see the photo", a.getString(R.string.menu_forward));
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        SlideModel slide = compose.mWorkingMessage.getSlideshow().getSlide(0);
        assertTrue(slide.hasImage());
        assertEquals("see the photo", slide.getText().getText());
    }

    @Test
    public void saveAttachmentCopiesThePictureToDownloads() throws Exception {
        ComposeMessageActivity a = thread(groupMms());
        option(a, "see the photo", a.getString(R.string.copy_to_sdcard));
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/photo.png");
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() == 4);
    }

    @Test
    public void viewSlideshowShowsTheMessage() throws Exception {
        ComposeMessageActivity a = thread(groupMms());
        option(a, "see the photo", a.getString(R.string.view_slideshow));
        Intent view = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(column(Telephony.Mms.CONTENT_URI, "_id"), ContentUris.parseId(view.getData()) + "|");
    }

    @Test
    public void copyToTheSecondSimReachesThatCard() throws Exception {
        twoSimCards();
        insertSimCard();
        sms("sent", "5551234", 1000, "first");
        ComposeMessageActivity a = thread("5551234");
        option(a, "first", a.getString(R.string.menu_copy_to_sim) + "(SIM B)");
        List<SmsMessage> onSimB = SmsManager.getSmsManagerForSubscriptionId(2).getAllMessagesFromIcc();
        assertEquals(1, onSimB.size());
        assertEquals("first", onSimB.get(0).getMessageBody());
    }

    @Test
    public void reportSpamSendsTheTextToTheCarrierAndOffersToDelete() throws Exception {
        ShadowSystemProperties.override("ro.build.asus.sku", "ATT");
        MmsConfig.init(app);
        twoSimCards();
        sms("inbox", "5551234", 1000, "win a prize");
        ComposeMessageActivity a = thread("5551234");
        option(a, "win a prize", a.getString(R.string.menu_report_as_spam));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("7726:win a prize", sent.getDestinationAddress() + ":" + sent.getText());
        positive();
        assertEquals("", column(Uri.parse("content://sms"), "body"));
    }
}
