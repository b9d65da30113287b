package com.android.mms.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.android.mms.TestPhone;
import com.android.mms.ui.ClassZeroActivity;
import com.android.mms.ui.ComposeMessageActivity;
import com.android.mms.ui.ConversationList;
import com.android.mms.ui.IncomingNotificationActivity;
import com.android.mms.ui.QuickReplyActivity;
import com.android.mms.ui.QuickReplyDialogFragment;
import com.teltario.message.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Messages arriving: the popup, the quick reply, a class-zero SMS and a WAP SI push. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A GSM SMS-DELIVER from address with a 7-bit text; dcs 0x10 makes it class zero. */
    private static byte[] pdu(String address, String text, int dcs) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] { 0, 4, (byte) address.length(), (byte) 0x81 });
        String digits = address.length() % 2 == 0 ? address : address + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        b.write(new byte[] { 0, (byte) dcs, 0x52, 0x10, 0x21, 0x21, 0x43, 0x65, 0 });
        b.write(GsmAlphabet.stringToGsm7BitPacked(text));
        return b.toByteArray();
    }

    private static Intent deliver(String action, byte[] pdu) {
        return new Intent(action).putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
    }

    /** Runs the service that the receiver started with the broadcast. */
    private void receive(BroadcastReceiver receiver, Intent broadcast) {
        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, broadcast);
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent.getComponent().getClassName().equals(TransactionService.class.getName())) {
            Robolectric.buildService(TransactionService.class, intent).create().get().onHandleIntent(intent);
        } else {
            Robolectric.buildService(SmsReceiverService.class, intent).create().get().onHandleIntent(intent);
        }
    }

    private Intent nextStarted(Class<?> activity) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + activity.getName());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private Cursor waitFor(String uri, String selection, String... args) throws Exception {
        for (int i = 0; i < 100; i++) {
            Cursor c = app.getContentResolver().query(Uri.parse(uri), null, selection, args, null);
            if (c.moveToFirst()) {
                return c;
            }
            c.close();
            idle();
        }
        throw new AssertionError("nothing in " + uri + " where " + selection);
    }

    @Test
    public void incomingSmsIsAnUnreadThreadAtTheTopOfTheListWithANotification() throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", "5559999");
        v.put("date", 1000L);
        v.put("body", "older");
        v.put("read", 1);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu("5551234", "new one", 0)));
        waitFor("content://sms/inbox", "address = ? AND read = 0", "5551234").close();
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        assertEquals(2, list.getListView().getCount());
        View top = list.getListView().getChildAt(0);
        TextView subject = top.findViewById(R.id.subject);
        assertEquals("new one", subject.getText().toString());
        assertEquals(Typeface.BOLD, subject.getTypeface().getStyle() & Typeface.BOLD);
        assertTrue(((TextView) top.findViewById(R.id.from)).getText().toString()
                .replaceAll("\\D", "").contains("5551234"));
    }

    @Test
    public void smsFromABlockedNumberIsStoredBlockedWithoutNotificationOrListRow() throws Exception {
        ContentValues blocked = new ContentValues();
        blocked.put("displayname", "5550808");
        app.getContentResolver().insert(Uri.parse("content://blocklist/blocklist"), blocked);
        receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu("5550808", "buy now", 0)));
        waitFor("content://sms/inbox", "address = ? AND block = 1", "5550808").close();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu("5551234", "hello", 0)));
        waitFor("content://sms/inbox", "address = ? AND block = 0 AND read = 0", "5551234").close();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        assertEquals(1, list.getListView().getCount());
        assertTrue(TestPhone.texts(list.getListView().getChildAt(0)).contains("hello"));
    }

    /** The badge count of the last badge broadcast. */
    private int badge() {
        int count = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction().equals("android.intent.action.BADGE_COUNT_UPDATE")) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void unreadCountsReachTheBadgeAndTheListUntilTheThreadIsOpened() throws Exception {
        for (String from : new String[] { "5551001", "5551001", "5551002" }) {
            receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu(from, "hi " + from, 0)));
        }
        assertEquals(3, badge());
        ActivityController<ConversationList> controller = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        idle();
        ListView lv = controller.get().getListView();
        int first = TestPhone.texts(lv.getChildAt(0)).contains("5551001") ? 0 : 1;
        assertEquals("2", ((TextView) lv.getChildAt(first).findViewById(R.id.unread_count)).getText().toString());
        assertEquals("1", ((TextView) lv.getChildAt(1 - first).findViewById(R.id.unread_count)).getText().toString());

        lv.performItemClick(lv.getChildAt(first), first, lv.getItemIdAtPosition(first));
        controller.pause().stop();
        Robolectric.buildActivity(ComposeMessageActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().pause().stop();
        idle();
        controller.restart().resume().pause().stop();
        assertEquals(1, badge());
    }

    @Test
    public void incomingSmsOpensThePopupWhoseViewOpensTheThread() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_incoming_preview", true).commit();
        receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu("5551234", "see you at 8", 0)));
        IncomingNotificationActivity popup = Robolectric.buildActivity(IncomingNotificationActivity.class,
                nextStarted(IncomingNotificationActivity.class)).setup().get();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("see you at 8", ((TextView) dialog.findViewById(R.id.message_content)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.sender_name)).getText().toString()
                .replaceAll("\\D", "").contains("5551234"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Cursor sms = waitFor("content://sms/inbox", "address = ?", "5551234");
        long threadId = sms.getLong(sms.getColumnIndex("thread_id"));
        sms.close();
        Intent view = shadowOf(popup).getNextStartedActivity();
        assertEquals(String.valueOf(threadId), view.getData().getLastPathSegment());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void quickReplySendsTheTypedAnswerToTheSender() throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", "5557777");
        v.put("date", System.currentTimeMillis());
        v.put("body", "are you coming?");
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);

        QuickReplyActivity activity = Robolectric.buildActivity(QuickReplyActivity.class,
                new Intent().setClassName(app, QuickReplyActivity.class.getName())).setup().get();
        idle();
        QuickReplyDialogFragment reply = (QuickReplyDialogFragment) activity.getFragmentManager()
                .findFragmentByTag("QuickReplyActivity");
        reply.editor.setText("on my way");
        assertTrue(reply.getDialog().findViewById(R.id.img_send).isEnabled());
        reply.getDialog().findViewById(R.id.img_send).performClick();

        waitFor("content://sms/queued", "address = ? AND body = ?", "5557777", "on my way").close();
        receive(new SmsReceiver(), new Intent(SmsReceiverService.ACTION_SEND_MESSAGE));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5557777", sent.getDestinationAddress());
        assertEquals("on my way", sent.getText());
    }

    @Test
    public void classZeroSmsIsShownAndSaveStoresItInTheInbox() throws Exception {
        receive(new SmsReceiver(), deliver(Sms.Intents.SMS_DELIVER_ACTION, pdu("5552020", "flash news", 0x10)));
        Robolectric.buildActivity(ClassZeroActivity.class, nextStarted(ClassZeroActivity.class)).setup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("flash news", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Cursor sms = waitFor("content://sms/inbox", "address = ?", "5552020");
        assertEquals("flash news", sms.getString(sms.getColumnIndex("body")));
        assertEquals(1, sms.getInt(sms.getColumnIndex("read")));
        sms.close();
    }

    /**
     * Receives a WAP SI push from 5553030, WBXML SI 1.0, UTF-8: <si><indication href="http://www.example.com/"
     * si-id="1" action="signal-medium">Hello from WAP</indication></si>, the action left out without withAction.
     * Returns the body of the inbox message it becomes.
     */
    private String receiveSi(boolean withAction) throws Exception {
        ByteArrayOutputStream si = new ByteArrayOutputStream();
        si.write(new byte[] { 2, 5, 0x6A, 0, 0x45, (byte) 0xC6, 0x0D, 3 });
        si.write("example".getBytes());
        si.write(new byte[] { 0, (byte) 0x85, 0x11, 3, '1', 0 });
        si.write(withAction ? new byte[] { 0x07, 1, 3 } : new byte[] { 1, 3 });
        si.write("Hello from WAP".getBytes());
        si.write(new byte[] { 0, 1, 1 });
        Intent push = deliver(Sms.Intents.WAP_PUSH_DELIVER_ACTION, pdu("5553030", "push", 0))
                .setType("application/vnd.wap.sic").putExtra("data", si.toByteArray())
                .putExtra("pduType", 6).putExtra("transactionId", 1);
        receive(new PushReceiver(), push);
        Cursor sms = waitFor("content://sms/inbox", "address = ?", "5553030");
        String body = sms.getString(sms.getColumnIndex("body"));
        sms.close();
        return body;
    }

    @Test
    public void wapSiPushBecomesAMessageWithItsUrlAndText() throws Exception {
        String body = receiveSi(true);
        assertTrue(body, body.contains("http://www.example.com/") && body.contains("Hello from WAP"));
        Cursor wap = waitFor("content://sms/wap", "href = ?", "http://www.example.com/");
        assertNotNull(wap.getString(wap.getColumnIndex("content")));
        wap.close();
    }

    @Test
    public void wapSiPushWithoutAnActionStillBecomesAMessage() throws Exception {
        String body = receiveSi(false);
        assertTrue(body, body.contains("http://www.example.com/") && body.contains("Hello from WAP"));
    }

    /**
     * Receives a WAP SL push from 5553030, WBXML SL 1.0, UTF-8: <sl href="http://www.example.com/" action=...>,
     * action given by its token (5 execute-low, 6 execute-high). Returns the activity it started, if any.
     */
    private Intent receiveSl(int action) throws Exception {
        ByteArrayOutputStream sl = new ByteArrayOutputStream();
        sl.write(new byte[] { 2, 6, 0x6A, 0, (byte) 0x85, (byte) action, 0x0A, 3 });
        sl.write("example".getBytes());
        sl.write(new byte[] { 0, (byte) 0x85, 1 });
        shadowOf(app).clearNextStartedActivities();
        receive(new PushReceiver(), deliver(Sms.Intents.WAP_PUSH_DELIVER_ACTION, pdu("5553030", "push", 0))
                .setType("application/vnd.wap.slc").putExtra("data", sl.toByteArray()));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void wapSlPushOpensTheBrowserOnlyWhenItsActionIsExecuteHigh() throws Exception {
        Intent browser = receiveSl(6);
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/", browser.getAction() + " " + browser.getData());
        assertNull(receiveSl(5));
    }
}
