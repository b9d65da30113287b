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
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mms.data.Conversation;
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
import org.robolectric.shadows.ShadowAlertDialog;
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
        // Thread ids start again in each test's store: drop the threads an earlier test left in
        // the process-wide cache.
        Conversation.cacheAllThreads(app);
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
        return bodies(box, "address");
    }

    /** The messages of a box as column:body|, oldest first. */
    private String bodies(String box, String column) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + box),
                new String[] { column, "body" }, null, null, "_id");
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

    private static ConversationListFragment listOf(ConversationListPad pad) {
        return (ConversationListFragment) pad.getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
    }

    private int count(String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void composeScreenOnALargeScreenHandsOffToThePadList() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class)).create().get();
        assertTrue(compose.isFinishing());
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(ConversationListPad.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void markAllReadFromTheListMenu() throws Exception {
        sms("inbox", "5551234", 1000, "unread one");
        ConversationListPad pad = openPad();
        shadowOf(pad).clickMenuItem(R.id.asus_conversation_list_fragment_options_menu_mark_all_read);
        idle();
        assertEquals(0, count("read=0"));
    }

    @Test
    public void deleteInMultiSelectGraysTheComposePane() throws Exception {
        sms("inbox", "5551234", 1000, "first");
        sms("inbox", "5556789", 2000, "second");
        ConversationListPad pad = openPad();
        ConversationListFragment list = listOf(pad);
        shadowOf(pad).clickMenuItem(R.id.asus_conversation_list_fragment_options_menu_delete_multiple_threads);
        idle();
        assertEquals(View.VISIBLE,
                pad.findViewById(R.id.conversation_list_activity_imageview_translucent_gray).getVisibility());
        ListView lv = list.getListView();
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        list.mActionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5551234:first|", bodies("inbox"));
        assertEquals(View.GONE,
                pad.findViewById(R.id.conversation_list_activity_imageview_translucent_gray).getVisibility());
    }

    @Test
    public void searchActionViewFiltersTheList() throws Exception {
        sms("inbox", "5551234", 1000, "apples");
        sms("inbox", "5556789", 2000, "pears");
        ConversationListPad pad = openPad();
        ConversationListFragment list = listOf(pad);
        MenuItem search = list.optionsMenu.findItem(R.id.asus_conversation_list_fragment_options_menu_search);
        search.expandActionView();
        idle();
        ((SearchView) search.getActionView().findViewById(R.id.filter_search_action_bar_search_view))
                .setQuery("apples", false);
        idle();
        assertEquals(1, list.getListView().getCount());
        assertTrue(texts(list.getListView().getChildAt(0)).contains("apples"));
    }

    @Test
    public void draggingTheDivisionResizesThePanes() throws Exception {
        ConversationListPad pad = openPad();
        View division = pad.findViewById(R.id.division);
        division.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
        pad.lastThreadId = 0; // the press has lasted long enough to drag
        division.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_MOVE, 300, 10, 0));
        assertEquals(300, pad.findViewById(R.id.left_container).getLayoutParams().width);
    }

    @Test
    public void newMessageButtonOpensTheNewMessageWindow() throws Exception {
        ConversationListPad pad = openPad();
        pad.findViewById(R.id.conversation_new_message_view).performClick();
        Intent next = shadowOf(pad).getNextStartedActivity();
        assertEquals(ComposeNewMessage.class.getName(), next.getComponent().getClassName());
        assertEquals("android.intent.action.ComposeNewMessage", next.getAction());
    }

    @Test
    public void textLeftInThePaneIsADraftInTheDraftList() throws Exception {
        sms("inbox", "5551234", 1000, "older");
        sms("inbox", "5556789", 2000, "newer");
        ConversationListPad pad = openPad();
        ((TextView) pad.findViewById(R.id.embedded_sms_text_editor)).setText("unsent");
        ListView lv = listOf(pad).getListView();
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        idle();
        assertEquals(Telephony.Threads.getOrCreateThreadId(app, "5556789") + ":unsent|",
                bodies("draft", "thread_id"));
        pad.invalidateOptionsMenu();
        assertTrue(listOf(pad).optionsMenu.findItem(
                R.id.asus_conversation_list_fragment_options_menu_draft_messages).isVisible());
        ConversationDraftListPad drafts = Robolectric.buildActivity(ConversationDraftListPad.class,
                new Intent(pad, ConversationDraftListPad.class)).setup().get();
        idle();
        lv = listOf(drafts).getListView();
        assertEquals(1, lv.getCount());
        assertTrue(texts(lv.getChildAt(0)).contains("unsent"));
    }
}
