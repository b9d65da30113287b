package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowSmsManager;

/** The large-screen list with its compose pane, and the new-message window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge", shadows = PadTest.HandlerThreadQueries.class)
public class PadTest {
    /**
     * Robolectric's AsyncQueryHandler answers on the calling thread; on a phone the answer comes on
     * the handler's own thread, which the compose pane (querying from a pool thread) relies on.
     */
    @Implements(AsyncQueryHandler.class)
    public static class HandlerThreadQueries extends ShadowAsyncQueryHandler {
        @RealObject AsyncQueryHandler real;

        @Implementation
        @Override
        protected void startQuery(int token, Object cookie, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String orderBy) {
            real.post(() -> super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(PermissionUtils.REQUIRED_PERMISSIONS);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    private Uri sms(String box, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        return app.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return v.isShown() && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    /** The launcher's start on a large screen: the phone list hands off to the pad list. */
    private ConversationListPad openPad() throws Exception {
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConversationListPad.class.getName(), next.getComponent().getClassName());
        ConversationListPad pad = Robolectric.buildActivity(ConversationListPad.class, next).setup().get();
        idle();
        return pad;
    }

    /** Runs the services that the send started, as the phone would; returns what SmsManager sent. */
    private String runSendServices() throws Exception {
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        StringBuilder sent = new StringBuilder();
        Method handle = SmsReceiverService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!SmsReceiverService.class.getName().equals(i.getComponent().getClassName())) {
                continue;
            }
            handle.invoke(Robolectric.buildService(SmsReceiverService.class, i).create().get(), i);
            ShadowSmsManager.TextSmsParams p = manager.getLastSentTextMessageParams();
            if (p != null) {
                sent.append(p.getDestinationAddress()).append(':').append(p.getText()).append('|');
                manager.clearLastSentTextMessageParams();
                p.getSentIntent().send(app, Activity.RESULT_OK, null);
            }
        }
        return sent.toString();
    }

    private String bodies(String box) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                new String[] { "address", "body" }, null, null, "_id");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(':').append(c.getString(1)).append('|');
        }
        c.close();
        return b.toString();
    }

    @Test
    public void launcherShowsBothPanes() throws Exception {
        sms("inbox", "5551234", 1000, "hello pad");
        ConversationListPad pad = openPad();
        ConversationListFragment list = (ConversationListFragment) pad.getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
        assertEquals(1, list.getListView().getCount());
        assertTrue(texts(pad.findViewById(R.id.history)).startsWith("hello pad|"));
    }

    @Test
    public void tappingAThreadShowsItInTheRightPane() throws Exception {
        sms("inbox", "5551234", 1000, "older thread");
        sms("inbox", "5556789", 2000, "newer thread");
        ConversationListPad pad = openPad();
        assertTrue(texts(pad.findViewById(R.id.history)).startsWith("newer thread|"));
        ListView lv = ((ConversationListFragment) pad.getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment)).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idle();
        assertTrue(texts(pad.findViewById(R.id.history)).startsWith("older thread|"));
    }

    @Test
    public void sendingFromThePaneGoesThroughSmsManager() throws Exception {
        sms("inbox", "5551234", 1000, "hi");
        ConversationListPad pad = openPad();
        ((TextView) pad.findViewById(R.id.embedded_sms_text_editor)).setText("answer");
        idle();
        pad.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("5551234:answer|", runSendServices());
        assertEquals("5551234:answer|", bodies("sent"));
    }

    @Test
    public void newMessageWindowSendsToATypedNumber() throws Exception {
        Intent intent = new Intent("android.intent.action.ComposeNewMessage")
                .setClassName("com.teltario.message", "com.android.mms.ui.ComposeNewMessage");
        ComposeNewMessage window = Robolectric.buildActivity(ComposeNewMessage.class, intent).setup().get();
        idle();
        ((TextView) window.findViewById(R.id.recipients_editor)).append("5550001,");
        idle();
        ((TextView) window.findViewById(R.id.embedded_sms_text_editor)).setText("new one");
        idle();
        window.findViewById(R.id.send_button_sms).performClick();
        idle();
        assertEquals("5550001:new one|", runSendServices());
        assertEquals("5550001:new one|", bodies("sent"));
        assertTrue(window.isFinishing());
    }
}
